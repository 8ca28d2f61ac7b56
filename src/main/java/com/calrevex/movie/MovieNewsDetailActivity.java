/*
 * Shows one movie news article with its comment list below it. onCreate takes the article id from
 * a parcelled MovieNews or from a plain id extra, then binds views, wires listeners and starts
 * loading. An AsyncTask fetches the article body into the web view header. Comments come from the
 * session cache or from a paged comment API, and commentsFrom and firstLoadWala carry the paging
 * state between callbacks. Links tapped in the article are routed by URL prefix to other screens,
 * and a seat link may detour through login; onActivityResult resumes the matching step when a
 * screen returns result code 10.
 */
package com.calrevex.movie;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.cache.MovieDetailCache;
import com.calrevex.cinema.CinemaDetailActivity;
import com.calrevex.more.HotActDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.ErrorCode;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.CommonWebHtmlView;
import com.calrevex.view.IListLoadStateListener;
import com.calrevex.view.MyListView;
import com.calrevex.view.TouchView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.SendWalaActivity;
import com.calrevex.wala.WalaDetailActivity;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.MovieNews;
import com.calrevex.xml.model.MovieNewsFeed;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayItemFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.CommentApi;
import unnamed.FeedParser;
import unnamed.ImageLoader;
import unnamed.MovieNewsDetailHandler;
import unnamed.MovieNewsDetailLoadListener;
import unnamed.WalaCommentAdapter;

/**
 * Registered on the web view as both its load-complete and big-image listener, so onLoadComplete
 * removes the loading cover and onShow opens the full-size image overlay.
 */
public class MovieNewsDetailActivity extends BaseActivity implements CommonWebHtmlView.OnLoadBigImgListener, CommonWebHtmlView.OnLoadCompleteListener{
	
	/**
	 * 资讯ID
	 */
	public static final String MOVIE_NEWS_ID = "newsid";
	
	/**
	 * Parcelled article passed as the "news" extra; when present, its id is used instead of the
	 * plain id extra.
	 */
	private MovieNews newsItem;

	private ProgressDialog proDialog;
	
	private View top, back, next;
	
	private MyListView myList; 
	
	private CommonWebHtmlView webview;
	
	private Button write;
	
	// 显示页面数据的全局变量
	private WalaCommentAdapter walaAdapter;
	
	/**
	 * Starts as the "title" extra and is replaced by the fetched article title; it is passed on to
	 * the comment detail and posting screens.
	 */
	private String newsTitle;
	
	private String newsId;
	
	private TextView title;
	
	private View loading,header;
	
	private TextView tip;
	
	private LayoutInflater inflater;
	
	private TouchView touchView;
	
	private View imgViewLayout;
	
	private ProgressBar loadingBar;
	
	private ImageLoader imageLoader;
	
	private Animation topIn,bottomIn,topOut,bottomOut;
	
	private View nullFooter;
	
	private View retryFooter;
	
	private View loadingFooter;
	
	private TextView walaTitleLL;
	
	private View loadingCover;
	
	/**
	 * Number of comments now in the adapter, used as the offset of the next page request. Zero
	 * means nothing is loaded yet, which also blocks paging in onLoad.
	 */
	private int commentsFrom = 0;
	
	/**
	 * Page size for comment requests, and the divisor that decides whether another page may exist.
	 */
	private static final int MAX_NUM = 10;
	
	/**
	 * Separate request codes let onActivityResult tell apart the login-then-seat flow (4), the
	 * login-then-post flow (3) and the post or comment-detail flow (2).
	 */
	private static final int LOGIN_REQUEST_CODE = 4;
	
	private static final int LOGIN_SENDWALA_REQUEST_CODE = 3;
	    
	private static final int SENDWALA_REQUEST_CODE = 2;
		
	/**
	 * Assigned only in initData, from the session cache.
	 */
	private CommentFeed walaFeed;

	/**
	 * True until a first page of comments has been shown. While it is true, the listener clears
	 * the adapter before adding, shows the full loading state on start, and caches on success.
	 */
	private boolean firstLoadWala = true;

	/**
	 * Handed to the TouchView in onShow and built with this activity as its argument.
	 */
	private TouchView.ILoadCompleteListener iLoadListener = new MovieNewsDetailLoadListener(this);
	
