/*
 * Popup dialog placed near a screen position given by the caller. It chooses margins and vertical
 * offsets from the screen-size flags in Constant, then opens below the point if it lies in the top
 * quarter of the screen and above it otherwise. The dialog registers itself as its own show,
 * cancel and dismiss listener, and the back key cancels it.
 */
package com.calrevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calrevex.unicom.R;
import com.calrevex.util.Constant;

public class ReplyDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	
	private final String tag = ReplyDialog.class.getSimpleName();
	private Activity context;
	private int leftMargin = 0;
	private int rightMargin = 0;
	
	/**
	 * pos[1] is read as a screen y coordinate; pos[0] is not used.
	 */
	public ReplyDialog(Activity context,float []pos,View view){
		super(context,R.style.ReplayDialog);
		this.setContentView(view);
		this.setCanceledOnTouchOutside(true);
		this.setOnShowListener(this);
		this.setOnCancelListener(this);
		this.setOnDismissListener(this);
		this.context = context;
		// 得到当前屏幕的像素尺寸
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// 设置窗口的背景图
		int leighttopdelta = 50;
		int leightbottomdelta = 100;
		
		// The first matching size tier wins. Tiers that don't set a delta keep the defaults of 50
		// (top) and 100 (bottom).
		if (Constant.isXXLarge){
			leftMargin = 200;
			rightMargin = 30;
			leighttopdelta = 70;
			leightbottomdelta = 120;
		}else if (Constant.isXLarge){
			leftMargin = 140;
			rightMargin = 30;
			leighttopdelta = 60;
		}else if (Constant.largeScreen){
			leftMargin = 100;
			rightMargin = 20;
			leightbottomdelta = 75 + 5;
		}else{
			leftMargin = 65;
			rightMargin = 12;
			leightbottomdelta = 45 + 5;
			leighttopdelta = 30;
		}
		float y;
		// Default tier with an 800-pixel screen height: the quarter line is 200. pos[1]=150 gives
		// y=150+30=180 with the up background. pos[1]=500 gives y=500-50=450 with the down
		// background.
		if (pos[1] < height/4){
			//弹出 下
			y = pos[1] + leighttopdelta;
			view.setBackgroundResource(R.drawable.reply_up_dialog_bg);
		}else{
			//弹出 上
			y = pos[1] - leightbottomdelta;
			view.setBackgroundResource(R.drawable.reply_down_dialog_bg);
		}
		//设置窗口的大小和透明度
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The LEFT|TOP gravity makes lp.x and lp.y offsets from the top-left corner of the screen.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = leftMargin;
		lp.y = (int) y;
		// On a 480-pixel-wide screen in the default tier, the width is 480-65-12=403.
		lp.width = width - leftMargin - rightMargin;
		lp.alpha = 1.0f; // 透明度
	}

	/**
	 * These three callbacks are registered in the constructor but have no effect.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After cancelling, the key is still passed to the base class.
			cancel();
		}
		return super.onKeyDown(keyCode, event);
	}
}
