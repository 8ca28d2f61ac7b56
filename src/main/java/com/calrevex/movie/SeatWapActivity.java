/*
 * Shows a partner seat-booking web page in a WebView and turns the page's navigation into a local
 * order. The page URL is built from the intent's mpid and session values, and every link the page
 * follows goes through shouldOverrideUrlLoading. A link containing TRADENO_URL carries a trade
 * number, which OrderDetailTask fetches in the background and parses into mOrder. If that
 * succeeds, DiscountActivity opens with the order. If it fails, dialog 65537 is shown, and reDo
 * reloads the built page.
 */
package com.calrevex.movie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Order;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.ModelXmlParser;

public class SeatWapActivity extends BaseActivity {
	/**
	 * TRADENO_CREATE marks the page load that creates the order, and TRADENO_URL is the prefix
	 * that carries the finished trade number.
	 */
	private static final String	URL						= "http://m.movie-app.example/app/touch/partner/inputMobile.xhtml";
	private static final String TRADENO_CREATE			= "http://m.cinema-partner.example/order/createInnerTempOrder.do";
	private static final String TRADENO_URL				= "http://m.movie-app.example/app/partner/order/";
	
	/**
	 * Built once by setupUrl; reDo reloads the same value.
	 */
	private String				url;
	private Button				backBtn;
	private Button				nextBtn;
	private TextView			topTitle;
	private WebView				payview;
	private ProgressBar			payPb;
	private String				title;
	/**
	 * Written by the HTTP response listener and read by onPostExecute and toDiscount.
	 */
	private Order 				mOrder;
	private String mpid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_view);
		// findViews must run before initViews, which uses topTitle and payview.
		findViews();
		initViews();
		enableShakeListener();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		payview = (WebView) findViewById(R.id.pay_view);
		payPb = (ProgressBar) findViewById(R.id.pay_pb);
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setVisibility(View.INVISIBLE);
	}
	
	private void setupUrl(){
		StringBuffer buffer = new StringBuffer();
		// Session values are appended unencoded; for a missing entry, StringBuffer.append(Object)
		// writes the text "null".
		buffer.append(URL).append("?mpid=").append(mpid).append("&memberid=").append(getAppSession().get("memberID"))
		.append("&nickname=").append(getAppSession().get("nickName")).append("&memberEncode=").append(getAppSession().get("memberEncode"))
		.append("&mobile=").append(getMobile()).append("&appkey=").append("YOUR_APP_KEY");
		url = buffer.toString();
	
	}
	
	private String getMobile(){
		String mobile = (String) getAppSession().get("mobile");
		// A blank session mobile falls back to CalrevexApp.getPhoneNum().
		if(StringUtils.isBlank(mobile)){
			mobile = CalrevexApp.getPhoneNum();
		}
		return mobile;
	}

	private void initViews() {
		title = getIntent().getStringExtra("title");
		// mpid must be read before setupUrl, because the URL embeds it.
		mpid = getIntent().getStringExtra("mpid");
		topTitle.setText(title);
		setupUrl();
		try {
			WebSettings webSettings = payview.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			payview.loadUrl(url);

			payview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// The bar is hidden once loading reaches 100 and is not shown again for later
					// pages.
					if (100 == newProgress) {
						payPb.setVisibility(View.GONE);
					}
				}
				@Override
				public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                    // Returning true tells the WebView that the app has handled the alert, so it
                    // shows no default dialog.
                    if (!isActivityFinish) {
                        AlertDialog.Builder b = new AlertDialog.Builder(SeatWapActivity.this);
                        b.setIcon(android.R.drawable.ic_dialog_info);
                        b.setTitle("提示");
                        b.setMessage(message);
                        b.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // release the page's script, which waits for the alert
                                result.confirm();
                                dialog.dismiss();
                            }
                        });
                        b.create().show();
                    }
					return true;
				}
			});            
			payview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Shows the waiting dialog while the order-creation URL is loading.
					if (StringUtils.isNotBlank(url) && url.contains(TRADENO_CREATE)){
						showWatingDialog();
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// For example, TRADENO_URL followed by "12345" gives the trade number "12345",
					// because the prefix length is cut off.
					if (url.contains(TRADENO_URL)) {
						// the trade number follows the order URL prefix
						OrderDetailTask task = new OrderDetailTask();
						task.execute(new String[]{url.substring(TRADENO_URL.length())});
					} else {
						// Every other link loads in this same WebView, so both branches return
						// true.
						view.loadUrl(url);
					}
					return true;
				}
			});
					
		} catch (Exception e) {
			// Any exception during WebView setup shows an invalid-link toast and closes the
			// screen.
			showToast("活动链接无效");
			finish();
		}
	}

	@Override
	protected void reDo(int requestCode) {
		// 65537 is the dialog code that onPostExecute uses when a fetch fails.
		if (65537 == requestCode) {
			payview.loadUrl(url);
		}
	}
	
    private void toDiscount() {
        Intent intent = new Intent(SeatWapActivity.this, DiscountActivity.class);
        intent.putExtra("order", mOrder);
        startActivity(intent);
        // Finishing removes the web page from the back stack after handing the order on.
        finish();
    }
    
    class OrderDetailTask extends MyAsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// execute was given a String array, so params is cast back to String[].
			return loadOrderDetail((String[]) params);
		}

		@Override
		protected void onPreExecute() {
			showWatingDialog();
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		protected Integer loadOrderDetail(String... params) {
			CommHttpClientUtil mHttpUtil = CommHttpClientUtil.getInstance();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("tradeNo", params[0]);
			paramMap.put("method", "com.calrevex.mobile.order.orderDetail");
			paramMap.put("memberEncode", (String) getAppSession().get("memberEncode"));
			// The map returned by ParserParamsAPI2 replaces the one built here.
			paramMap = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(paramMap);
			try {
				mHttpUtil.makeHTTPRequest(ApiUrls.ticketOrderDetailUrl, paramMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream inputStream, int urlGiven) {
								if (inputStream != null) {
									mOrder = (Order) ModelXmlParser.parseObject(Order.class,
											Order.getParserPropertyMap(), "ticketOrder", inputStream);
								}
							}
						}, 1);
				// mOrder is checked right after the request; if it is still null, this throws, so
				// both a null result and a real I/O failure return -2.
				if (mOrder == null) {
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
			saveTaskRecordEnd(taskRcd);
			dismissWaitingDialog();
			// -2 offers a retry through dialog 65537. 1 with a non-empty orderId moves on to
			// DiscountActivity; otherwise an order-failed toast is shown.
			if (result == -2) {
				showDialog(65537);
			} else {
				if (result == 1) {
					if (mOrder != null && StringUtils.isNotEmpty(mOrder.orderId)) {
						toDiscount();
					} else {
						showToast("获取订单失败");
					}
				}
				super.onPostExecute(result);
			}

		}

	}

}
