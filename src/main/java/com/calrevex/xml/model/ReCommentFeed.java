/*
 * Collects ReComment entries in an ArrayList with a count; addItem returns the new count, so 1
 * after the first call.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

public class ReCommentFeed extends Feed {
	private int reCommentCount;

	private List<ReComment> reCommentList;

	public ReCommentFeed() {
		reCommentCount = 0;
		reCommentList = new ArrayList<ReComment>(0);
	}

	public List<ReComment> getReCommentList() {
		return reCommentList;
	}

	public int addItem(ReComment reComment) {
		reCommentList.add(reComment);
		reCommentCount++;
		return reCommentCount;
	}

	/**
	 * An index outside the list throws IndexOutOfBoundsException.
	 */
	public ReComment getReComment(int i) {
		return reCommentList.get(i);
	}

	public int getReCommentCount() {
		return reCommentCount;
	}
}
