package com.calrevex.xml.model;

public class PlayItemFeed extends Feed {
	
	private Play playItem;
	
	

	/**
	 * Declared void, so it runs only when called; until then playItem is null unless setPlayItem
	 * has stored one.
	 */
	public void PlayItemFeed() {
		playItem = new Play();
	}
	
	
	public Play getPlayItem() {
		return playItem;
	}

	public void setPlayItem(Play playItem) {
		this.playItem = playItem;
	}

}
