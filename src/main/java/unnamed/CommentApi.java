/*
 * Starts background requests for comment data. Each static method gets the lazily created
 * singleton, builds one of its inner task objects, attaches the caller's listener and executes it
 * with string arguments. Inside the task, request copies those arguments into a map from
 * buildParams and adds the remote method name. It runs the map through ParserParamsAPI2, posts it,
 * and parses the response stream into the feed field. The returned code is failureCode when the
 * post throws IOException or no feed was parsed, and successCode otherwise.
 */
package unnamed;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.ReCommentFeed;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CommentApi extends BaseApi {
	private CommentApi()
	{
	}
	private static CommentApi instance;
	/**
	 * Creates the instance on the first call and returns that same one afterwards; the inner task
	 * classes are non-static, so each task must be constructed through this outer instance.
	 */
	public static CommentApi getInstance(){
		if(instance == null){
			instance = new CommentApi();
		}
		return instance;
	}
	/**
	 * Paging values are sent as decimal text, so from 0 and maxNum 20 become "0" and "20". type is
	 * passed last, as params[5], although it comes before from in this signature.
	 */
	public static void fetchCommentList(ApiTask.TaskListener taskListener ,String tag,String relatedid,String citycode,String type,int from,int maxNum){
		CommentListTask mTask = getInstance().new CommentListTask();
		mTask.setListener(taskListener);
		mTask.execute(tag,relatedid,citycode,String.valueOf(from),String.valueOf(maxNum),type);
	}
	public static void addCommentFlower(ApiTask.TaskListener taskListener ,String commentid){
		AddCommentFlowerTask mTask = getInstance().new AddCommentFlowerTask();
		mTask.setListener(taskListener);
		mTask.execute(commentid);
	}
	public static void fetchCommentDetail(ApiTask.TaskListener taskListener ,String commentid){
		CommentDetailTask mTask = getInstance().new CommentDetailTask();
		mTask.setListener(taskListener);
		mTask.execute(commentid);
	}
	public static void fetchReplyComments(ApiTask.TaskListener taskListener ,String commentid,int from, int maxnum){
		ReplyCommentListTask mTask = getInstance().new ReplyCommentListTask();
		mTask.setListener(taskListener);
		mTask.execute(commentid,String.valueOf(from),String.valueOf(maxnum));
	}
	
	//获取回复评论列表
	class ReplyCommentListTask extends ApiTask{
		private ReplyCommentListTask() {}
		@Override
		protected Object doInBackground(Object[] params) {
			// Casts the executed arguments to String[] and hands them to request, whose Integer
			// status becomes the task result.
			return request((String[])params);
		}
		@Override
		protected Integer request(String... params) {
			// Indexes follow the order used by fetchReplyComments: 0 is the comment id, 1 is from,
			// 2 is maxnum.
			HashMap<String, String> paramsMap = buildParams();
			paramsMap.put("commentid", params[0]);
			paramsMap.put("from", params[1]);
			paramsMap.put("maxnum", params[2]);
			paramsMap.put("method", "com.calrevex.mobile.comment.replyCommentList");
			// The map returned by the conversion replaces the one built above and is the one that
			// gets posted.
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.commentListUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						// A null stream skips parsing, so no feed is stored from this response.
						if(is != null){
							feed = (ReCommentFeed) new FeedParser().parseFeed(15, is);
						}
					}
				}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			
			// This check runs after makeHTTPRequest returns, so it depends on the listener having
			// already stored the parsed feed by then.
			if (feed == null) {
				return failureCode;
			} else {
				return successCode;
			}
		}
	}
	
	//获取评论详情
	class CommentDetailTask extends ApiTask{
		private CommentDetailTask() {}
		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}
		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			paramsMap.put("commentid", params[0]);
			paramsMap.put("method", "com.calrevex.mobile.comment.commentDetail");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				// Detail parsing uses the same parser type, 6, and the same CommentFeed cast as
				// the comment list task.
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addFlowerUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							feed = (CommentFeed) new FeedParser().parseFeed(6, is);
						}
					}
				}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			
			if (feed == null) {
				return failureCode;
			} else {
				return successCode;
			}
		}
	}
	// 添加评论好评
	class AddCommentFlowerTask extends ApiTask{
		private AddCommentFlowerTask() {}
		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}
		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			paramsMap.put("commentid", params[0]);
			paramsMap.put("method", "com.calrevex.mobile.comment.addFlower");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addFlowerUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							// Parser type 4 is read as a StatisticFeed; if the parser returns
							// another feed class, the cast throws ClassCastException.
							feed = (StatisticFeed) new FeedParser().parseFeed(4, is);
						}
					}
				}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			
			if (feed == null) {
				return failureCode;
			} else {
				return successCode;
			}
		}
	}
	
	//获取评论列表
	class CommentListTask extends ApiTask{
		private CommentListTask() {}
		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			paramsMap.put("tag", params[0]);
			paramsMap.put("relatedid", params[1]);
			paramsMap.put("citycode", params[2]);
			paramsMap.put("from", params[3]);
			paramsMap.put("maxnum", params[4]);
			// A null type is left out of the map entirely rather than sent with an empty value.
			if (params[5] != null) {
				paramsMap.put("type", params[5]);
			}
			paramsMap.put("method", "com.calrevex.mobile.comment.commentList");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.commentListUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							feed = (CommentFeed) new FeedParser().parseFeed(6, is);
						}
					}
				}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			
			if (feed == null) {
				return failureCode;
			} else {
				return successCode;
			}
		}
	}
}
