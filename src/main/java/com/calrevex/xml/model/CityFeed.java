/*
 * Collects City entries during parsing, dropping incomplete ones, and can return them as an array.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.util.List;
import java.util.Vector;

/** 城市本地解析xml feed */
public class CityFeed extends Feed {

	private List<City> cityList = new Vector<City>(0);

	private int cityCount = 0;

	public List<City> getCityList() {
		return cityList;
	}
	
	public City[] getCityListArray() {
		// Returns null, not an empty array, when the list is empty.
		City[] cities = null;
		if(cityList != null && cityList.size() != 0){
			int size = cityList.size();
			cities = new City[size];
			for(int i = 0;i<size;i++){
				cities[i]  = cityList.get(i);
			}
		}
		return cities;
	}

	/** 只能在解析时使用 */
	public int addItem(City information) {
		if(information != null){
			// A city missing any of citycode, cityname, provincename or shortname is not added,
			// and 0 is returned instead of the count.
			if(StringUtils.isEmpty(information.citycode)
					|| StringUtils.isEmpty(information.cityname)
					|| StringUtils.isEmpty(information.provincename)
					|| StringUtils.isEmpty(information.shortname)){
				return 0;
			}
		}
		cityList.add(information);
		cityCount++;
		return cityCount;
	}

	public City getCity(int index) {
		return cityList.get(index);
	}

	public int getCityCount() {
		return cityCount;
	}
}
