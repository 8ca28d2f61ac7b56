/*
 * Shows an article header (title, time, source, and a count with an icon) above a WebView that
 * loads the bundled shownews.html. The article reaches the page through a JavaScript interface
 * registered as "news". setCommonWebHtmlView stores the fields, fills the header, then configures
 * and loads the page, so the interface getters return whatever was set last. The body passes
 * through parseNumber, which wraps phone-like numbers in clickable divs, then parseContent, which
 * tags images or appends size arguments after .jpg. Script callbacks come back through the
 * listener interfaces or as Messages to myHandler.
 */
package com.calrevex.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CommonWebHtmlViewHandler;

public class CommonWebHtmlView extends FrameLayout {
	public final static String TAG = CommonWebHtmlView.class.getSimpleName();
	public static final int DAIL = 1;
	public static final int SHOW_IMG = 65536;
	private WebView mWebView;
	private final Handler mHandler = new Handler();
	private TextView tvAuthor,tvTitle,tvTime,tvNum;
	private ImageView ding;
	private View imgClickLayout;
	String title,content,time,source,flower;
	private boolean isComment = false;
	/**
	 * Receives the Messages posted by sendMsg and showNum, with what set to SHOW_IMG or DAIL
	 * respectively.
	 */
	private Handler myHandler = new CommonWebHtmlViewHandler(this);
	public CommonWebHtmlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}
	public WebView getWebView() {
		return mWebView;
	}
	public void setWebView(WebView mWebView) {
		this.mWebView = mWebView;
	}
	public CommonWebHtmlView(Context context) {
		this(context, null);
	}
	public CommonWebHtmlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public void setCommonWebHtmlView(String content,String title,String time,String source,String flower){
		setCommonWebHtmlView(content, title, time, source, flower, null, false);
	}
	public void setCommonWebHtmlView(String content,String title,String time,String source,String flower,OnClickListener listener, boolean flag){
		this.content = content;
		this.title = title;
		this.time = time;
		this.source = source;
		this.flower = flower;
		tvTitle.setText(title);
		// With two or more colons, the part after the last colon is dropped: "10:20:30" shows
		// "10:20". A single colon, as in "10:20", is shown unchanged.
		if(StringUtils.isNotBlank(time)){
			int idx = time.indexOf(":");
			if(idx != -1 && idx != time.lastIndexOf(":")){
				tvTime.setText(time.substring(0, time.lastIndexOf(":")));
			}else{
				tvTime.setText(time);
			}
		}else{
			tvTime.setVisibility(View.GONE);
		}
		if(StringUtils.isNotBlank(source)){
			tvAuthor.setText(source);
		}else{
			tvAuthor.setVisibility(View.GONE);
		}
		if(StringUtils.isBlank(flower)){
			tvNum.setVisibility(View.GONE);
			ding.setVisibility(View.GONE);
		}else{
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(flower);
			ding.setVisibility(View.VISIBLE);
			if(listener != null){
				imgClickLayout.setOnClickListener(listener);
			}
			// Only true changes the icon. False keeps whatever image the layout or an earlier call
			// set.
			if(flag){
				ding.setImageResource(R.drawable.icon_dingyellow);
			}
		}
		// Every call reconfigures and reloads the page, so calling this again also refreshes the
		// web body.
		setupWebView();
	}
	public void changeFlowerState(boolean flag){
		if(ding != null && ding.getVisibility() == View.VISIBLE){
			if(flag){
				ding.setImageResource(R.drawable.icon_dingyellow);
			}else{
				ding.setImageResource(R.drawable.icon_dinggrey);
			}
		}
	}
	/**
	 * Displays the stored count plus one without changing flower, so repeated calls show the same
	 * number. A non-numeric flower throws before any view is touched, and the exception is
	 * swallowed.
	 */
	public void flowerIncrease(){
		if(StringUtils.isNotBlank(flower)){
			try{
				int num = Integer.parseInt(flower);
				ding.setVisibility(View.VISIBLE);
				ding.setImageResource(R.drawable.icon_dingyellow);
				
				tvNum.setVisibility(View.VISIBLE);
				tvNum.setText(String.valueOf(num + 1));
			}catch(Exception e){}
		}
	}
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.common_webview, null);
		tvAuthor = (TextView) layout.findViewById(R.id.movies_news_from);
		tvTitle = (TextView) layout.findViewById(R.id.movies_news_title);
		tvTime = (TextView) layout.findViewById(R.id.movies_news_time);
		tvNum = (TextView) layout.findViewById(R.id.movies_news_num);
		ding = (ImageView) layout.findViewById(R.id.movies_news_up);
		imgClickLayout = layout.findViewById(R.id.movies_news_ll);
		mWebView = (WebView) layout.findViewById(R.id.common_view);
		addView(layout);
	}

	@SuppressWarnings("deprecation")
	private void setupWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished, which notifies the load listener first
		// and then lifts the block.
		webSettings.setBlockNetworkImage(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebChromeClient(new ProgressChromeClient());
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				if(iLoadCompleteListener != null){
					iLoadCompleteListener.onLoadComplete();
				}
				webSettings.setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(iOverideUrl != null){
					// Returning true stops the WebView from navigating itself. With no IOverideUrl
					// set, the WebView follows links on its own.
					iOverideUrl.reload(url);
					return true;
				}
				return false;
			}
		});
		// Registered before loadUrl so the page's script can reach the getters as soon as it runs.
		mWebView.addJavascriptInterface(new NewsJsInterface(), "news");
		mWebView.loadUrl("file:///android_asset/shownews.html");
	}

	private class ProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	}

	public void initialize() {
		// mHandler was created on the constructing thread, so the page's initialize() function is
		// called on that thread.
		mHandler.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:initialize()");
			}
		});
	}

	public void moveToTop() {
	}
	
	private IBarStateListener iStateListener;
	private OnLoadCompleteListener iLoadCompleteListener;
	public OnLoadBigImgListener iLoadBigImgListener;
	private IOverideUrl iOverideUrl;
	
	public void setIBarStateListener(IBarStateListener iBarStateListener){
		this.iStateListener = iBarStateListener;
	}
	
	public void setOnLoadCompleteListener(OnLoadCompleteListener iCListener){
		this.iLoadCompleteListener = iCListener;
	}
	
	public void setOnLoadBigImgListener(OnLoadBigImgListener iBListener){
		this.iLoadBigImgListener = iBListener;
	}
	
	// exposed to the page script as "news"
	class NewsJsInterface{
		@JavascriptInterface
		public void getBodyHeight(String h){
			
		}
		@JavascriptInterface
		public String getTitle(){
		return title;
		}
		@JavascriptInterface
		public String getBody(){
		return parseContent(parseNumber(content));
		}
		@JavascriptInterface
		public String getSource(){
		return source;
		}
		@JavascriptInterface
		public String getTime(){
		return time;
		}
		@JavascriptInterface
		public String getFlower(){
		return flower;
		}
		@JavascriptInterface
		public void sendMsg(String msg){
			// JavaScript interface methods are called on a WebView thread, not the UI thread. The
			// payload is therefore handed to myHandler as a Message instead of touching views
			// here.
			Message tmp = new Message();
			tmp.obj = msg;
			tmp.what = SHOW_IMG;
			myHandler.sendMessage(tmp);
		}
		@JavascriptInterface
		public void show(){
			if(iStateListener != null){
				iStateListener.show();
			}
		}
		@JavascriptInterface
		public void showNum(String num){
			Message tmp = new Message();
			tmp.obj = num;
			tmp.what = DAIL;
			myHandler.sendMessage(tmp);
		}
	}
	public interface IBarStateListener{
		public void show();
	}
	
	public interface OnLoadCompleteListener{
		public void onLoadComplete();
	}
	
	public interface OnLoadBigImgListener{
		public void onShow(String url);
	}
	
	private static final String[] picArgs = new String[]{
	  "w=200&h=200",
	  "w=300&h=300",
	  "w=600&h=600"
	};
	public Context context;
	
	/**
	 * In comment mode, each "<img" only gains class="comment". Otherwise a large screen wider than
	 * 600 px appends "&w=600&h=600" after each ".jpg" match, a narrower large screen appends
	 * "&w=300&h=300", and any other screen "&w=200&h=200". For example, a 720 px wide large screen
	 * turns "a.jpg" into "a.jpg&w=600&h=600". Because of the cast, context must be an Activity
	 * whenever Constant.largeScreen is set.
	 */
	private String parseContent(String body){
		if(isComment){
			return body.replaceAll("<img", "<img class=\"comment\"");
		}
		if(Constant.largeScreen){
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			if(displayMetrics.widthPixels > 600){
				return body.replaceAll(".jpg", ".jpg&" + picArgs[2]);
			}else{
				return body.replaceAll(".jpg", ".jpg&" + picArgs[1]);
			}
		}else{
			return body.replaceAll(".jpg", ".jpg&" + picArgs[0]);
		}
	}
	private String parseNumber(String body){
		// The first alternative needs a space followed by exactly 11 digits, not followed by
		// another digit, a quote, an underscore, a slash or an image extension. The second
		// alternative is anchored with ^ and $ without MULTILINE, so it matches only when the
		// whole body is one hyphenated or 7–8 digit number.
		Pattern pattern = Pattern.compile("( ((\\d{11})(?!\\d)(?!\")(?!_)(?!/)(?!\\.jpg)(?!\\.png)(?!\\.gif)(?!\\.jpeg))|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)");
		Matcher matcher = pattern.matcher(body);
		Vector<String> tmp = new Vector<String>();
		String group = null;
		while(matcher.find()){
			group = matcher.group();
			// Duplicates are skipped because replaceAll below already replaces every occurrence of
			// a match.
			if(tmp.contains(group)){
				continue;
			}
			tmp.add(group);
		}
		for(String s : tmp){
			// Each match is wrapped in a div whose click calls the page's showNum. For "call
			// 12345678901 now", the match is " 12345678901" with its leading space, so the space
			// ends up inside the div.
			body = body.replaceAll(s, "<div class=\"phonenumber\" onclick=\"showNum(this)\">" + s + "</div>");
		}
		return body;
	}
	
	public final String clearTag(String body){
		return body;
	}
	public void setCommentState(boolean flag){
		this.isComment = flag;
	}
	
	public interface IOverideUrl{
		public void reload(String url);
	}
	
	public void setIOverideUrl(IOverideUrl iOverUrl){
		this.iOverideUrl = iOverUrl;
	}
}
