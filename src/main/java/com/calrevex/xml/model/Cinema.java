/*
 * Cinema record that can be flattened to one string and rebuilt from it. toString joins nine
 * fields in a fixed order with SPLITESTR, and parseCiname reads them back by position, so the two
 * must keep the same order. Fields outside those nine, such as distance or logo, do not survive
 * the round trip.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.io.Serializable;
import java.util.Comparator;

public class Cinema implements Serializable, Comparator<Cinema> {

	public static String SPLITESTR = "&&&";

	public String cinemaId 		= "";

	public String cinemaName 	= "";

	public String score 		= "";

	public String transport 	= "";

	public String address 		= "";

	public Double pointX 		= 0D;
	
	public Double pointY 		= 0D;

	public String booking 		= "";

	public String logo 			= "";
	
	public String contactphone 	= "";

	public String feature 		= "";

	public String clickedtimes 	= "";

	public float distance 		= 0;

	/**上映场数*/
	public String playitemcount ="";

	/**具体场次价格区间*/
	public String priceinfo ="";

	/**上电影数*/
	public String playmoviecount ="";

	/**点过电影数*/
	public String hasBeenTo = "";

	/**显示的距离信息*/
	public String showDistance = "";
	
	/**电影院特色*/
	public String characteristic;
	
	/**交通信息-线路*/
	public String linename;
	
	/**交通信息-站名*/
	public String stationname;
	
	/**交通信息-出口*/
	public String exitnumber;
	
	/**爆米花文案*/
	public String popcorn;
		
	/**电影院等候时间 **/
	public String countdes = "";

	public String toString() {
		StringBuilder ss  = new StringBuilder();
		return ss.append(cinemaId).append(SPLITESTR).append(cinemaName).append(SPLITESTR).append(score).append(SPLITESTR)
				.append(address).append(SPLITESTR).append(booking).append(SPLITESTR).append(hasBeenTo).append(SPLITESTR)
				.append(pointX).append(SPLITESTR).append(pointY).append(SPLITESTR).append(popcorn).toString();
	}

	/**
	 * Returns null for a null or blank string or one with fewer than nine parts.
	 */
	public static Cinema parseCiname(String str){
		Cinema cinema = null;
		if(str != null && !StringUtils.isBlank(str)){
			// The -1 limit keeps trailing empty parts: "1&&&A&&&9&&&Rd&&&1&&&0&&&31.2&&&121.4&&&"
			// gives nine parts with an empty popcorn, while the default split would drop it and
			// give eight, yielding null. SPLITESTR is read as a regex, which matches literally
			// only because "&" is not special.
			String[] index = str.split(Cinema.SPLITESTR, -1);
			if(index != null && index.length >= 9){
				cinema = new Cinema();
				cinema.cinemaId = index[0];			//电影院ID
				cinema.cinemaName = index[1]; //电影院名称
				cinema.score = index[2]; 		//电影院评分
				cinema.address = index[3]; 	//地址
				cinema.booking = index[4];		//是否支持在线下单
				cinema.hasBeenTo = index[5];		//点过电影数
				// If index 6 fails to parse, neither coordinate is set and both stay 0.0; if only
				// index 7 fails, pointX is set and pointY stays 0.0. popcorn is read either way.
				try {
					cinema.pointX = Double.valueOf(index[6]);		//纬度
					cinema.pointY = Double.valueOf(index[7]);		//经度
				} catch (Exception e) {
					//nothing to do
				}		
				cinema.popcorn = index[8];		//爆米花
			}
		}
		return cinema;
	}

	/** 两个电影院如果ID相同认为电影院相同 */
	@Override
	public int compare(Cinema cinema1, Cinema cinema2) {
		if(cinema1 != null && cinema2 != null){
			if(!StringUtils.isBlank(cinema1.cinemaId) && !StringUtils.isBlank(cinema2.cinemaId)){
				if(cinema1.cinemaId.equalsIgnoreCase(cinema2.cinemaId)){
					return 1;
				}
			}
		}
		return 0;
	}
}
