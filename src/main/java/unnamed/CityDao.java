/*
 * Single shared object that maps City objects to the CITY table through CalrevexDatabase.
 * saveCities runs one insert per city as a batch and keeps the rows already there, so replacing
 * the list means calling clear first. findByName and getAll read columns by position, starting
 * after ID at position 0.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.calrevex.xml.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityDao {
	private CalrevexDatabase dao = null;
	private static CityDao instance = null;

	private CityDao(Context context) {
		dao = CalrevexDatabase.getInstance(context);
	}
	
    /**
     * Not synchronized, and the Context from the first call is kept.
     */
    public static CityDao getInstance(Context context) {
        if(instance==null){
        	instance = new CityDao(context);
        }
        return instance;
    }

	/**
	 * 保存城市
	 */
	public synchronized  void saveCities(City[] citys) {
		// A null or empty array writes nothing and never opens the database.
		if(citys==null || citys.length==0){
			return;
		}
		int len = citys.length;
		String [] sqls = new String[len];
		Object[][] objs = new Object[len][4];
		for (int i = 0; i < len; i++) {
			// The same parameterized statement is used for every row, with values bound from the
			// matching objs row.
			sqls[i]="insert into city(citycode,cityname,shortname,provincename)values(?,?,?,?)";
			objs[i][0]=citys[i].citycode;
			objs[i][1]=citys[i].cityname;
			objs[i][2]=citys[i].shortname;
			objs[i][3]=citys[i].provincename;
		}
		
		dao.executeBatch(sqls, objs);
	}

	/**
	 * 通过城市查询
	 */
	public City findByName(String cityName) {
		City city = null;
		String[] strs = {cityName};
		// Passing null columns selects every column, so cursor positions follow the table
		// definition.
		Cursor cursor = dao.query("city", null,
				"cityname =?", strs, null, null, null);
		// Names are not unique because saveCities does not remove duplicates; only the first
		// matching row is returned.
		if (cursor.moveToNext()) {
			city = new City();
			city.citycode = cursor.getString(1);
			city.cityname = cursor.getString(2);
			city.shortname = cursor.getString(3);
			city.provincename = cursor.getString(4);
		}
		cursor.close();
		return city;
	}

	/**
	 * 清空
	 */
	public void clear() {
		dao.execute("delete from city");
	}
	
	public List<City> getAll(){
		Cursor cursor = dao.query("city", null, null, null, null, null,null);
		List<City> citys = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City city = new City();
			city.citycode = cursor.getString(1);
			city.cityname = cursor.getString(2);
			city.shortname = cursor.getString(3);
			city.provincename = cursor.getString(4);
			citys.add(city);
		}
		cursor.close();
		return citys;
	}
	
}
