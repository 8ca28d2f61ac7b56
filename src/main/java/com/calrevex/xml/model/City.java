/*
 * City record that derives and caches grouping keys for an index list: firstCode for section
 * headers, initials for search matching and firstName for display. compareTo orders cities by
 * firstCode, and compareInitials tests a typed code against the initials.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StrUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class City implements Comparable<City>{

	 /**城市编码*/
	public String citycode 		= "";

	 /**城市名称*/
	public String cityname 		= "";
	
	/**城市简称*/
	public String shortname 	= "";

	/**所属地名称*/
	public String provincename 	= "";

	public City(){super();}

	public City(String citycode,String cityname,String provincename,String shortname){
		super();
		this.citycode 	= citycode;
		this.cityname 	= cityname;
		this.shortname 	= shortname;
		this.provincename 	= provincename;
	}

	/**城市联系首字母*/
	private String firstCode;
	/**城市联系字母组合*/
	private String initials;
	/**城市联系首字*/
	private String firstName;

	/** 存放热门城市的组名字 */
	public final static String HOT_GROUP = "热门城市";

	public void setFirstCode(String code){
		this.firstCode = code;
	}
	/**
	 * A city whose provincename equals HOT_GROUP is grouped under that label; otherwise the
	 * upper-cased first letter of shortname is used, e.g. "bj" gives "B", and a blank shortname
	 * caches "".
	 */
	public String getFirstCode() {
		if(this.firstCode == null){
			/** 判断是否为热门城市 */
			if(HOT_GROUP.equals(provincename)){
				this.firstCode = HOT_GROUP;
			}else{
				if(this.shortname == null || this.shortname.trim().length() == 0) {
					this.firstCode =  "";
				}else{
					char temp = this.shortname.trim().substring(0,1).charAt(0);
					Matcher m = Pattern.compile("^[A-Za-z]+$").matcher(temp +"");
					if(m.matches()){
						this.firstCode = (temp + "").toUpperCase();
					}else{
						// A non-letter first character returns "" without caching it, so this
						// check runs again on every call.
						return "";
					}

				}
			}
		}

		return this.firstCode;
	}


	public String getInitials() {
		if(initials == null){
			// Computed once by StrUtils.getInitials and cached; a null result is recomputed on the
			// next call.
			initials = StrUtils.getInitials(cityname);
		}
		return initials;
	}
	public String getFirstName(){
		if(firstName == null){
			if(this.cityname == null || this.cityname.trim().length() == 0) {
				this.firstName =  "";
			}else {
				this.firstName = this.cityname.trim().substring(0, 1);
			}
		}
		return this.firstName;
	}
	@Override
	public String toString() {
		return "City [citycode=" + citycode + ", cityname=" + cityname
				+ ", provincename=" + provincename + ", shortname="
				+ shortname + "]";
	}

	@Override
	public int compareTo(City another) {
		// Cities sharing a first letter compare equal, so a stable sort keeps their existing order
		// within each group.
		return this.getFirstCode().compareToIgnoreCase(another.getFirstCode());
	}

	public boolean compareInitials(String code){
		if(code == null || code.trim().length() == 0){
			return false;
		}
		boolean ret = false;

		String str = getInitials();

		// Only the shorter length is compared: with initials "bj", code "b" or "bjx" gives true,
		// while "bx" gives false at the second character.
		int min = str.length() < code.length() ? str.length():code.length();
		for(int i = 0;i<min;i++){
			if(code.charAt(i) == str.charAt(i)){
				ret = true;
				continue;
			}else{
				ret = false;
				break;
			}
		}

		return ret;
	}


}
