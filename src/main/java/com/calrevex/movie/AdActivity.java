/*
 * Shows a web page named by the intent extras "title" and "link" in a WebView under a title bar.
 * onCreate inflates the layout, binds the controls in findViews and then hands off to initViews,
 * which reads the extras and, for one draw page when logged in, appends member and city parameters
 * from the session. initViews then checks the link, configures the WebView and loads it, or shows
 * a toast and finishes. getUrl and getWXName give the BaseActivity overrides the final link and
 * title.
 */
package com.calrevex.movie;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;

/**
 * 活动页面
 */
public class AdActivity extends BaseActivity{

	private Button backBtn;//后退
	private TextView topTitle;//标题
	private Button nextBtn;//菜单按钮
	private ProgressBar payPb;//页面加载等待
	private WebView payview;//活动页面
	/**
	 * Both are filled from intent extras in initViews, so getUrl and getWXName return null until
	 * onCreate has run.
	 */
	private String title;//标题
	private String url;//链接地址

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_view);
		findViews();//初始化所有控件
        initViews();//设置初始值
        
        //注册摇摇意见反馈
        enableShakeListener();
	}
    
	//初始化所有控件，必须从findViewById再赋值，因为initViews要用
	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		payview = (WebView) findViewById(R.id.pay_view);
		payPb = (ProgressBar) findViewById(R.id.pay_pb);
	}

	@Override
	public String getUrl() {
		// Returns the link after any parameters appended in initViews, not the raw extra.
		return url;
	}

	@Override
	public String getWXName() {
		return title;
	}

	// 设置初始值
	private void initViews(){
		// Both title-bar buttons are hidden, so the bar shows only the title.
		backBtn.setVisibility(View.INVISIBLE);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("link");
		String share = getIntent().getStringExtra("share");
		nextBtn.setVisibility(View.INVISIBLE);
		
		//抽奖活动页面且已登录时，增加会员和城市参数
    	if(StringUtils.isNotBlank(url) && isLogin() && url.contains("appDouble11Draw.xhtml")){
    		// Values come from the session map and are concatenated as-is; for example
    		// memberEncode "abc" and citycode "310000" add "?memberEncode=abc&citycode=310000" to
    		// the link.
    		String memberEncode = (String) CalrevexApp.getSession().get("memberEncode");
    		String citycode = (String) CalrevexApp.session.get("city_code");
    		url += "?memberEncode=" + memberEncode + "&citycode=" + citycode;
    	}

		if(StringUtils.isNotBlank(title)){
	       topTitle.setText(title);
		}else{
	       // Falls back to a fixed caption when the title extra is blank.
	       topTitle.setText("活动");
		}
		
		if(!Utils.isValidUrl(url)){
	       showToast("活动链接无效");
	       // finish does not return from this method; the else branch is what keeps the WebView
	       // from being set up for a rejected link.
	       finish();
		}else{
			 try{
				 //webView输入账号安全,避免账号泄露
			     WebSettings pwebSettings = payview.getSettings();
		         pwebSettings.setSavePassword(false);
		         pwebSettings.setSaveFormData(false);
		         
			     //让WebView能够执行javascript
			     pwebSettings.setJavaScriptEnabled(true);
			     pwebSettings.setSupportZoom(true);  //支持缩放
			     //设置出现缩放工具 
			     pwebSettings.setBuiltInZoomControls(true); 
			     // With no cache, each load of the page goes to the network.
			     pwebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
				 payview.loadUrl(url);
				 payview.setWebChromeClient(new WebChromeClient(){
	                   @Override
	                   public void onProgressChanged(WebView view,
	                           int newProgress) {
	                	   //如果进度到了100则进度条消失
	                       if(100==newProgress){
	                    	   payPb.setVisibility(View.GONE);
	                       }
	                	}
				 });
				 payview.setWebViewClient(new WebViewClient() {   
			           @Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        	   view.loadUrl(url); 
			               return true;   
				    }  
			     });
			}catch(Exception e){
			       // Any exception during WebView setup is handled the same way as an invalid
			       // link.
			       showToast("活动链接无效");
			       finish();
			}             
		}

	}
}
