package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrevex.util.Utils;

/**
 * Base class for the app database "Calrevex.db"; subclasses supply the version and the SQL to create
 * and drop tables.
 */
public abstract class BaseDatabase {

	protected DatabaseOpenHelper helper = null;
	public SQLiteDatabase database = null;

	class DatabaseOpenHelper extends SQLiteOpenHelper {
		public DatabaseOpenHelper(Context context) {
			// The version comes from a subclass method called during construction, so it must not
			// depend on subclass fields that are set later.
			super(context, "Calrevex.db", null, getDbVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			executeSqls(getCreateSqls(), db);

		}

		/**
		 * Upgrades the existing database to a new schema by dropping all
		 * existing tables and creating new empty ones.
		 * 
		 * @param db
		 *            The database.
		 * @param oldVersion
		 *            The old database version.
		 * @param newVersion
		 *            The new database version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Utils.Log(getDbName(), "Upgrading database '" + getDatabaseName()
					+ "' from version " + oldVersion + " to " + newVersion);
			// An upgrade discards all stored rows; the data here must be easy to fetch again.
			executeSqls(getDropSqls(), db);
			onCreate(db);
		}

		/**
		 * All statements run in one transaction; if any statement fails, the error is logged and
		 * the whole batch rolls back, and the caller is not told.
		 */
		private void executeSqls(String[] sqls, SQLiteDatabase db) {
			if (sqls != null) {
				db.beginTransaction();
				try {
					for (String sql : sqls) {
						db.execSQL(sql);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Utils.Log(getDbName(), e.getMessage());
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Opens the database only once; later calls reuse it, and the context passed on those calls is
	 * ignored.
	 */
	public synchronized void open(Context context) {
		if (helper == null) {
			helper = new DatabaseOpenHelper(context);
			database = helper.getWritableDatabase();
		}
	}

	protected abstract int getDbVersion();

	protected abstract String[] getCreateSqls();

	protected abstract String[] getDropSqls();

	protected abstract String getDbName();
}
