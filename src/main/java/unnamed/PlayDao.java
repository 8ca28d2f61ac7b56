/*
 * Maps Play objects to the PLAY table through the shared CalrevexDatabase. Each insert is its own
 * statement. insertAll stamps every play with the given open date first, which changes the
 * caller's objects. search combines four substring LIKE filters and reads results by column
 * position.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.calrevex.xml.model.Play;

import java.util.List;
import java.util.Vector;

public class PlayDao {
	private CalrevexDatabase db;
	public PlayDao(Context context) {
		db = CalrevexDatabase.getInstance(context);
	}
	
	/**
	 * 单条插入
	 */
	public void insert(Play p){
		// The order of the placeholders must match the args array below. Remark comes before seat
		// status here, unlike in the table definition.
		String sql = "insert into play(sid,playtime,language,edittion,playroom,price,gewaprice,remark,seatStatus,opendate)values(?,?,?,?,?,?,?,?,?,?)";
		Object[] args = {p.id,p.playtime,p.language,p.edittion,p.playroom,p.price,p.gewaprice,p.remark,p.seatStatus,p.opendate};
		db.execute(sql, args);
	}
	
	/**
	 * 批量插入
	 */
	public void insertAll(List<Play> list,String opendate){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				// Writes the date into the caller's Play objects before each insert.
				list.get(i).opendate=opendate;
				insert(list.get(i));
			}
		}
	}
	
	public Vector<Play> search(String language, String edition, String opendate,
			String seatStatus) {
		// Each value is wrapped in % for substring matching. A null argument becomes "%null%"
		// through string concatenation, and an empty string gives "%%", which matches any non-null
		// value.
		String[] args = {"%" + language + "%", "%"+ edition + "%",
				"%" + opendate + "%", "%" + seatStatus + "%" };
		Cursor cursor = db.query("play", null, "language like ? and edittion like ? and opendate like ? and seatstatus like ?", 
				args, null, null, null);
		Vector<Play> playVector=new Vector<Play>();
		while (cursor.moveToNext()) {
			Play play=new Play();
			play.id=cursor.getString(1);
			play.playtime=cursor.getString(2);
			play.language=cursor.getString(3);
			play.edittion=cursor.getString(4);
			play.playroom=cursor.getString(5);
			play.price=cursor.getString(6);
			play.gewaprice=cursor.getString(7);
			play.seatStatus=cursor.getString(8);
			// OPENDATE at position 10 is not read, so returned plays keep their default opendate.
			play.remark=cursor.getString(9);
			playVector.add(play);
		}
		cursor.close();
		return playVector;
	}

	/**
	 * 清空
	 */
	public void clear() {
		String sql = "delete from play";
		db.execute(sql);
	}
	
	
	
}
