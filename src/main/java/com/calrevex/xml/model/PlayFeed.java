/*
 * Collects Play entries for one movie and date; setting either one stamps it onto every Play
 * already held.
 */
package com.calrevex.xml.model;

import java.util.Vector;

public class PlayFeed extends Feed {
	private int playCount;
	private Vector<Play> playList;
	public String movieid;
	public String playdate;
	
	
	public PlayFeed() {
		playCount = 0;
		playList = new Vector<Play>(0);

	}
	
	public Vector<Play> getPlayList() {
		return playList;
	}

	public int addItem(Play play){
		playList.add(play);
		playCount++;
		return playCount;
	}
	
	/**
	 * Only plays already in the list are updated, so call this after the addItem calls; a Play
	 * added later keeps its own movieId.
	 */
	public void setMovieId(String movieid){
		this.movieid = movieid;
		if(playList != null){
			for(int i=0;i<playList.size();i++){
				playList.get(i).movieId = movieid;
			}
		}
	}
	
	public void setPlayDate(String playdate){
		this.playdate = playdate;
		if(playList != null){
			for(int i=0;i<playList.size();i++){
				playList.get(i).opendate = playdate;
			}
		}
	}
	
	
	public Play getPlay(int index){
		return playList.get(index);
	}
	
	public int getPlayCount(){
		return playCount;
	}


}
