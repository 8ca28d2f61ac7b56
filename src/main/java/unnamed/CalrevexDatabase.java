/*
 * Provides one shared database object for the PLAY and CITY tables, built on BaseDatabase. It
 * gives BaseDatabase schema version 2 and the statements that create and drop both tables. Each
 * execute or query method calls open first, so the connection is created on first use and reused
 * after that. getDbName returns the table-name field, which BaseDatabase only uses as a log tag.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class CalrevexDatabase extends BaseDatabase {
	private String dbName = "Calrevex.db";
	private String tableName = "Gerawa_database";
	/**
	 * Raising this number makes BaseDatabase's onUpgrade drop both tables and recreate them empty
	 * the next time the database is opened.
	 */
	private int dbVersion = 2;

	private Context context;

	private CalrevexDatabase(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected String[] getCreateSqls() {
		// Column order matters: PlayDao.search reads cursor positions 1 to 9 in exactly this
		// order, from SID through REMARK, so inserting or moving a column shifts its mapping.
		String str1= "CREATE TABLE IF NOT EXISTS PLAY" +
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"SID VARCHAR(32)," +
				"PLAYTIME VARCHAR(10)," +
				"LANGUAGE VARHCHAR(20)," +
				"EDITTION VARHCHAR(20)," +
				"PLAYROOM VARHCHAR(20)," +
				"PRICE VARHCHAR(10)," +
				"GEWAPRICE VARHCHAR(10)," +
				"SEATSTATUS VARHCHAR(10)," +
				"REMARK VARHCHAR(10)," +
				"OPENDATE VARHCHAR(15)" +
				")";
		// CityDao reads cursor positions 1 to 4 as code, name, short name and province, so this
		// column order must stay as it is.
		String str2="CREATE TABLE IF NOT EXISTS CITY"+
				"(ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"CITYCODE VARCHAR(10)," +
				"CITYNAME VARHCHAR(20)," +
				"SHORTNAME VARHCHAR(20),"+
				"PROVINCENAME VARHCHAR(20)"+
				")";
		String [] strs=new String[2];
		strs[0]=str1;
		strs[1]=str2;
		return strs;
	}

	@Override
	protected String getDbName() {
		return tableName;
	}

	@Override
	protected String[] getDropSqls() {
		String [] strs=new String[2];
		strs[0]="DROP TABLE IF EXISTS PLAY";
		strs[1]="DROP TABLE IF EXISTS CITY";
		return strs;
	}

	@Override
	protected int getDbVersion() {
		return dbVersion;
	}

	private static CalrevexDatabase instance = null;

	/**
	 * Not synchronized, and the Context from the first call is kept for every later caller.
	 */
	public static CalrevexDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CalrevexDatabase(context);
		}
		return instance;
	}
	
	/**
	 * open returns at once after the first call, because the helper is already set.
	 */
	public void execute(String sql, Object[] args){
		open(context);
		database.execSQL(sql, args);
	}
	
	/**
	 * 可以使用批量操作，需要提供操作的数组sql,参数对象数组
	 * @param sqls 操作的数组
	 * @param objs 参数对象数组
	 */
	public void executeBatch(String[] sqls, Object[][] objs){
		// objs must have at least as many rows as sqls. Each statement runs on its own and no
		// transaction is opened here.
		if(sqls==null || sqls.length==0){
			return;
		}
		open(context);
		for (int i = 0; i < sqls.length; i++) {
			String sql = sqls[i];
			database.execSQL(sql, objs[i]);
		}
	}
	
	public void execute(String sql){
		open(context);
		database.execSQL(sql);
	}
	
	public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy){
		open(context);
		return database.query(table,columns,selection,selectionArgs,groupBy,having,orderBy);
	}
}
