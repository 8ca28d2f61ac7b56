/*
 * Serializable link between a movie id, a video id and an image.
 */
package com.calrevex.xml.model;

import java.io.Serializable;

public class MovieVideo implements Serializable{
	public String videoid ="";
	public String movieid;
	public String img="";
}
