/*
 * Feed wrapping one CinemaDetail, which stays null until setCinemaDetail is called.
 */
package com.calrevex.xml.model;

/**
 * 影院详情
 * 
 */
public class CinemaDetailFeed extends Feed {

	private CinemaDetail cinemaDetail;

	public CinemaDetail getCinemaDetail() {
		return cinemaDetail;
	}

	public void setCinemaDetail(CinemaDetail cinemaDetail) {
		this.cinemaDetail = cinemaDetail;
	}

}
