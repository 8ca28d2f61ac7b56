/*
 * Feed wrapping one Statistic, created up front so getStatistic is non-null unless a caller sets
 * null.
 */
package com.calrevex.xml.model;

/**
 * 充值查询结果
 */
public class StatisticFeed extends Feed {

	private Statistic statistic = new Statistic();

	public Statistic getStatistic() {
		return statistic;
	}

	public void setStatistic(Statistic statistic) {
		this.statistic = statistic;
	}
	
}
