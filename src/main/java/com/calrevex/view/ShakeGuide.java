/*
 * Shows the guide_shake layout as a dialog sized to the activity's display and anchored at the
 * top-left corner. A tap on the layout, or a call to quit(), cancels the dialog and then stores
 * false under SHOW_SHAKE_GUIDE in the private "Calrevex" preferences. The back key cancels the
 * dialog without storing anything, so a later check of the flag still reads true.
 */
package com.calrevex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calrevex.unicom.R;

/**
 * Full-screen guide dialog whose dismissal is stored under SHOW_SHAKE_GUIDE in the "Calrevex"
 * preferences, so callers can skip showing it again.
 */
public class ShakeGuide extends Dialog {
	public static final String SHOW_SHAKE_GUIDE="SHOW_SHAKE_GUIDE";
	private Context context;
	private View content;
	
	public ShakeGuide(Activity context) {
		super(context, R.style.ReplayDialog);
		content=context.getLayoutInflater().inflate(R.layout.guide_shake, null);
		setContentView(content);
		setCancelable(true);
		this.context=context;
		
		// Width and height are the display's pixel size, read through the activity's window
		// manager.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = 0;
		lp.y = 0;
		lp.width = width;
		lp.height = height;
		lp.alpha = 1f;
		initViews();
	}
	
	private void initViews() {
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				rememberMyChoice();
			}
		});
	}
	
	private void rememberMyChoice() {
		SharedPreferences shared=context.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		// A missing key counts as true, so the first dismissal writes false and later dismissals
		// skip the write; commit() writes synchronously.
		if(shared.getBoolean(SHOW_SHAKE_GUIDE, true)) {
			SharedPreferences.Editor editor=shared.edit();
			editor.putBoolean(SHOW_SHAKE_GUIDE, false);
			editor.commit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				cancel();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void quit() {
		cancel();
		rememberMyChoice();
	}
}
