/*
 * Feed holding a list of LongComment items; the count is always read from the list's size, so no
 * separate counter can drift out of step.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

public class LongCommentFeed extends Feed {
	private List<LongComment> commentList = new ArrayList<LongComment>();

	public void addComment(LongComment comment) {
		commentList.add(comment);
	}

	public List<LongComment> getCommentList() {
		return commentList;
	}

	public void addCommentList(List<LongComment> list) {
		commentList.addAll(list);
	}

	public int getCommentNum() {
		return commentList.size();
	}

	public void setCommentList(List<LongComment> mCommentList) {
		// Keeps the caller's list itself, so later additions here also change that list.
		this.commentList = mCommentList;
	}

}
