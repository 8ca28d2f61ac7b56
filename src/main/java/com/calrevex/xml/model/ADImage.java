/*
 * Holds the image path of an advert, which starts as an empty string.
 */
package com.calrevex.xml.model;

public class ADImage {
	/**广告图片的路径 */
	public String imgsrc = "";
}