    /**
     * Static accessors over private views and bar toggles, taking the activity as argument; the
     * image overlay's click listener in initView uses this one.
     */
    public static View getImgViewLayout(MovieNewsDetailActivity movieNewsDetailActivity) {
    	return movieNewsDetailActivity.imgViewLayout;
	}

	public static ProgressBar getLoadingBar(MovieNewsDetailActivity movieNewsDetailActivity) {
		return movieNewsDetailActivity.loadingBar;
	}

	public static TouchView getTouchView(MovieNewsDetailActivity movieNewsDetailActivity){
    	return movieNewsDetailActivity.touchView;
    }

	public static void showBarFor(MovieNewsDetailActivity movieNewsDetailActivity) {
		movieNewsDetailActivity.showBar();
	}

	public static void hideBarFor(MovieNewsDetailActivity movieNewsDetailActivity) {
		movieNewsDetailActivity.hideBar();
	}

	/**
	 * Receives the message posted from the web view's bar-state callback in NewsDetailRequestTask.
	 */
	private Handler handler = new MovieNewsDetailHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_news_detail);
		inflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		newsTitle = getIntent().getStringExtra("title");
		newsItem = getIntent().getParcelableExtra("news");
		if(newsItem != null) {
			newsId = newsItem.id;
		} else {
			newsId = getIntent().getStringExtra(MOVIE_NEWS_ID);
		}
		// An article id is required. Without one the activity closes before any view is bound, so
		// the detail request and comment calls never run with a missing key.
		if (newsId == null || "".equals(newsId)){
			finish();
			return;
		}
		// Order matters: initView attaches listeners to the views found here, and initData needs
		// the list that initView has configured.
		findView();
		initView();
		initData();
		enableShakeListener();
	}
	
	private void findView(){
		myList = (MyListView)findViewById(R.id.movie_news_mylist);
		write = (Button)findViewById(R.id.movie_news_write);
		tip = (TextView)findViewById(R.id.movie_news_tip);
		loading = findViewById(R.id.movie_news_loading_tip);
		// 添加头部布局
		header = inflater.inflate(R.layout.movie_news_detail_top, null);
		nullFooter = inflater.inflate(R.layout.news_wala_no_result, null);
		retryFooter = inflater.inflate(R.layout.news_wala_retry, null);
		loadingFooter =  inflater.inflate(R.layout.news_wala_loading, null);
		walaTitleLL = (TextView)header.findViewById(R.id.movie_news_detail_wala_title_ll);
		// Added as a non-selectable header, so tapping it does not reach onItemClick. The three
		// footers are registered with MyListView, which switches between them.
		myList.addHeaderView(header,null,false);
		myList.setLoadingView(loadingFooter);
		myList.setRetryView(retryFooter);
		myList.setNoMoreView(nullFooter);
		webview = (CommonWebHtmlView) findViewById(R.id.movies_news_web);
		back = findViewById(R.id.btn_back);
		next = findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.top_title);
		imgViewLayout = findViewById(R.id.movie_news_img_layout);
		loadingBar = (ProgressBar)findViewById(R.id.small_loading);
		touchView = (TouchView)findViewById(R.id.small_img);
		loadingCover = findViewById(R.id.movie_news_layout_loading_cover);
		top = findViewById(R.id.news_walas_top);
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// Back first closes an open image overlay and consumes the event; only when the overlay is
		// hidden does the default handling run.
		if(keyCode == KeyEvent.KEYCODE_BACK && imgViewLayout.getVisibility() == View.VISIBLE){
			imgViewLayout.setVisibility(View.GONE);
			bool = true;
		}else{
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	private void initView(){
		back.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);
		title.setText("电影资讯详情");	
		myList.setDivider(null);
		myList.setSelector(android.R.color.transparent);
		// The list itself becomes the load-state listener, so showLoading, showRetry, showNoMore
		// and hideLoading drive the footers registered in findView.
		setIListLoadStateListener(myList);
		myList.setOnLoadHistoryListener(new MyListView.OnLoadHistoryListener() {
			@Override
			public void onLoad() {
				// Only loads more when the last page came back full (a multiple of MAX_NUM, e.g. 20);
				// a short page means the list is complete. Loading continues from the current
				// offset, so the next page is appended to the adapter.
				if(commentsFrom != 0 && commentsFrom % MAX_NUM == 0) {
					getCommentListTask("news", newsId, commentsFrom, MAX_NUM);
				}				
			}
		});
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(MovieNewsDetailActivity.this, WalaDetailActivity.class);
				
				// parent.getAdapter() is the list's wrapping adapter, which counts the header, so
				// the raw position maps onto the right comment.
				Comment comment = (Comment) parent.getAdapter().getItem(position);
				intent.putExtra("comment", comment);
				intent.putExtra("wala_parent_name", newsTitle);
				intent.putExtra("wala_parent_id", newsId);
				
				startActivityForResult(intent, SENDWALA_REQUEST_CODE);
			}
		});
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When the user is not logged in, dialog 65539 is shown. Confirming it runs reDo,
            	// which opens login with LOGIN_SENDWALA_REQUEST_CODE; that result then opens the
            	// posting screen.
            	if(isLogin()){               
            	
	                Intent intent = new Intent(MovieNewsDetailActivity.this, SendWalaActivity.class);
	                intent.putExtra("name", newsTitle);
	                intent.putExtra("relatedid", newsId);
	                intent.putExtra("tag", "news");
	                intent.putExtra("wala_type", 1);           
	                
	                startActivityForResult(intent, SENDWALA_REQUEST_CODE);
            	}else{
            		showLoginDialog();
            	}
            }
        });
        
        imgViewLayout.setOnClickListener(new View.OnClickListener() {	
        	@Override
        	public void onClick(View v) {
        		getImgViewLayout(MovieNewsDetailActivity.this).setVisibility(View.GONE);			
        	}
        });
        
        top.setOnClickListener(new View.OnClickListener() {			
        	@Override
        	public void onClick(View v) {
        		myList.smoothScrollToPosition(0);			
        	}
        });
        
        webview.setOnLoadCompleteListener(this);
        webview.setOnLoadBigImgListener(this);
        // Links tapped inside the article body are passed to doActionSuperLink for routing.
        webview.setIOverideUrl(new CommonWebHtmlView.IOverideUrl() {
			@Override
			public void reload(String url) {
				Utils.Log(TAG, "超链接："+url);
				doActionSuperLink(url);
			}
		});
	}
	
	private void initData(){
		// The adapter starts empty and also serves as the list's item load listener.
		walaAdapter = new WalaCommentAdapter(new ArrayList<Comment>(), this, newsId, newsTitle, "news");
		myList.setAdapter(walaAdapter);
		myList.setListItemLoadListener(walaAdapter);
		// The article request starts before comments are read, so the body and the comments load
		// independently.
		new NewsDetailRequestTask().execute(new String[0]);
		// Cached comments for this id skip the first network page. For example, 20 cached comments
		// give commentsFrom 20, and 20 % 10 == 0 leads to showLoading so scrolling fetches from
		// offset 20. With 13 cached comments, showNoMore is called instead.
		ErrorCode<CommentFeed> errorCode = getCacheMovieCommentList(newsId);
		if (errorCode.isSuccess()) {
			walaFeed = errorCode.getRetval();
			if(walaFeed == null){
				showNoMore();
			}else{
				// Cleared here so that later pages are appended to the cached comments rather than
				// replacing them.
				firstLoadWala = false;
				walaAdapter.addComments(walaFeed.getCommentList());
				walaAdapter.notifyDataSetChanged();
	            commentsFrom = walaAdapter.getCount();
	            if (commentsFrom % MAX_NUM != 0) {
	            	showNoMore();
	            }else {
	            	showLoading();
	            }
			}
		}else {
           getCommentListTask("news", newsId, commentsFrom, MAX_NUM);
		}
	}
	
	@Override
	protected void reDo(int taskCode) {
		switch (taskCode) {
			case 65537:
				new NewsDetailRequestTask().execute(new String[0]);
				break;
			case 65539:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, LOGIN_SENDWALA_REQUEST_CODE);
				break;
			default :
				break;
		}
	}
	
	private void showLoginDialog(){
		showDialog(65539);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 is acted on; any other result leaves the screen unchanged.
        if (resultCode == 10) {
            switch (requestCode) {
				case 1001:
					if (walaAdapter != null){
						walaAdapter.refresh();
					}
					break;
				case SENDWALA_REQUEST_CODE:
					// Paging is reset so that a fresh first page replaces the list: with
					// firstLoadWala true, onSuccess clears the adapter before adding.
					commentsFrom = 0;
					firstLoadWala = true;
					showLoading();
					getCommentListTask("news", newsId, commentsFrom, MAX_NUM);
					break;
				case LOGIN_SENDWALA_REQUEST_CODE:
	                
	                Intent intent = new Intent(MovieNewsDetailActivity.this, SendWalaActivity.class);
	                intent.putExtra("name", newsTitle);
	                intent.putExtra("relatedid", newsId);
	                intent.putExtra("tag", "news");
	                intent.putExtra("wala_type", 1);                
	                
	                startActivityForResult(intent, SENDWALA_REQUEST_CODE);
					break;
				case LOGIN_REQUEST_CODE:
					// Login finished during a seat link, so the request resumes with the mpid
					// saved by doSuperLinkPlaySeat.
					new PlayItemRequestTask().execute(new String[]{mpid});
					break;
				default:
					break;
            }

        }
    }
	
	private void showBar(){
		// The animations are rebuilt on each call from the current view heights, so each bar
		// slides exactly its own height. With a 60-pixel top bar, topIn runs from -60 to 0.
		topIn = new TranslateAnimation(0,0,-top.getHeight(),0);
		bottomIn = new TranslateAnimation(0,0,write.getHeight(),0);
		bottomIn.setDuration(500);
		topIn.setDuration(500);
		write.startAnimation(bottomIn);
		bottomIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The top animation starts from the bottom one's onAnimationStart, so both bars
				// move together and become visible as the slide begins.
				top.startAnimation(topIn);
				write.setVisibility(View.VISIBLE);
				top.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	private void hideBar(){
		topOut = new TranslateAnimation(0,0,0,-top.getHeight());
		bottomOut = new TranslateAnimation(0,0,0,write.getHeight());
		bottomOut.setDuration(500);
		topOut.setDuration(500);
		write.startAnimation(bottomOut);
		bottomOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				top.startAnimation(topOut);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Views are set to GONE only when the slide ends; hiding them earlier would cut
				// the outgoing animation short.
				write.setVisibility(View.GONE);
				top.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Fetches the article. doInBackground returns 1 on success or -2 on failure, and onPostExecute
	 * branches on that code.
	 */
	class NewsDetailRequestTask extends MyAsyncTask{
		
		/**
		 * Written by the response callback. It stays null when no stream arrived.
		 */
		private MovieNewsFeed newsFeed;

		private NewsDetailRequestTask() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestNewsDetail((String[])params);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaiting();
		}
		
	    protected Integer requestNewsDetail(String... arg0) {
	    	HashMap<String, String> params = new HashMap<String, String>();
	    	params.put("key", "YOUR_APP_KEY");
	    	// The request is signed with an MD5 of the app key followed by the secret, and
	    	// ParserParamsAPI2 then transforms the whole parameter map before sending.
	    	params.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
	    	params.put("newsid", newsId);
	    	params.put("tag", "news");
	    	params.put("isSimpleHtml", "Y");
	    	params.put("width", "320");
	    	params.put("version", "1.0");
	    	params.put("appVersion", (String)app.session.get("version"));
	    	params.put("method", "com.calrevex.mobile.news.newsDetail");
	    	params = (HashMap<String, String>)CommHttpClientUtil.ParserParamsAPI2(params);
	        try {
	        	CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.newsDetailUrl, params, null,
	                        new CommHttpClientUtil.OnResponseReceivedListener() {
	                            public void onResponseReceived(InputStream result, int status) {
	                                if (result != null) {
	                                    FeedParser feedParser = new FeedParser();
	                                    newsFeed = (MovieNewsFeed) feedParser.parseFeed(50, result);
	                                }
	                            }
	                        },1);
	            // A missing feed is turned into an IOException, so network errors and empty
	            // responses both end in the single -2 result.
	            if(newsFeed == null){
	            	throw new IOException();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            return -2;
	        }
	        return 1;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	        super.onPostExecute(result);
	        loading.setVisibility(View.GONE);
	        // On failure, the retry footer and dialog 65537 are shown; confirming the dialog
	        // re-runs this task through reDo.
	        if (result == -2) {
	            Utils.Log(TAG, "GetLongCommentListTask failure!");
	            showRetry();
	            showDialog(65537);
	        }else if (result == 1){
	        	String errorCode = newsFeed.code;
	        	// A non-blank code in the feed marks a server-side error and shows the tip instead
	        	// of content.
	        	if(!StringUtils.isBlank(errorCode)){
	        		tip.setVisibility(View.VISIBLE);
	        	}else{
	        		if(newsFeed.getCount() > 0){
			        	// Only the first item is displayed, and its title replaces newsTitle for
			        	// the comment screens.
			        	MovieNews item = newsFeed.getItem(0);
			        	newsTitle = item.title;
			        	webview.setCommonWebHtmlView(item.content, item.title, item.addtime, "来源:"+item.linksource,null);
			        	webview.setIBarStateListener(new CommonWebHtmlView.IBarStateListener() {
							@Override
							public void show() {
								// what is 1 when the write button is not visible and 2 when it is;
								// the handler acts on that value.
								Message message = new Message();
								if(write.getVisibility() != View.VISIBLE){
									message.what = 1;
								}else{
									message.what = 2;
								}
								handler.sendMessage(message);
							}
						});
	        		}else{
	        			tip.setVisibility(View.VISIBLE);
	        		}
	        	}
	        }
	    }
	}

	/**
	 * Each call builds a new listener that reads firstLoadWala at callback time, so the same
	 * method serves both the first page and later pages. The city code comes from the app session.
	 */
	private void getCommentListTask(String tag, String relatedId, int from, int size){
		ApiTask.TaskListener requestListener = new ApiTask.TaskListener() {
			@Override
			public void onStart() {
				// The full loading state is shown only for the first page; later pages already
				// have the loading footer showing.
				if(firstLoadWala) {
					showLoading();
				}
			}

			@Override
			public void onFailure() {
				// The retry footer is shown only for later pages; a failed first page is cleaned
				// up in onFinish.
				if(!firstLoadWala) {
					showRetry();
				}
			}

			@Override
			public void onSuccess(Feed feed) {
				CommentFeed commentFeed = (CommentFeed)feed;
				List<Comment> comments = commentFeed.commentList;
				// Clearing on a first load drops the comments already shown, for example after
				// returning from the posting screen.
				if(firstLoadWala) {
					walaAdapter.clearComments();
				}
				walaAdapter.addComments(commentFeed.commentList);
				// The comments title in the header is shown only while at least one comment
				// exists.
				if(walaAdapter.getCount() == 0){
					walaTitleLL.setVisibility(View.GONE);
				}else{
					walaTitleLL.setVisibility(View.VISIBLE);
				}
				walaAdapter.notifyDataSetChanged();

				commentsFrom = walaAdapter.getCount();
				// A count that is a multiple of MAX_NUM (e.g. 10 or 20) suggests another page may
				// exist; a short page such as 13 means the end was reached.
				if(commentsFrom % MAX_NUM == 0){
					showLoading();
				} else {
					showNoMore();
				}

				// The first page is put in the session cache under newsId and the flag is cleared
				// here, after the paging check above.
				if (firstLoadWala) {
					putCacheMovieCommentList(walaFeed, newsId);
					firstLoadWala = false;
				}
			}

			@Override
			public void onError(String errCode) {
				// An error is treated as the end of the list.
				showNoMore();
			}

			@Override
			public void onFinish() {
				// If onSuccess has run, it has already cleared firstLoadWala, so this block only
				// acts when a first page did not succeed.
				if (firstLoadWala) { // 第一次加载
					hideLoading();
					walaTitleLL.setVisibility(View.GONE);
				}
			}
		};

		CommentApi.fetchCommentList(requestListener,tag, relatedId,
				(String)getAppSession().get("city_code"), null, from, size);
	}
	
	/**
	 * Set in initView. Each helper below null-checks it, so calling them before then has no
	 * effect.
	 */
	protected IListLoadStateListener iLoadStateListener;
	
	protected void setIListLoadStateListener(
			IListLoadStateListener iLoadStateListener) {
		this.iLoadStateListener = iLoadStateListener;
	}
	
	protected void showLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowLoading();
		}
	}

	protected void showRetry() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onShowRetry();
		}
	}

	protected void showNoMore() {
		// With no comments, the header's comments title is hidden and the footer state is left as
		// it was; the no-result footer appears only under a non-empty list.
		if ((walaAdapter == null) || (walaAdapter.getCount() == 0)) {
			walaTitleLL.setVisibility(View.GONE);
		}else if (iLoadStateListener != null) {
			iLoadStateListener.onShowNoResult();
		}
	}

	protected void hideLoading() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideLoading();
		}
	}

	protected void hideRetry() {
		if (iLoadStateListener != null) {
			iLoadStateListener.onHideRetry();
		}
	}

	protected Adapter getAdapter() {
		return walaAdapter;
	}
		
	/**
	 * Looks the id up in the MovieDetailCache stored in the app session. It returns failure when
	 * the cache, the entry or the feed is missing, so a success here always carries a non-null
	 * feed.
	 */
	private ErrorCode<CommentFeed> getCacheMovieCommentList(String keyId) {

        MovieDetailCache cache = (MovieDetailCache) app.session.get(CalrevexApp.movieDetailActivity);

        if (cache == null) {
            return ErrorCode.getFailure("");
        } else {

            if (!cache.commentMap.containsKey(keyId)) {
                return  ErrorCode.getFailure("");
            } else {
                CommentFeed commentFeed = cache.commentMap.get(keyId);
                if (commentFeed != null) {
                	return ErrorCode.getSuccessReturn(commentFeed);
                } else {
                	return ErrorCode.getFailure("");
                }
            }

        }
    }

    /**
     * A null feed is ignored, and the cache is created on first use. A feed is stored only when
     * the id has no entry yet and its comment list is not empty, so the first feed cached for an
     * id is kept.
     */
    private void putCacheMovieCommentList(CommentFeed commentFeed, String keyId) {
        if (commentFeed != null) {
            MovieDetailCache cache = (MovieDetailCache) app.session.get(CalrevexApp.movieDetailActivity);
            if (cache == null) {
                cache = new MovieDetailCache();
            }

            if (!cache.commentMap.containsKey(keyId)) {
                //返回分页后评论数目为0，则不允许进行缓存
                if (!commentFeed.getCommentList().isEmpty()) {
                    cache.commentMap.put(keyId, commentFeed);
                    app.session.put(CalrevexApp.movieDetailActivity, cache);
                }
            }
        }

    }

	private void showWaiting(){
		// The cover stays over the content until the web view reports completion through
		// onLoadComplete.
		if(loadingCover.getVisibility() != View.VISIBLE) {
			loadingCover.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideWaiting(){
		loadingCover.setVisibility(View.GONE);
	}

    @Override
    public void onLoadComplete() {
        hideWaiting();
    }

    /**
     * 正文图片的大图显示
     */
    @Override
    public void onShow(String imgUrl) {
    	// The overlay fades in showing only the spinner. The TouchView stays hidden until the
    	// image loader reports to iLoadListener, and it keeps the URL as its tag.
    	imgViewLayout.setVisibility(View.VISIBLE);
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		imgViewLayout.startAnimation(alpha);
		loadingBar.setVisibility(View.VISIBLE);
		touchView.setVisibility(View.GONE);
		touchView.setTag(imgUrl);
		touchView.setILoadCompleteListener(iLoadListener);
		imageLoader.displayConditional(imgUrl,null,touchView,false);
		
    }
    
    // 正文中的超链接，按前缀跳转到对应的页面
    public static final String SUPER_LINK_1 = "http://www.movietickets.example/cinema/";
    public static final String SUPER_LINK_3 = "http://www.movietickets.example/movie/";
    public static final String SUPER_LINK_5 = "http://www.movietickets.example/news/";
    public static final String SUPER_LINK_6 = "http://www.movietickets.example/activity/";
    /**
     * This prefix begins with SUPER_LINK_1, so doActionSuperLink must test it first or seat links
     * would be routed as cinema links.
     */
    public static final String SUPER_LINK_7 = "http://www.movietickets.example/cinema/order/step1.shtml?mpid=";
    public static final String SUPER_LINK_7_TEST = "http://www.movietickets.example/cinema/order/step1.shtml?mpid=12899299";
    /**
     * Picks the first matching prefix, strips it, and uses the first number
     * StringUtils.getFirstNumberInString finds in the rest as the id. Empty URLs are ignored, and
     * any URL with no known prefix loads inside the article's web view.
     */
    private void doActionSuperLink(String imgUrl) {
		if (StringUtils.isEmpty(imgUrl)) {
			return;
		} else {
			if (imgUrl.startsWith(SUPER_LINK_7)) {
				String aId = StringUtils.getFirstNumberInString(imgUrl
						.replace(SUPER_LINK_7, ""));
				doSuperLinkPlaySeat(aId);
			} else if (imgUrl.startsWith(SUPER_LINK_1)) {
				if (imgUrl.contains("playtable")) {
					String aId = StringUtils.getFirstNumberInString(imgUrl
							.replace(SUPER_LINK_1, ""));
					doSuperLinkCinemaPlayTable(aId);
				} else {
					String aId = StringUtils.getFirstNumberInString(imgUrl
							.replace(SUPER_LINK_1, ""));
					doSuperLinkCinemaDetail(aId);
				}
			} else if (imgUrl.startsWith(SUPER_LINK_3)) {
				// Within the movie prefix, "playtable" anywhere in the URL selects the play-table
				// action over the movie detail.
				if (imgUrl.contains("playtable")) {
					String aId = StringUtils.getFirstNumberInString(imgUrl
							.replace(SUPER_LINK_3, ""));
					doSuperLinkMoivePlayTable(aId);
				} else {
					String aId = StringUtils.getFirstNumberInString(imgUrl
							.replace(SUPER_LINK_3, ""));
					doSuperLinkMoiveDetail(aId);
				}
			} else if (imgUrl.startsWith(SUPER_LINK_5)) {
				String aId = StringUtils.getFirstNumberInString(imgUrl
						.replace(SUPER_LINK_5, ""));
				doSuperLinkNewsDetail(aId);
			} else if (imgUrl.startsWith(SUPER_LINK_6)) {
				String aId = StringUtils.getFirstNumberInString(imgUrl
						.replace(SUPER_LINK_6, ""));
				doSuperLinkActDetail(aId);
			} else {
				webview.getWebView().loadUrl(imgUrl);
			}
		}
	}
	
	public void doSuperLinkCinemaDetail(String cinemaId){
		Utils.Log(TAG, "SUPER_LINK_1:" + cinemaId);
		Intent intent = new Intent(this, CinemaDetailActivity.class);
		intent.putExtra("cinemaId", cinemaId);
		startActivity(intent);
	}
	
	/**
	 * Opens the same cinema detail screen as a plain cinema link, with the same extra.
	 */
	public void doSuperLinkCinemaPlayTable(String cinemaId){
		Utils.Log(TAG, "SUPER_LINK_2:" + cinemaId);
		Intent intent = new Intent(this, CinemaDetailActivity.class);
		intent.putExtra("cinemaId", cinemaId);
		startActivity(intent);
	}
	
	public void doSuperLinkMoiveDetail(String moiveId){
		Utils.Log(TAG, "SUPER_LINK_3:" + moiveId);
		Intent intent = new Intent(this,  MovieDetailActivity.class);
		intent.putExtra("movieid", moiveId);
		startActivity(intent);
	}
	
	public void doSuperLinkMoivePlayTable(String moiveId){
		Utils.Log(TAG, "SUPER_LINK_4:" + moiveId);
	}
	
	public void doSuperLinkNewsDetail(String newsId){
		Utils.Log(TAG, "SUPER_LINK_5:" + newsId);
		// Only the plain id extra is given, so the new instance takes the id branch in onCreate.
		Intent intent = new Intent(this,  MovieNewsDetailActivity.class);
		intent.putExtra(MovieNewsDetailActivity.MOVIE_NEWS_ID, newsId);
		startActivity(intent);
	}
	
	public void doSuperLinkActDetail(String actId){
		Utils.Log(TAG, "SUPER_LINK_6:" + actId);
		Intent intent = new Intent(this,  HotActDetailActivity.class);
		intent.putExtra("hotActID", actId);
		startActivity(intent);
	}
	
	/**
	 * Saved so the seat request can resume after a login started with LOGIN_REQUEST_CODE.
	 */
	String mpid = "";
	public void doSuperLinkPlaySeat(String playMpid){
		Utils.Log(TAG, "SUPER_LINK_7:" + playMpid);
		mpid = playMpid;
		// Logged-in users get the showing fetched at once; otherwise login runs first and
		// onActivityResult continues the request.
		if(isLogin()){
			new PlayItemRequestTask().execute(new String[]{mpid});
		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST_CODE);
		}		
	}

	private ProgressDialog mProgressDialog;
	PlayItemFeed playItemFeed;
	/**
	 * Looks up the showing for an mpid behind a progress dialog, then opens the matching seat
	 * screen.
	 */
	class PlayItemRequestTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			return requestPlaySeat((String[])params);
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MovieNewsDetailActivity.this, getString(R.string.load_title), getString(R.string.load_message));
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Back only dismisses the dialog; the request keeps running and its result is
                // still handled. Returning false lets the dialog process the key too.
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mProgressDialog != null) {
                        	mProgressDialog.dismiss();
                        	mProgressDialog = null;
                        }
                    }
                    return false;
                }
            });
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handlePlaySeatResult((Integer)result);
		}
		
		protected Integer requestPlaySeat(String... arg0) {
			HashMap<String, String> params = new  HashMap<String, String>();
			params.put("mpid", arg0[0]);
			params = (HashMap<String, String>)CommHttpClientUtil.ParserParamsAPI2(params);
			// Cleared before each request so a feed from an earlier link cannot pass the null
			// check.
			playItemFeed = null;
	        try {
	        	CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.mpiDetailUrl, params , null ,new CommHttpClientUtil.OnResponseReceivedListener() {
	                            public void onResponseReceived(InputStream result, int status) {
	                                if (result != null) {
	                                    FeedParser feedParser = new FeedParser();
	                                    playItemFeed = (PlayItemFeed) feedParser.parseFeed(49, result);
	                                }
	                            }
	                        },1);
	            if(playItemFeed == null){
	            	throw new IOException();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            return -2;
	        }
	        return 1;
	    }
	    
	    protected void handlePlaySeatResult(Integer result) {
	    	super.onPostExecute(result);
	    	try {
	    		// The dialog may already be null here if Back dismissed it.
	    		if (mProgressDialog != null) {
	    			mProgressDialog.dismiss();
	    		}
	    		mProgressDialog = null;
	    	} catch (Exception e) {
	    	}
	    	if (result == -2) {
	    		showToast("请求失败");
	    	}else if(result == 1){
	    		doOpenSeatActivity(playItemFeed);
	    	}
	    }
	}
	
	private void doOpenSeatActivity(PlayItemFeed playItemFeed){
		final Play playItem = playItemFeed.getPlayItem();
		// Showings for which isFromWD is true open SeatWapActivity with only the id and movie
		// name; all others open SelectSeatActivity with the full showing details.
		if(playItem.isFromWD()){
			Intent intent = new Intent(this, SeatWapActivity.class);
			intent.putExtra("mpid", playItem.id);
			intent.putExtra("title", playItem.movieName);
			startActivity(intent);
		}else{
			Intent selectSeatIntent = new Intent(this, SelectSeatActivity.class);
			selectSeatIntent.putExtra("mpid", playItem.id);
			selectSeatIntent.putExtra("playtime", playItem.playtime);
			selectSeatIntent.putExtra("playroom", playItem.playroom);
			selectSeatIntent.putExtra("cinemaName", playItem.cineamName);
			selectSeatIntent.putExtra("address", "");
			selectSeatIntent.putExtra("movieName", playItem.movieName);
			selectSeatIntent.putExtra("opendate", playItem.opendate);
			selectSeatIntent.putExtra("playOpendate", playItem.opendate);
			selectSeatIntent.putExtra("gewaPrice", playItem.gewaprice);
			selectSeatIntent.putExtra("length", playItem.playlength);
			selectSeatIntent.putExtra("isneedSlid", "false");
			startActivity(selectSeatIntent);
		}
		
	}	
	

}
