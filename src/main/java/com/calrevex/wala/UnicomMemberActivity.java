/*
 * Lets the user pick a membership package and start the SMS-based upgrade. onCreate sends users
 * who are not logged in to LoginActivity; otherwise it binds the views and fetches packages
 * through ApiClient.queryMemberCoupon. setCoupons adds one tappable row per package, tagged with
 * "id,receive" and with its selector icon, and tapping a row stores that string in mCouponID. The
 * upgrade button then asks whether to use this phone: yes sends an SMS carrying mCouponID on a
 * later tap, and no shows the two parts as manual instructions. The panels couponsv, tipll,
 * wailll, failll and successll are toggled to switch between the package list and the status
 * views.
 */
package com.calrevex.wala;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.UnicomCoupon;
import com.calrevex.xml.model.UnicomCouponFeed;

import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiTask;

/**
 * 升级联通会员
 */
public class UnicomMemberActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * This is read only by the sign_member handler to decide whether the two buttons need
	 * redrawing; next_btn does not consult it.
	 */
	private boolean unicomMember;
	private Button memberBtn;
	private Button noMemberBtn;
	private List<UnicomCoupon> coupons;
	private LinearLayout couponll;
	private View couponsv;
	/**
	 * mSelector and mCouponID change together: a row tap sets both and sign_nomember clears both,
	 * so a non-null mCouponID means a row is selected.
	 */
	private ImageView mSelector;
	private String mCouponID = null;
	private View successll;
	private TextView msgTip;
	private View failll;
	private View tipll;
	String title;
	private View wailll;
	/**
	 * Request code given to showDialog after a failed package fetch; reDo matches it to repeat
	 * getCoupon.
	 */
	private final int COUPON_TYPE = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_unicom_member);
		// When the user is not logged in, the login screen opens and this screen closes before any
		// views are bound.
		if (!Utils.isLogin()) {
			startActivityForResult(new Intent(mthis, LoginActivity.class),
					1);
			finish();
			return;
		}
		// When comperNum returns false, no views are bound and no packages are fetched.
		if (!Utils.comperNum(mthis, null, "")) {
			return;
		}
		findViews();
		initData();
		enableShakeListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the login screen; this screen reports 100001 and closes, whatever the login
		// outcome.
		if (requestCode == 1) {
			setResult(100001);
			finish();
		}
		// Request 11111 swaps the list for the tip and success panels, regardless of resultCode.
		if (requestCode == 11111) {
			couponsv.setVisibility(View.GONE);
			tipll.setVisibility(View.VISIBLE);
			wailll.setVisibility(View.GONE);
			successll.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews() {
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		findViewById(R.id.btn_next).setVisibility(View.GONE);
		((TextView) findViewById(R.id.top_title)).setText("升级会员");
		Button nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		nextBtn.setText("升级");
		couponsv = findViewById(R.id.couponsv);
		couponll = (LinearLayout) findViewById(R.id.couponll);
		tipll = findViewById(R.id.signtipll);
		wailll = findViewById(R.id.waitll);
		failll = findViewById(R.id.failll);
		successll = findViewById(R.id.successll);
		findViewById(R.id.reight_select).setVisibility(View.GONE);
		msgTip = (TextView) findViewById(R.id.message_tip);
		msgTip.setText(Html
				.fromHtml("您正在申请注册成为<FONT COLOR=\"#D74623\">联通沃•电影秀</FONT>包会员您的申请,需要通过您注册的联通手机的短信认证方能生效,请按照短信的提示回复确认您的订购.\n"));

		memberBtn = (Button) findViewById(R.id.sign_member);
		noMemberBtn = (Button) findViewById(R.id.sign_nomember);
		memberBtn.setOnClickListener(this);
		noMemberBtn.setOnClickListener(this);

		findViewById(R.id.sure_btn).setOnClickListener(this);
		findViewById(R.id.backtxt).setOnClickListener(this);

		// The member option starts highlighted.
		unicomMember = true;
		memberBtn.setBackgroundResource(R.drawable.itemon);
	}

	private void initData() {
		if (!Utils.isLogin()) {
			startActivityForResult(new Intent(mthis, LoginActivity.class),
					1);
			return;
		}
		getCoupon();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from the failure panel returns to the package list instead of closing the
			// screen.
			if (failll != null && failll.getVisibility() == View.VISIBLE) {
				wailll.setVisibility(View.GONE);
				failll.setVisibility(View.GONE);
				successll.setVisibility(View.GONE);
				tipll.setVisibility(View.GONE);
				couponsv.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.sure_btn:
			finish();
			break;
		case R.id.backtxt:
			failll.setVisibility(View.GONE);
			successll.setVisibility(View.GONE);
			wailll.setVisibility(View.GONE);
			tipll.setVisibility(View.GONE);
			couponsv.setVisibility(View.VISIBLE);
			break;
		case R.id.sign_nomember:
			// Choosing non-member also drops any selected package, so next_btn then stops at the
			// "choose a package" toast.
			unicomMember = false;
			memberBtn.setBackgroundResource(R.drawable.itemoff);
			noMemberBtn.setBackgroundResource(R.drawable.itemon);
			if (mSelector != null) {
				mSelector.setVisibility(View.INVISIBLE);
				mCouponID = null;
				mSelector = null;
			}
			break;
		case R.id.sign_member:
			if (!unicomMember) {
				unicomMember = true;
				memberBtn.setBackgroundResource(R.drawable.itemon);
				noMemberBtn.setBackgroundResource(R.drawable.itemoff);
			}
			break;
		case R.id.next_btn:
			if (mCouponID == null) {
				showToast("请选择会员套餐");
				break;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mthis);
			builder.setTitle("是否选择本机号码");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			String items[] = { "是", "否" };
			builder.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// which is the chosen item index: 0 for 是 (use this phone) and 1 for
							// 否.
							if (which == 0) {
								msgTip.setText(Html
										.fromHtml("您正在申请注册成为联通沃▪电影秀包月会员，您的申请需要通过您本机发送订购短息并根据回复的确认短信选择发送“Y”确认您的订购。我们为您编辑好了订购短信，您只需点击发送即可。并且在您收到短信确认订购后，您就完成了包月会员注册，并在您首次登陆时，我们会提示“您已成功注册成为联通沃▪电影秀包月会员！"));
								findViewById(R.id.succes_next_btn)
										.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
														if (mCouponID != null) {
															Utils.sendSMS(mthis,
																	mCouponID);
														}
														finish();
													}
												});

							} else {
								// mCouponID holds "id,receive" from setCoupons, so index 0 is the
								// text to send and index 1 is the number to send it to; for
								// example, "A1,10010" yields A1 and 10010.
								msgTip.setText(Html
										.fromHtml("您正在申请注册成为联通沃▪电影秀包月会员，您的申请需要通过您注册的联通手机发送："
												+ mCouponID.split(",")[0]
												+ "到"
												+ mCouponID.split(",")[1]
												+ "，并根据回复的确认短信选择发送“Y”确认您的订购。"
												+ "并且在您收到短信确认订购后，您就完成了包月会员注册，并在您首次登陆时，我们会提示“您已成功注册成为联通沃▪电影秀包月会员！。"));
								((TextView) findViewById(R.id.succes_next_btn))
										.setText("确定");
								((TextView) findViewById(R.id.succes_next_btn))
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(
													View v) {
												finish();
											}
										});
							}

							// Both choices hide the list and show the tip and waiting panels; any
							// SMS is sent only when succes_next_btn is tapped.
							findViewById(R.id.couponsv).setVisibility(
									View.GONE);
							tipll.setVisibility(View.VISIBLE);
							wailll.setVisibility(View.VISIBLE);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();

			break;
		case R.id.mainCoupon:
			// setCoupons stores the row's selector icon under R.id.selector and its "id,receive"
			// string as the plain tag.
			ImageView imgvw = (ImageView) view.getTag(R.id.selector);

			// Tapping the row that is already selected does nothing, so a tap never deselects a
			// row.
			if (imgvw != mSelector) {
				if (mSelector != null) {
					mSelector.setVisibility(View.INVISIBLE);
					mCouponID = null;
				}
				mCouponID = (String) view.getTag();
				mSelector = imgvw;
				mSelector.setVisibility(View.VISIBLE);
			}

			break;
		}

	}

	@Override
	protected void reDo(int from) {
		switch (from) {
		case COUPON_TYPE:
			getCoupon();
			break;
		}
	}

	private void setCoupons() {
		// With no packages, no rows are added and couponll stays empty.
		if (coupons == null || coupons.size() == 0) {
			return;
		}
		LayoutInflater mInflater = LayoutInflater.from(this);

		for (int i = 0; i < coupons.size(); i++) {
			UnicomCoupon coupon = coupons.get(i);
			View convertView = mInflater
					.inflate(R.layout.sign_unicom_coupon, null);

			View mainCoupon = convertView.findViewById(R.id.mainCoupon);

			// The backgrounds give the list rounded ends: a single row gets the standalone shape,
			// and otherwise rows get the first, last or middle shape.
			if (coupons.size() == 1) {
				mainCoupon.setBackgroundResource(R.drawable.more_item_xml);
			} else {
				if (i == 0) {
					mainCoupon.setBackgroundResource(R.drawable.more_top_xml);
				} else if (i == coupons.size() - 1) {
					mainCoupon
							.setBackgroundResource(R.drawable.more_bottom_xml);
				} else {
					mainCoupon
							.setBackgroundResource(R.drawable.more_middle_xml);
				}
			}

			ImageView mSelector = (ImageView) convertView
					.findViewById(R.id.selector);

			TextView tvContent = (TextView) convertView
					.findViewById(R.id.content);
			tvContent.setText(coupon.content);
			tvContent.setVisibility(View.VISIBLE);

			TextView tvDisContent = (TextView) convertView
					.findViewById(R.id.discontent);
			tvDisContent.setText(coupon.discontent);
			tvDisContent.setVisibility(View.VISIBLE);

			// Without a remark, the discount text moves to discontent_2, so discontent and
			// discontent_2 never show together.
			if (StringUtils.isNotBlank(coupon.remark)) {
				TextView tvRemark = (TextView) convertView
						.findViewById(R.id.remark);
				tvRemark.setText(coupon.remark);
				tvRemark.setVisibility(View.VISIBLE);
			} else {
				tvDisContent.setVisibility(View.GONE);
				TextView discontent2 = (TextView) convertView
						.findViewById(R.id.discontent_2);
				discontent2.setText(tvDisContent.getText());
				discontent2.setVisibility(View.VISIBLE);

			}

			mainCoupon.setOnClickListener(this);

			mainCoupon.setTag(coupon.id + "," + coupon.receive);
			mainCoupon.setTag(R.id.selector, mSelector);

			couponll.addView(convertView);
		}
	}

	/**
	 * 获取会员套餐
	 */
	private void getCoupon() {
		ApiTask.TaskListener listener = new ApiTask.TaskListener() {
			@Override
			public void onError(String error) {
				// Errors and network failures both open a retry dialog tagged with COUPON_TYPE.
				showDialog(COUPON_TYPE, "提示", error + ",再次请求");
			}

			@Override
			public void onStart() {
				showWatingDialog("获取套餐...");
			}

			@Override
			public void onFinish() {
				dismissWaitingDialog();
			}

			@Override
			public void onSuccess(Feed result) {
				// Only an UnicomCouponFeed is used; any other result leaves the list unchanged.
				if (result != null && result instanceof UnicomCouponFeed) {
					coupons = ((UnicomCouponFeed) result).coupons;
					title = ((UnicomCouponFeed) result).getTitile();
					if(title!= null &&!"".equals(title))
					{
						((TextView)findViewById(R.id.title)).setText(title);						
					}
					setCoupons();
				}
			}

			@Override
			public void onFailure() {
				showDialog(COUPON_TYPE, "提示",
						getString(getNetWorkFailedStrID()) + ",再次请求");
			}
		};
		ApiClient.queryMemberCoupon(listener);
	}

	/**
	 * 开通联通会员
	 */
	private void goToMember() {
		// onStart shows the waiting panel over the list and onFinish hides it; success or failure
		// then reveals successll or failll.
		ApiTask.TaskListener lsitener = new ApiTask.TaskListener() {
			@Override
			public void onError(String error) {
				failll.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart() {
				couponsv.setVisibility(View.GONE);
				tipll.setVisibility(View.VISIBLE);
				wailll.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				wailll.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Feed result) {
				if (result != null && result instanceof StatisticFeed) {
				}
				successll.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure() {
				failll.setVisibility(View.VISIBLE);
			}
		};
		ApiClient.updateMemberType(lsitener, mCouponID);
	}
}
