/*
 * Holds parsed comments with a separate count that addComment, addAll and setCommentList keep in
 * step with the list.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

/** 影评本地解析xml feed */
public class CommentFeed extends Feed {

	/**记录Comment总数*/
	private int commentCount = 0;
	
	/**记录Comment列表*/
	public List<Comment> commentList = new ArrayList<Comment>();
	
	/**
	 * 添加评论到评论列表
	 * @param comment
	 */
	public void addComment(Comment comment){
		commentList.add(comment);
		commentCount++;
	}
	
	public List<Comment> getCommentList() {
		return commentList;
	}
	
	public int getCommentCount() {
		return commentCount;
	}
	
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
		// Keeps the caller's list itself and resets the count to its size; a null list throws
		// NullPointerException here.
		this.commentCount = commentList.size();
	}

	public  void addAll(List<Comment> comments) {
		if(commentList == null){
			commentList = new ArrayList<Comment>();
		}
		commentList.addAll(comments);
		// The count grows by the size of the added batch, e.g. 3 existing plus 2 added gives 5.
		commentCount += comments.size();
	}
	
	public Comment getItem(int position) {
		// Bounds are checked against commentCount, so with 3 comments position 3 or -1 yields null
		// instead of throwing.
		return (position < 0 || position >= commentCount) ?  null : commentList.get(position);
	}
}
