/*
 * Shows the service terms page in a WebView, with a progress bar that is removed once loading
 * reaches 100. Links tapped inside the page load in the same WebView instead of being handed to
 * another app.
 */
package com.calrevex.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;

/**
 * 手机端的“更多”菜单中的 “服务条款”
 */
public class MoreAboutServiceActivity extends BaseActivity {
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;

	private WebView serviceView;
	private ProgressBar servicePb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_service);
		findViews();
		initViews();
	}

	/**
	 * 视图变量初始化
	 */
	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		serviceView = (WebView) findViewById(R.id.service_view);
		servicePb = (ProgressBar) findViewById(R.id.service_pb);
	}

	/**
	 * 视图变量赋值
	 */
	private void initViews() {
		// The header buttons are hidden, and the title comes from a string resource.
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_service_terms);
		nextBtn.setVisibility(View.INVISIBLE);

		// Loading the URL here and returning true keeps every navigation inside this WebView.
		serviceView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		serviceView.loadUrl("http://m.cinema-service.example/touch/service_um.xhtml");
		// Progress runs from 0 to 100. At 100 the bar is set to GONE and never made visible again,
		// so later link loads show no bar.
		serviceView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (100 == progress) {
					servicePb.setVisibility(View.GONE);
				}
			}
		});
	}
}
