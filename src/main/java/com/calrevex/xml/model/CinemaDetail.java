/*
 * Full cinema detail record filled from parsed data, with copyToCinema carrying the fields it
 * shares with Cinema across.
 */
package com.calrevex.xml.model;

/**
 * 影院model
 * 
 */
public class CinemaDetail {

	/**影院ID*/
	public String cinemaId = "";

	/**影院名称*/
	public String cinemaName = "";

	/**影院评分*/
	public String score = "";

	/**情况简述*/
	public String transport = "";

	/**地址*/
	public String address = "";

	/**x坐标*/
	public Double pointX = 0D;
	
	/**y坐标*/
	public Double pointY = 0D;

	/**是否支持在线下单*/
	public String booking = "";
	
	/**影院图片--影院横向*/
	public String logo = "";
	
	/**图片--影院竖向*/
	public String cinema_img;

	/**咨询电话*/
	public String contactphone = "";

	/**特色信息*/
	public String feature = "";
	
	/**是否收藏 true 或 false*/
	public String iscollect = "";
	
	/** 退票**/
	public String isrefund;
	
	/** 是否支持儿童票**/
	public String child;
	
	/**爆米花**/
	public String popcorn;
	
	/**是否是影院推荐：true/false--影院特殊tag**/
	public String sale;
	
	/**3D眼镜加收**/
	public String glasses_3d_money;
	
	/**特別服务**/
	   public String food;
	
	/**影厅介绍**/
	   public String imax;
	
	/**赠券使用说明**/
	   public String unionpay_detail;
	
	/**电影院特色**/
	   public String characteristic;
	
	/** 交通信息-线路 **/
	     public String linename;
	
	/**交通信息-站名**/
	     public String stationname;
	
	/**交通信息-出口**/
	     public String exitnumber;
	
	/**停车信息 **/
	     public String stop_car_detail;
	
	/**结伴日记id**/
	     public String diaryid;

	/** XX元情侣票 **/
	public String pairseat;
	
	/**餐厅地址**/
	public String restregion;
	
	/** 影院封装	 */
	public Cinema copyToCinema(Cinema cinema){
		// A Cinema passed in is filled in place, so its other fields, such as distance or
		// hasBeenTo, keep their values; only a null argument creates a new one.
		if(cinema == null){
			cinema = new Cinema();
		}
		// Sixteen fields are copied; detail-only fields such as iscollect, isrefund, child and
		// cinema_img have no counterpart here and are not carried.
		cinema.cinemaId		= this.cinemaId;
		cinema.cinemaName 	= this.cinemaName;
		cinema.score 		= this.score;
		cinema.transport 	= this.transport;
		cinema.address 		= this.address;
		cinema.pointX 		= this.pointX;
		cinema.pointY 		= this.pointY;
		cinema.booking 		= this.booking;
		cinema.logo 		= this.logo;
		cinema.contactphone = this.contactphone;
		cinema.feature 		= this.feature;
		cinema.characteristic=this.characteristic;
		cinema.linename 	= this.linename;
		cinema.stationname 	= this.stationname;
		cinema.exitnumber 	= this.exitnumber;
		cinema.popcorn 		= this.popcorn;
		return cinema;
	}

}
