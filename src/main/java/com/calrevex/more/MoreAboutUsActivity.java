/*
 * Shows the "About us" screen. It builds the intro text from the layout text and two string
 * resources, appends the installed version name, and routes row taps through one shared
 * ClickHandler that switches on the view id. The phone row opens the dialer with the displayed
 * number, the two address rows open their displayed text as a URI, the terms row opens
 * MoreAboutServiceActivity, and tapping the version shows a toast with the push id from the app
 * object.
 */
package com.calrevex.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;

/**
 * 手机端的“更多”菜单中的“关于我们”界面
 */
public class MoreAboutUsActivity extends BaseActivity {
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;

	private TextView aboutCalrevex;
	
	private TextView versionTxt;
	
	private RelativeLayout qgTelRl;
	private TextView qgTel;
	private RelativeLayout internetRl;
	private TextView internet;
	private RelativeLayout wapRl;
	private TextView wap;
	private RelativeLayout serviceRl;
	private ClickHandler mOnClick;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_us);
		findViews();
		initViews();
	}
	/**
	 * 视图变量初始化
	 */
	private void findViews() {
		// One handler instance serves every clickable row. It must exist before the
		// setOnClickListener calls below.
		mOnClick = new ClickHandler();
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		aboutCalrevex = (TextView) findViewById(R.id.aboutCalrevex);
		
		versionTxt = (TextView) findViewById(R.id.versionTxt);
		versionTxt.setOnClickListener(mOnClick);
		
		qgTelRl = (RelativeLayout) findViewById(R.id.qgTelRl);
		qgTelRl.setOnClickListener(mOnClick);
		internetRl = (RelativeLayout) findViewById(R.id.internetRl);
		internetRl.setOnClickListener(mOnClick);
		wapRl = (RelativeLayout) findViewById(R.id.wapRl);
		wapRl.setOnClickListener(mOnClick);
		serviceRl = (RelativeLayout) findViewById(R.id.aboutService);
		serviceRl.setOnClickListener(mOnClick);
		
		qgTel = (TextView) findViewById(R.id.qgTel);
		internet = (TextView) findViewById(R.id.internet);
		wap = (TextView) findViewById(R.id.wap);
	}

	/**
	 * 视图变量赋值
	 */
	private void initViews() {
		// Each Html.fromHtml("<br/>") produces a line break, and string concatenation flattens
		// everything into plain text. The layout's own text comes first, followed by two resource
		// paragraphs, each preceded by a tab.
		aboutCalrevex.setText(Html.fromHtml("<br/>") + "\t" + aboutCalrevex.getText() + Html.fromHtml("<br/>")
				+ Html.fromHtml("<br/>") + "\t" + getString(R.string.more_account_us_content4)
				+ Html.fromHtml("<br/>") + Html.fromHtml("<br/>")
				+ "\t" + getString(R.string.more_account_us_content5) + Html.fromHtml("<br/>"));

		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_about_gw);
		nextBtn.setVisibility(View.INVISIBLE);
		
		//获取版本号信息
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			// The version is read for this app's own package and appended to the label's existing
			// text. If the lookup fails, the error is only logged and the label stays unchanged.
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			String versionNum = pi.versionName;
			versionTxt.setText(versionTxt.getText() + versionNum);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	class ClickHandler implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Cases that return handle their own action; the others build an intent that is
			// launched after the switch.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.versionTxt:
				Toast.makeText(getApplicationContext(), "DID:"+app.getPushId(), Toast.LENGTH_SHORT).show();
				return;
			case R.id.qgTelRl:
				String tel = qgTel.getText().toString();
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				break;
			case R.id.internetRl:
				String internetAddress = internet.getText().toString();
				// The displayed text is used as the URI, so it needs a scheme for a viewer to be
				// found.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(internetAddress));
				break;
			case R.id.wapRl:
				String wapAddress = wap.getText().toString();
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wapAddress));
				break;
			case R.id.aboutService:
				openService();
				return;
			default:
				break;
			}
			startActivity(intent);
		}
		
		/**
		 * Opens the same terms screen that the About menu also opens.
		 */
		void openService() {
			Intent intent = new Intent(MoreAboutUsActivity.this, MoreAboutServiceActivity.class);
			startActivity(intent);
		}
	}
}
