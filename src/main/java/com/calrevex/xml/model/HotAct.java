/*
 * Holds one featured activity, with its dates, times and counts as strings; getters join date and
 * time, add a query suffix to the logo address and check through DateUtil whether the activity has
 * ended.
 */
package com.calrevex.xml.model;

import com.calrevex.util.DateUtil;
import com.calrevex.util.TimeHelper;

import java.io.Serializable;

public class HotAct implements Serializable {
	public String hotActId;
	public String hotActTitle;
	private String hotActLogo;/* 热门活动海报 */
	public String hotActStartDate;/* 热门活动开始时间日期 */
	public String hotActStartTime;/* 热门活动开始时间的小时分钟秒 */
	public String hotActFromTime;
	public String hotActEndDate;/* 结束时间 */
	public String hotActEndTime;
	public String hotActAddress;/* 热门活动地址 */
	public String hotActClickedTimes;
	public String hotActMemberCount;/* 热门活动用户参与数 */
	public String hotActContent;// 热门活动详细信息
	public String hotActDueTime;// 用于签到之差的时间
	public String hotActSignType;// 用于签到之差的时间的类型，分钟、小时…
	public String hotActCollectedTimes;
	public String isJoin;// 表示该用户是否参加该活动
	public String isPay;// 表示热门活动是收费还是免费
	/**
	 * 开始日期与时间，时间只有时分时补上秒
	 * 
	 * @return
	 */
	public String getHotActFromTime() {
		// A time of exactly five characters gets seconds added, so date D with "19:30" gives "D
		// 19:30:00"; other lengths pass through unchanged. This getter builds its value and never
		// reads the hotActFromTime field.
		String startTime = hotActStartTime;
		if (hotActStartTime != null && hotActStartTime.length() == 5) {
			startTime = hotActStartTime + ":00";
		}
		return hotActStartDate + " " + startTime;
	}
	
	/**
	 * 结束日期与时间，时间只有时分时补上秒
	 * 
	 * @return
	 */
	public String getHotActEndTime() {
		String endTime = hotActEndTime;
		if (hotActEndTime != null && hotActEndTime.length() == 5) {
			endTime = hotActEndTime + ":00";
		}
		return hotActEndDate + " " + endTime;
	}
	public static final String HOTACTADDRESS_CALREVEX = "沃·电影秀生活网";
	public static final String HOTACTADDRESS_CALREVEX2 = "沃·电影秀";
	public static final String HOTACT_JOIN = "我要参加";
	public static final String HOTACT_JOINED = "已参加";
	public static final String HOTACTTYPE_STAR_MEETING = "starmeet";
	public void setHotActLogo(String hotActLogo) {
		this.hotActLogo = hotActLogo;
	}

	public String getHotActLogo() {
		// Each read appends a fixed query string to the stored value, so a value passed to the
		// setter does not come back unchanged.
		return hotActLogo + "?h=160&w=120&r=c";
	}

	public String getDateTimerString() {
		return TimeHelper.Date2MonthAndDayChinese2(getHotActFromTime()) + " -- " + TimeHelper.Date2MonthAndDayChinese2(getHotActEndTime());
	}
	/**
	 * 返回活动是否已经结束
	 * 
	 * @return 已结束为true， 否则为false
	 */
	public boolean isCompleted() {
		try{
			String hotActEndTime= getHotActEndTime();
			// The result is true only when DateUtil's first element equals the ended marker; any
			// exception, such as an end time that cannot be parsed, yields false.
			String temp[] = DateUtil.TimeLeftFromNowOn(DateUtil.parseTimestamp(hotActEndTime));
			if (temp[0].equals("已结束")) {
				return true;
			}
			return false;
		}catch (Exception e){
			return false;
			
		}
	}
}
