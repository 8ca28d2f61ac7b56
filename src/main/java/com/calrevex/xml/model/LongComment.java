/*
 * Parcelable record of one long user comment, written to a Parcel field by field.
 */
package com.calrevex.xml.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LongCommentParcelCreator;

public class LongComment implements Parcelable {
	public String commentId;
	public String subject;
	public String content;
	public String addTime;
	public String memberId;
	public String memberName;
	public String headPic;
	public int flowerNum = 0;
	public String poohNum;
	public String isbuy;
	public String summary;
	public String nickname;

	public static final Parcelable.Creator<LongComment> CREATOR = new LongCommentParcelCreator();

	@Override
	public int describeContents() {
		// Zero: no special objects such as file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes seven strings, then flowerNum as an int, then four more strings; any reader of
		// this parcel must read the same types in exactly this order, or every later field shifts.
		dest.writeString(this.commentId);
		dest.writeString(this.subject);
		dest.writeString(this.content);
		dest.writeString(this.addTime);
		dest.writeString(this.memberId);
		dest.writeString(this.memberName);
		dest.writeString(this.headPic);
		dest.writeInt(this.flowerNum);
		dest.writeString(this.poohNum);
		dest.writeString(this.isbuy);
		dest.writeString(this.summary);
		dest.writeString(this.nickname);
	}
}
