/*
 * Carries one news item as public strings and flattens it into an Android Parcel; CREATOR supplies
 * the Parcelable.Creator that rebuilds instances.
 */
package com.calrevex.xml.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MovieNewsParcelCreator;

public class MovieNews implements Parcelable {
	public String id;
	public String logo;
	public String smalllogo;
	public String title;
	public String summary;
	public String category;
	public String addtime;
	public String content;
	public String tag;
	public String relatedid;
	public String categoryid;
	public String newslabel;
	public String author;
	public String citycode;
	public String clickedtimes;
	public String linksource;

	/**
	 * Zero tells Android the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the sixteen fields in this exact order, which differs from declaration order (title
	 * comes before logo). The reading side must consume them in the same order, so any reorder
	 * here must be mirrored there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(logo);
		dest.writeString(smalllogo);
		dest.writeString(content);
		dest.writeString(addtime);
		dest.writeString(tag);
		dest.writeString(relatedid);
		dest.writeString(categoryid);
		dest.writeString(category);
		dest.writeString(newslabel);
		dest.writeString(author);
		dest.writeString(citycode);
		dest.writeString(clickedtimes);
		dest.writeString(linksource);
	}

	public static final Parcelable.Creator<MovieNews> CREATOR = new MovieNewsParcelCreator();
}
