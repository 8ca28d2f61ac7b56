/*
 * Builds and shows a share dialog with four target rows (sina, qq, wx, sms), where a constructor
 * flag can hide each row, and reports taps through one callback. showShareDialog inflates the
 * layout, routes every icon and the cancel button to this object's onClick, sizes the window with
 * setParams and shows it. onClick maps the tapped view id to one of the SHARE_ codes and hands it
 * to the listener stored by setClickedListener. closeShareDialog and isShowing read the same
 * dialog field, which stays null until the first show.
 */
package com.calrevex.wala;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.calrevex.unicom.R;

/**
 * 分享功能模块
 */
public class ShareModule implements View.OnClickListener {
	/**
	 * These are the codes passed to OnWhichClicked; onClick sets the same numbers as literals, and
	 * the cancel button or any unmatched id yields -1.
	 */
	public static final int SHARE_NULL = -1;
	public static final int SHARE_SINA = 1;
	public static final int SHARE_QQ = 2;
	public static final int SHARE_WX = 3;
	public static final int SHARE_SMS = 4;
	private ImageView shareWX, shareQQ, shareSINA, shareSMS;
	private Button cancel;
	private View qqLL, sinaLL, wxLL, smsLL;
	private Dialog dialog;
	private OnWhichClicked clickedListener;
	private boolean showWX = false, showQQ = false, showSINA = false,
			showSMS = false;

	/**
	 * The argument order is sina, qq, wx, sms, which differs from the field order; a false flag
	 * hides that row each time the dialog is built.
	 */
	public ShareModule(boolean sina, boolean qq, boolean wx, boolean sms) {
		showWX = wx;
		showQQ = qq;
		showSINA = sina;
		showSMS = sms;
	}

	/**
	 * 调出分享对话框
	 */
	public void showShareDialog(final Activity acitvity,
			final OnWhichClicked listener) {
		// A dialog already on screen is left alone, so a second call while it is visible neither
		// rebuilds it nor replaces the listener.
		if (null == dialog || !dialog.isShowing()) {
			setClickedListener(listener);
			LayoutInflater layoutInflater = acitvity.getLayoutInflater();
			View convertView = layoutInflater.inflate(
					R.layout.sharing_dialog, null);
			shareQQ = (ImageView) convertView.findViewById(R.id.share_qq);
			shareWX = (ImageView) convertView.findViewById(R.id.share_wx);
			shareSINA = (ImageView) convertView.findViewById(R.id.share_sina);
			shareSMS = (ImageView) convertView.findViewById(R.id.share_sms);
			cancel = (Button) convertView.findViewById(R.id.share_cancel);
			sinaLL = convertView.findViewById(R.id.share_sina_ll);
			qqLL = convertView.findViewById(R.id.share_qq_ll);
			wxLL = convertView.findViewById(R.id.share_wx_ll);
			smsLL = convertView.findViewById(R.id.share_sms_ll);
			shareWX.setOnClickListener(this);
			shareQQ.setOnClickListener(this);
			shareSINA.setOnClickListener(this);
			shareSMS.setOnClickListener(this);
			cancel.setOnClickListener(this);

			if (!showQQ) {
				qqLL.setVisibility(View.GONE);
			}
			if (!showWX) {
				wxLL.setVisibility(View.GONE);
			}
			if (!showSINA) {
				sinaLL.setVisibility(View.GONE);
			}
			if (!showSMS) {
				smsLL.setVisibility(View.GONE);
			}

			// The view fields and the dialog are rebuilt on every call that passes the guard, so
			// they always refer to the latest inflated layout.
			dialog = new Dialog(acitvity, R.style.MyDialogStyleBottom);
			dialog.setContentView(convertView);
			WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
			// The size is written into the window's attributes object before show().
			setParams(acitvity, wl);
			dialog.show();
		}
	}

	/**
	 * Width is the full screen width, and height is the screen height minus the top of the
	 * activity's visible frame; for example, 1920 px tall with the frame top at 75 gives 1845.
	 */
	private void setParams(Activity acitvity,
			ViewGroup.LayoutParams wl) {
		DisplayMetrics metrics = new DisplayMetrics();
		acitvity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 获取状态栏高度
		Rect rectgle = new Rect();
		Window window = acitvity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int StatusBarHeight = rectgle.top;

		wl.height = metrics.heightPixels - StatusBarHeight;
		wl.width = metrics.widthPixels;
	}

	public void closeShareDialog() {
		if (null != dialog && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	public boolean isShowing() {
		return (null != dialog && dialog.isShowing());
	}

	public interface OnWhichClicked {
		public void onWhichClicked(int index);
	}

	@Override
	public void onClick(View view) {
		// Cancel has no case, so it reports -1 (SHARE_NULL); the dialog is not closed here, which
		// is left to the listener or closeShareDialog.
		int is = -1;
		switch (view.getId()) {
		case R.id.share_sina:
			is = 1;
			break;
		case R.id.share_qq:
			is = 2;
			break;
		case R.id.share_wx:
			is = 3;
			break;
		case R.id.share_sms:
			is = 4;
			break;
		default:
			break;
		}
		clickedListener.onWhichClicked(is);
	}

	public void setClickedListener(OnWhichClicked listener) {
		this.clickedListener = listener;
	}
}
