/*
 * Starts background requests for movie data, movie diaries and the user's movie list, all
 * following one pattern. A static method gets the lazily created singleton, creates an inner task,
 * sets the listener and executes it with string arguments. Each task's request fills a map from
 * buildParams with those arguments and a remote method name, converts it with ParserParamsAPI2 and
 * posts it to a URL from ApiUrls. It then parses the response into the feed field with a
 * FeedParser type number matched to the expected feed class. Tasks return failureCode on
 * IOException or when no feed was parsed, else successCode.
 */
package unnamed;

import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.FutureMovieFeed;
import com.calrevex.xml.model.HotMovieFeed;
import com.calrevex.xml.model.LongCommentFeed;
import com.calrevex.xml.model.MarkFeed;
import com.calrevex.xml.model.MovieDetailFeed;
import com.calrevex.xml.model.MovieFeed;
import com.calrevex.xml.model.MovieVideoListFeed;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MovieApi extends BaseApi {
	private MovieApi()
	{
	}
	private static MovieApi instance;
	/**
	 * Returns the one shared instance, creating it on first use; the non-static inner task classes
	 * are instantiated through it.
	 */
	public static MovieApi getInstance(){
		if(instance == null){
			instance = new MovieApi();
		}
		return instance;
	}
	
	/**
	 * The argument order here becomes the index order read in MovieDetailTask.request: movieId at
	 * 0, citycode at 1.
	 */
	public static void fetchMovieDetail(ApiTask.TaskListener taskListener ,String movieId,String citycode){
		MovieDetailTask mTask = getInstance().new MovieDetailTask();
		mTask.setListener(taskListener);
		mTask.execute(movieId,citycode);
	}
	/**
	 * from and maxNum are sent as decimal text; for example, from 10 and maxNum 5 become "10" and
	 * "5".
	 */
	public static void fetchMovieVideos(ApiTask.TaskListener taskListener ,String movieId,int from,int maxNum){
		MovieVideoListTask mTask = getInstance().new MovieVideoListTask();
		mTask.setListener(taskListener);
		mTask.execute(movieId,String.valueOf(from),String.valueOf(maxNum));
	}
	
	public static void fetchHotMovies(ApiTask.TaskListener taskListener ,String citycode){
		HotMovieListTask mTask = getInstance().new HotMovieListTask();
		mTask.setListener(taskListener);
		mTask.execute(citycode);
	}
	public static void fetchMoviesByIds(ApiTask.TaskListener taskListener ,String movieids,String citycode){
		MoviesByIdsTask mTask = getInstance().new MoviesByIdsTask();
		mTask.setListener(taskListener);
		mTask.execute(movieids,citycode);
	}
	/**
	 * Arguments go in as citycode, tag, from, maxNum, matching indexes 0 to 3 in
	 * FutureMovieListTask.request.
	 */
	public static void fetchFutureMovies(ApiTask.TaskListener taskListener ,String citycode,String tag,int from,int maxNum){
		FutureMovieListTask mTask = getInstance().new FutureMovieListTask();
		mTask.setListener(taskListener);
		mTask.execute(citycode,tag,String.valueOf(from),String.valueOf(maxNum));
	}
	public static void fetchDiaryDetail(ApiTask.TaskListener taskListener ,String diaryid){
		DiaryDetailTask mTask = getInstance().new DiaryDetailTask();
		mTask.setListener(taskListener);
		mTask.execute(diaryid);
	}
	public static void addDiaryFlower(ApiTask.TaskListener taskListener ,String diaryid){
		AddDiaryFlowerTask mTask = getInstance().new AddDiaryFlowerTask();
		mTask.setListener(taskListener);
		mTask.execute(diaryid);
	}
	/**
	 * Only the two paging values are passed, read at indexes 0 and 1 by MyMovieListTask.request.
	 */
	public static void fetchMyMovies(ApiTask.TaskListener taskListener ,int from,int maxNum){
		MyMovieListTask mTask = getInstance().new MyMovieListTask();
		mTask.setListener(taskListener);
		mTask.execute(String.valueOf(from),String.valueOf(maxNum));
	}
	public static void fetchMovieMark(ApiTask.TaskListener taskListener ,String movieid){
		MovieMarkTask mTask = getInstance().new MovieMarkTask();
		mTask.setListener(taskListener);
		mTask.execute(movieid);
	}
	//详情
	class MovieDetailTask extends ApiTask{
		private MovieDetailTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			// Casts the executed arguments to String[] and returns the status code from request as
			// the task result.
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			paramsMap.put("movieid", params[0]);
			paramsMap.put("citycode", params[1]);
			paramsMap.put("method", "com.calrevex.mobile.movie.movieDetail");
			// The converted map replaces the original and is the one that gets posted.
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieDetailUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							feed = (MovieDetailFeed) new FeedParser().parseFeed(2, is);
						}
					}
				}, 1);
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			
			// Evaluated after makeHTTPRequest returns, so the result relies on the listener having
			// run and set feed by then.
			if (feed == null) {
				return failureCode;
			} else {
				return successCode;
			}
		}
	}
	//即将上映影片列表
	class FutureMovieListTask extends ApiTask{
		private FutureMovieListTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			String cityCode = params[0];
			// A city code that StringUtils.isEmpty treats as empty is replaced by the fixed code
			// 310000, so the map always carries a citycode entry.
			paramsMap.put("citycode", StringUtils.isEmpty(cityCode)?"310000":cityCode);
			paramsMap.put("tag", params[1]);
			paramsMap.put("from", params[2]);
			paramsMap.put("maxnum", params[3]);
			paramsMap.put("method", "com.calrevex.mobile.movie.futureMovieList");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.futureMovieListUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							feed = (FutureMovieFeed) new FeedParser().parseFeed(9, is);
						}
					}
				}, 1);
				// Here the feed check sits inside the try, and parseData runs only after a feed
				// exists, so a null feed never reaches that call; this is the only task that
				// post-processes its feed before reporting success.
				if (feed == null) {
					return failureCode;
				} else {
					((FutureMovieFeed)feed).parseData();
					return successCode;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return failureCode;
			}
			
		}
	}
	//影片电影日记
	class DiaryDetailTask extends ApiTask{
		private DiaryDetailTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			// Only the diary id is sent; the reply is parsed with parser type 44 into a
			// LongCommentFeed.
			paramsMap.put("diaryid", params[0]);
			paramsMap.put("method", "com.calrevex.mobile.diary.diaryDetail");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieDiaryListUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							feed = (LongCommentFeed) new FeedParser().parseFeed(44, is);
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
	
	//影片id列表
	class MoviesByIdsTask extends ApiTask{
		private MoviesByIdsTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			// movieids is sent as one string exactly as the caller gave it; this task does no
			// splitting or joining of ids.
			paramsMap.put("movieids", params[0]);
			paramsMap.put("citycode", params[1]);
			paramsMap.put("method", "com.calrevex.mobile.movie.movieListByMovieids");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieVideoListUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						// Parsing here is wrapped in its own catch, so an exception while parsing
						// is printed and feed is not assigned from this response; the task then
						// reports failureCode instead of the exception escaping the listener.
						if(is != null){
							try{
								FeedParser parser = new FeedParser();
								feed = (MovieFeed) parser.parseFeed(17, is);
							}catch(Exception ex){
								ex.printStackTrace();
							}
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
	
	//影片视频列表
	class MovieVideoListTask extends ApiTask{
		private MovieVideoListTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			// Indexes follow fetchMovieVideos: 0 is the movie id, 1 is from, 2 is maxnum.
			paramsMap.put("movieid", params[0]);
			paramsMap.put("from", params[1]);
			paramsMap.put("maxnum", params[2]);
			paramsMap.put("method", "com.calrevex.mobile.movie.videoList");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.movieVideoListUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							try{
								FeedParser parser = new FeedParser();
								// Same guarded parsing as MoviesByIdsTask, using parser type 46
								// for a MovieVideoListFeed.
								feed = (MovieVideoListFeed) parser.parseFeed(46, is);
							}catch(Exception ex){
								ex.printStackTrace();
							}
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
	
	//影讯
	class HotMovieListTask extends ApiTask{
		private HotMovieListTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			String cityCode = params[0];
			// Same fallback as the future movie list: an empty city code is sent as 310000.
			paramsMap.put("citycode", StringUtils.isEmpty(cityCode)?"310000":cityCode);
			paramsMap.put("method", "com.calrevex.mobile.movie.getCurHotMovies");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.curHotMoviesUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							feed = (HotMovieFeed) new FeedParser().parseFeed(1, is);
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
	//我看过的电影
	class MyMovieListTask extends ApiTask{
		private MyMovieListTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			paramsMap.put("from", params[0]);
			paramsMap.put("maxnum", params[1]);
			paramsMap.put("method", "com.calrevex.mobile.movie.movieListByMy");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addFlowerUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							// Parser type 17 and the MovieFeed cast are shared with
							// MoviesByIdsTask, so both results have the same feed class.
							feed = (MovieFeed) new FeedParser().parseFeed(17, is);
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
	//添加日记好评
	class AddDiaryFlowerTask extends ApiTask{
		private AddDiaryFlowerTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();
			// The diary flower request mirrors the comment one: only the id is sent, and the reply
			// is read as a StatisticFeed with parser type 4.
			paramsMap.put("diaryid", params[0]);
			paramsMap.put("method", "com.calrevex.mobile.diary.addFlower");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addFlowerUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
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
	/**
	 * Requests the mark detail for one movie id through getMovieMarkDetail and parses the reply
	 * with parser type 52 into a MarkFeed, returning successCode only when that feed is set.
	 */
	class MovieMarkTask extends ApiTask{
		private MovieMarkTask() {}

		@Override
		protected Object doInBackground(Object[] params) {
			return request((String[])params);
		}

		@Override
		protected Integer request(String... params) {
			HashMap<String, String> paramsMap = buildParams();

			paramsMap.put("movieid", params[0]);
			paramsMap.put("method", "com.calrevex.mobile.movie.getMovieMarkDetail");
			paramsMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramsMap);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addFlowerUrl, paramsMap, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream is,
							int requestType) {
						if(is != null){
							feed = (MarkFeed) new FeedParser().parseFeed(52, is);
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
