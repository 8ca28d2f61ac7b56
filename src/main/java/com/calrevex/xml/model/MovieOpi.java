/*
 * Plain bean linking a movie, a cinema and a play time, with the cinema's name and address and two
 * prices, each a private String with a getter and setter. Every field is null until its setter
 * runs. Nothing is parsed or validated, so prices and times stay as the text they were set to.
 */
package com.calrevex.xml.model;

public class MovieOpi {
	private String opiMpId;
	private String opiMovieId;
	private String opiMovieName;
	private String opiCinemaId;
	private String opiCinemaName;
	private String opiPlayTime;
	private String opiCinemaAddress;
	/**
	 * opiPrice and opiPriceCalrevex are separate strings; neither is derived from the other here.
	 */
	private String opiPrice;
	private String opiPriceCalrevex;
	
	public String getOpiMpId() {
		return opiMpId;
	}
	public void setOpiMpId(String opiMpId) {
		this.opiMpId = opiMpId;
	}
	public String getOpiMovieId() {
		return opiMovieId;
	}
	public void setOpiMovieId(String opiMovieId) {
		this.opiMovieId = opiMovieId;
	}
	public String getOpiMovieName() {
		return opiMovieName;
	}
	public void setOpiMovieName(String opiMovieName) {
		this.opiMovieName = opiMovieName;
	}
	public String getOpiCinemaId() {
		return opiCinemaId;
	}
	public void setOpiCinemaId(String opiCinemaId) {
		this.opiCinemaId = opiCinemaId;
	}
	public String getOpiCinemaName() {
		return opiCinemaName;
	}
	public void setOpiCinemaName(String opiCinemaName) {
		this.opiCinemaName = opiCinemaName;
	}
	public String getOpiPlayTime() {
		return opiPlayTime;
	}
	public void setOpiPlayTime(String opiPlayTime) {
		this.opiPlayTime = opiPlayTime;
	}
	public String getOpiCinemaAddress() {
		return opiCinemaAddress;
	}
	public void setOpiCinemaAddress(String opiCinemaAddress) {
		this.opiCinemaAddress = opiCinemaAddress;
	}
	public String getOpiPrice() {
		return opiPrice;
	}
	public void setOpiPrice(String opiPrice) {
		this.opiPrice = opiPrice;
	}
	public String getOpiPriceCalrevex() {
		return opiPriceCalrevex;
	}
	public void setOpiPriceCalrevex(String opiPriceCalrevex) {
		this.opiPriceCalrevex = opiPriceCalrevex;
	}
}
