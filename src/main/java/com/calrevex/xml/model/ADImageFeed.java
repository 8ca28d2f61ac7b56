/*
 * Feed carrying one advert image; it starts with an empty ADImage that callers fill or replace.
 */
package com.calrevex.xml.model;

public class ADImageFeed  extends Feed{

	private ADImage adImage = new ADImage();

	public ADImage getADImage() {
		return adImage;
	}

	public void setADImage(ADImage adImage) {
		this.adImage = adImage;
	}
}
