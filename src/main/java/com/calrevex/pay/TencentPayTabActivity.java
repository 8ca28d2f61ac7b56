/*
 * Hosts two tabs in one TabHost, credit cards and debit cards. Each tab embeds its own child
 * activity through a LocalActivityManager and gets the trade number and that card type's bank
 * list. The trade number and bank-type feed extras are both required, and the screen closes at
 * once without them. The host forwards resume and pause to the embedded activities. It also swaps
 * tab backgrounds so that the selected tab always uses the first drawable.
 */
package com.calrevex.pay;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.TencentPayBankTypeFeed;

/**
 * 腾讯钱包快捷支付选择快捷支付的种类
 * 
 */
public class TencentPayTabActivity extends BaseActivity {
	
	private Handler handler;
	private Intent intent;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private TabHost.TabSpec tabSpec;
	private LocalActivityManager lam;

	private TextView titleTxt;

	private Button backBtn;
	private Button nextBtn;
	
	private Button tabWidget_Btn;
	private String tradeNo;

	/**
	 * Extra keys shared with the child activities, which read TRADENO and PAY_BANKS back out of
	 * their intents.
	 */
	public final static String PAY_BANK_TYPE = "pay_bank_type";
	public final static String PAY_BANKS = "pay_banks";
	public final static String TRADENO = "TRADENO";
	
	private TencentPayBankTypeFeed panBankTypeFeed;
	/**
	 * Kept so setupTabHost can hand the saved state to the LocalActivityManager.
	 */
	private Bundle savedInstanceState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_ticket);
		
		this.savedInstanceState = savedInstanceState;
		tradeNo = getIntent().getStringExtra(TencentPayTabActivity.TRADENO);
		panBankTypeFeed= (TencentPayBankTypeFeed) getIntent().getSerializableExtra(TencentPayTabActivity.PAY_BANK_TYPE);
		
		// Finishing inside onCreate skips onResume and onPause, so lam never being created on this
		// path is not reached there.
		if(tradeNo==null||panBankTypeFeed==null){
			finish();
			return;
		}
		
		initViews();

		initData();
	}

	private void initData() {
		handler = new Handler();

	}

	private void initViews() {
		titleTxt = (TextView) findViewById(R.id.top_title);
		titleTxt.setText("选择银行");
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.GONE);
		nextBtn = (Button) findViewById(R.id.btn_next);
		nextBtn.setVisibility(View.GONE);

		tabHost = (TabHost) findViewById(R.id.tabHost);
		setupTabHost();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Embedded tab activities get lifecycle calls only through the manager, so each host
		// transition must be forwarded.
		lam.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		lam.dispatchPause(true);
	}

	private void setupTabHost() {
		// Single mode keeps only one embedded activity active at a time.
		lam = new LocalActivityManager(this, true);
		lam.dispatchCreate(savedInstanceState);
		// setup with the manager is needed before adding tabs whose content is an Intent.
		tabHost.setup(lam);

		tabWidget = tabHost.getTabWidget();

		// A fresh indicator is inflated per tab. tabWidget_Btn and intent are overwritten, so
		// after setup they refer to the second tab.
		tabWidget_Btn = (Button) getLayoutInflater()
				.inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("信用卡");
		// The starting backgrounds are set by hand, the selected look on tab 0 and the other look
		// on tab 1. The change listener is attached only after setCurrentTab(0).
		tabWidget_Btn.setBackgroundResource(R.drawable.account_tab_bg1);
		intent = new Intent().setClass(this, TencentPayCreditActivity.class);
		intent.putExtra(TencentPayTabActivity.TRADENO, tradeNo);
		intent.putExtra(TencentPayTabActivity.PAY_BANKS, panBankTypeFeed.getCreditBanks());
		tabSpec = tabHost.newTabSpec("my_credit")
				.setIndicator(tabWidget_Btn).setContent(intent);
		tabHost.addTab(tabSpec);

		tabWidget_Btn = (Button) getLayoutInflater()
				.inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("储蓄卡");
		tabWidget_Btn.setBackgroundResource(R.drawable.account_tab_bg2);
		intent = new Intent().setClass(this, TencentPayBankActivity.class);
		intent.putExtra(TencentPayTabActivity.TRADENO, tradeNo);
		intent.putExtra(TencentPayTabActivity.PAY_BANKS, panBankTypeFeed.getDebitBanks());
		tabSpec = tabHost.newTabSpec("my_bank")
				.setIndicator(tabWidget_Btn).setContent(intent);
		tabHost.addTab(tabSpec);

		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// Switching to tab 1 gives child 1 account_tab_bg1 and child 0 account_tab_bg2.
				int count = tabWidget.getChildCount();
				for (int i = 0; i < count; i++) {
					if (i == tabHost.getCurrentTab()) {
						tabWidget.getChildAt(i).setBackgroundResource(
								R.drawable.account_tab_bg1);
					} else {
						tabWidget.getChildAt(i).setBackgroundResource(
								R.drawable.account_tab_bg2);
					}
				}
			}
		});
	}
}
