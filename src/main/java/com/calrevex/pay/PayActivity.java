/*
 * Shows a payment page in a WebView, built from the first Pay entry of the PayFeed passed in the
 * Intent, and lets the user confirm that payment is done. initViews builds the request URL and a
 * "name=value&..." parameter string, then either posts or loads it depending on the feed's request
 * method. A progress dialog stays up until the page reports 100% progress. Tapping the finish
 * button or the failure text starts QueryOrderTask, which fetches the order detail by trade number
 * in the background into mOrder. Its result either opens OrderSuccessActivity or swaps the WebView
 * for the failure layout.
 */
package com.calrevex.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.Pay;
import com.calrevex.xml.model.PayFeed;
import com.calrevex.xml.model.PayParam;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.ModelXmlParser;

/**
 * 支付界面
 * 
 */
public class PayActivity extends BaseActivity implements OnClickListener {
	
	private static final String PAY_STATUS_SUCCESS = "success";//（成功）
	private static final String PAY_STATUS_REFUND = "refund";//（退款中）
	private static final String PAY_STATUS_NEW = "new";//（新订单）
	private static final String PAY_STATUS_PAID = "paid";//（已付款）
	private Button backBtn;
	private Button nextBtn;
	private TextView topTitle;
	private WebView payview;
	private String payMethodName;
	/**
	 * Counts navigations inside the WebView: it rises on each overridden link load and falls on
	 * each back step, and onCreate resets it to 0.
	 */
	private int pageDeep = 0;
	private ProgressBar payPb;
	private ProgressDialog proDialog;
	private View faileLayout;
	private TextView refluseView;
	/**
	 * order is taken from app.order and supplies the trade number. mOrder is assigned by the HTTP
	 * response listener during the background query and read afterwards in handleQueryResult.
	 */
	private Order order;
	private Order mOrder; // 查询得到的订单详情
	private String hasDiscount; // 是否有现金支付使用红包
	private String payPrice; // 实付金额
    public static final int AUTHORIZE_REQUEST_CODE = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_view);
		payMethodName = this.getIntent().getStringExtra("payName");
		findViews();
		initViews();
		pageDeep = 0;
		enableShakeListener();
	}

	/**
	 * 查找布局中的View
	 */
	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		nextBtn = (Button) findViewById(R.id.btn_next);
		topTitle = (TextView) findViewById(R.id.top_title);

		payview = (WebView) findViewById(R.id.pay_view);
		payPb = (ProgressBar) findViewById(R.id.pay_pb);
		// 失败页面显示
		faileLayout = findViewById(R.id.pay_view_faile_layout);
		refluseView = (TextView) findViewById(R.id.pay_view_faile_refluse);
	}

	/**
	 * 初始化布局view
	 */
	private void initViews() {
		if(payMethodName != null){
			topTitle.setText(Html.fromHtml(payMethodName));
		}else{
			topTitle.setText(R.string.top_title_pay);
		}
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setText("完成支付");
		nextBtn.setOnClickListener(this);
		payPb.setVisibility(View.GONE);

		String tip = getString(R.string.refluse_order_status);
		SpannableString ss = new SpannableString(tip);
		// Colour and underline cover characters 3 to 6 of the tip (the end index 7 is exclusive),
		// so the resource text must be at least 7 characters long or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new UnderlineSpan(), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		refluseView.setText(ss);
		refluseView.setOnClickListener(this);

		hasDiscount = getIntent().getStringExtra("hasDiscount");
		
        payPrice = getIntent().getStringExtra("payPrice");
        order = app.order;
		// Every link followed inside the page loads in this same WebView rather than in another
		// app, and is counted in pageDeep.
		payview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				pageDeep++;
				return true;
			}
		});
		WebSettings webSettings = payview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// With LOAD_NO_CACHE, every page load goes to the network instead of a stored copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		StringBuffer sb = new StringBuffer();
        StringBuffer paramSb = new StringBuffer();
        //获取参数对象
        PayFeed payFeed = (PayFeed) getIntent().getSerializableExtra("payFeed");
        // Only index 0 of the pay list is used; an empty list throws here.
        sb.append(((Pay) payFeed.getPayList().get(0)).getPayUrl());//请求API
        // Joins the parameters in order with "&", without encoding. For example, (a,1),(b,2) gives
        // "a=1&b=2".
        for (int i = 0; i < ((Pay) payFeed.getPayList().get(0)).getPayParams().size(); i++) {
            if (i == 0) {
                paramSb.append(((PayParam) ((Pay) payFeed.getPayList().get(0)).getPayParams().get(i)).getParamName());
                paramSb.append("=");
                paramSb.append(((PayParam) ((Pay) payFeed.getPayList().get(0)).getPayParams().get(i)).getParamValue());
            } else {

                paramSb.append("&");
                paramSb.append(((PayParam) ((Pay) payFeed.getPayList().get(0)).getPayParams().get(i)).getParamName());
                paramSb.append("=");
                paramSb.append(((PayParam) ((Pay) payFeed.getPayList().get(0)).getPayParams().get(i)).getParamValue());
            }
        }
        String urlStr = sb.toString();
        boolean isBOCPay = urlStr.contains("https://ebspay.boc.cn");//用于处理中行api参数解析问题
        String paramStr = paramSb.toString();
        if (payFeed.requestMethod.equalsIgnoreCase("post")) {
            // For the host checked above, the body is rebuilt with each name and value URL-encoded
            // separately. Every other host gets paramStr's bytes as they are.
            if (isBOCPay) {

                String[] entries = paramStr.split("&");
                String data = "";
                for (int k = 0; k < entries.length; ++k) {
                    String[] ret = entries[k].split("=", 2);
                    // Each entry is split on its first "=" and both halves are URL-encoded
                    // separately, so an entry with no "=" has no ret[1] and throws; a value
                    // containing "=" is kept whole.
                    data += URLEncoder.encode(ret[0]) + "=" + URLEncoder.encode(ret[1]) + "&";
                }
                // Drops the "&" added after the last pair, so "a%3D=1&b=2&" becomes "a%3D=1&b=2".
                data = data.substring(0, data.length() - 1);
                payview.postUrl(urlStr, data.getBytes());
            } else {
                payview.postUrl(urlStr, paramStr.getBytes());
            }
        } else {
            // For a non-post method, the parameters go after "?" only when they are non-blank, so
            // an empty parameter list loads the bare URL.
            String info = urlStr;
            if (!(StringUtils.isBlank(paramStr))) {
                info += "?" + paramStr;
            }
            payview.loadUrl(info);
        }
        Utils.Log("payUrl",sb.toString());
		// On reaching 100 this closes both the bar and the dialog. Setting proDialog to null stops
		// a later 100 from dismissing it again.
		payview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				Utils.Log(TAG, "new Progress = " + progress);
				if (100 == progress) {
					payPb.setVisibility(View.GONE);
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
				}
			}
		});
		// 自定义对话框
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("数据加载中");
		proDialog.show();
		// 返回键关闭对话框
		proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				// Returning false lets the dialog's own key handling run after the dismiss.
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history, keeping pageDeep in step, and finishes the activity only
		// when there is no history left. Returning true consumes every key, not just back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (payview.canGoBack()) {
				payview.goBack(); // goBack()表示返回WebView的上一页面
				pageDeep--;
			} else {
				finish(); // 结束退出程序
			}
		}
		return true; // 返回true
	}
	
	private void updateStatus(String status){
		// "success" and "paid" both count as completed. Any other status, including "new",
		// "refund" and null, hides the page and shows the failure layout with its retry text.
		if(PAY_STATUS_SUCCESS.equals(status) || PAY_STATUS_PAID.equals(status)){
			Intent intent = new Intent(PayActivity.this, OrderSuccessActivity.class);
			intent.putExtra("payPrice", payPrice);
			PayActivity.this.startActivity(intent);
		}else{
			faileLayout.setVisibility(View.VISIBLE);
			payview.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both views fall through to the same order query. Without an order or a trade number, the
		// screen simply closes.
		case R.id.btn_next:
		case R.id.pay_view_faile_refluse:
			//点击完成支付
			if (order!=null&&StringUtils.isNotBlank(order.tradeNo)) {
				QueryOrderTask q = new QueryOrderTask();
				q.execute(order.tradeNo);
			}else{
				finish();
			}
		    break;
		default:
			break;
		}
		
	}
	
	class QueryOrderTask extends AsyncTask<String, Integer, Integer>{
		/**
		 * Chooses the XML element name used to parse the response. It is set to false for goods
		 * orders before the request is made.
		 */
		private boolean isTicketOrder = true;
		//查询订单的网络连接错误
		private static final int HTTP_ERROR = -2;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWatingDialog();
		}

		@Override
		protected Integer doInBackground(String... tradeNo) {
			return queryOrder(tradeNo);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleQueryResult(result);
		}

		/**
		 * 处理网络连接返回结果
		 * @param result
		 */
		protected void handleQueryResult(Integer result) {
			dismissWaitingDialog();
			if(result == HTTP_ERROR){
				return;
			}
			// A result of 1 means mOrder was set. A parsed order with an empty orderId closes the
			// screen instead of updating the status.
			if(result == 1){
				if(mOrder == null || StringUtils.isEmpty(mOrder.orderId)){
					finish();
				}else{
					updateStatus(mOrder.status);
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * 查询订单详情
		 * @param tradeNo
		 * @return
		 */
		protected Integer queryOrder(String... tradeNo) {
			// The request carries the trade number, a fixed qrybank flag, the API method name and
			// the session's memberEncode. ParserParamsAPI2 then rewrites the map before it is
			// sent.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("tradeNo", tradeNo[0]);
			params.put("qrybank", "1");
	        params.put("method", "com.calrevex.mobile.order.orderDetail");
	        params.put("memberEncode", (String) getAppSession().get("memberEncode"));
	        // This reads the outer order, which onClick has already checked is non-null before
	        // starting the task.
	        if(PayActivity.this.order.isGoodsOrder || "goods".equals(PayActivity.this.order.orderType)){
	        	isTicketOrder = false;
	        }
	        
	        params = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(params);
			try {
				// The listener parses the stream into mOrder only when a stream arrives. If mOrder
				// is still null after the call, the code below treats that as an IOException,
				// giving HTTP_ERROR.
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.ticketOrderDetailUrl,
						params, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream inputStream, int code) {
								if (inputStream != null) {
									mOrder = (Order) ModelXmlParser.parseObject(Order.class,
											Order.getParserPropertyMap(), isTicketOrder?"ticketOrder":"goodsOrder", inputStream);
								}
							}
						}, 1);
				if(mOrder == null){
					throw new IOException();
				}
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
				return HTTP_ERROR;
			}
		}
	};

}
