/*
 * Stores picture paths and returns them through ImageParamUtils.getPic with a size argument.
 * getSmallpic and getCinemaLogoPic fall back to picpath when smallpic is empty.
 */
package com.calrevex.xml.model;

import com.calrevex.util.Constant;
import com.calrevex.util.ImageParamUtils;
import com.calrevex.util.StringUtils;

import java.io.Serializable;

public class Picture implements Serializable{
	public String id;
	public String picpath;
	public String smallpic;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * The public field picpath keeps the raw path; only this getter passes it on with
	 * "?w=600&h=600".
	 */
	public String getPicpath() {
		return ImageParamUtils.getPic(picpath, "?w=600&h=600");
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
	/**
	 * Chooses the size by the Constant flags, checking isXXLarge first: 200 if it is set,
	 * otherwise 150 for isXLarge, otherwise 100.
	 */
	public String getSmallpic() {
		String sizeArg = "?w=100&h=100&r=c";
		if(Constant.isXXLarge)
			sizeArg = "?w=200&h=200&r=c";
		else if(Constant.isXLarge)
			sizeArg = "?w=150&h=150&r=c";
		return StringUtils.isNotEmpty(smallpic) ? ImageParamUtils.getPic(smallpic, sizeArg) 
				: ImageParamUtils.getPic(picpath, sizeArg) ;
	}
	public String getCinemaLogoPic() {
		return StringUtils.isNotEmpty(smallpic) ? ImageParamUtils.getPic(smallpic, ImageParamUtils.getCinemaLogoArg() ) 
				: ImageParamUtils.getPic(picpath, ImageParamUtils.getCinemaLogoArg()) ;
	}
	
	public void setSmallpic(String smallpic) {
		this.smallpic = smallpic;
	}
}
