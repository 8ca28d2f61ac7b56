/*
 * Shows a bottom-anchored, full-width confirmation dialog for clearing cached data. Confirming
 * runs ClearCacheTask, which calls clearCache on the ImageLoader instance and clearCinemas and
 * clearMovies on the local stores off the UI thread. It then shows a toast, calls the optional
 * ClearHandler and closes the dialog. The constructor picks the dialog height once from the
 * Constant screen-size flags, checked from largest down.
 */
package com.calrevex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.calrevex.unicom.R;
import com.calrevex.util.Constant;

import unnamed.ImageLoader;
import unnamed.LocalCinemaStore;
import unnamed.LocalMovieStore;

public class ClearCacheView extends Dialog implements android.view.View.OnClickListener{
	
	private Button confirmBt;
	private Button canceBt;
	private Context context;
	private ClearHandler clearHandler;
	/**
	 * Only a starting value, since every branch in the constructor assigns it. A screen with none
	 * of the size flags set gets 200.
	 */
	private int height = 400;
	public ClearCacheView(Context context, int theme) {
		super(context,theme);
		this.context = context;
		if(Constant.isXXLarge){
			height = 800;
		}else if(Constant.isXLarge){
			height = 600;
		}else if(Constant.largeScreen){
			height = 400;
		}else{
			height = 200;
		}
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.more_clear_cache, null);
        
        confirmBt = (Button)layout.findViewById(R.id.more_clear_cache_ok);
        canceBt = (Button)layout.findViewById(R.id.more_clear_cache_cancel);
        confirmBt.setOnClickListener(this);
        canceBt.setOnClickListener(this);
        
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        Window w = getWindow(); 
		WindowManager.LayoutParams lp = w.getAttributes();
        // Gravity plus FILL_PARENT width pins the window across the bottom edge, so only the
        // height depends on the size flags.
        w.setGravity(Gravity.BOTTOM | Gravity.LEFT); 
		lp.width = ViewGroup.LayoutParams.FILL_PARENT; 
		lp.height= height; 
		lp.alpha = 1.0f;
		w.setAttributes(lp);
	}

	/**
	 * Optional. If it is never set, the task still clears the caches and closes the dialog, just
	 * without a callback.
	 */
	public void setClearHandler(ClearHandler clearHandler) {
		this.clearHandler = clearHandler;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_clear_cache_ok:
			// A new task is built on each tap because an AsyncTask instance can only be executed
			// once. Two taps on OK start two separate clears.
			new ClearCacheTask().execute();
			break;
		case R.id.more_clear_cache_cancel:
			cancel();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			cancel();
		}
		// On Back the dialog has already been cancelled here, and super still receives the event.
		return super.onKeyDown(keyCode, event);
	}
	
	public interface ClearHandler{
		void clearAfter();
	}
	
	class ClearCacheTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Toast.makeText(context, "清理完成", Toast.LENGTH_SHORT).show();
			if(clearHandler != null){
				// onPostExecute runs on the UI thread after doInBackground returns, so the handler
				// may touch views. The dialog is cancelled only after the callback returns.
				clearHandler.clearAfter();
			}
			ClearCacheView.this.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(context, "正在清理缓存", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on a worker thread, between the toast from onPreExecute and the one from
			// onPostExecute.
			ImageLoader.getInstance(context).clearCache();
			LocalCinemaStore.getInstance(context).clearCinemas();
			LocalMovieStore.getInstance(context).clearMovies();
			return 1;
		}
		
	}
	
	
	/**
	 * Integer division truncates and only one unit is kept. 1536 gives "1K", and 5000000 / 1048576
	 * = 4 gives "4M". Anything below 1024, negatives included, gets "B".
	 */
	public static String formetFileSize(long fileS){//转换文件大小  
		String fileSizeString = ""; 
		if(fileS < 1024){
			fileSizeString = fileS + "B";
		}else if(fileS < 1024 * 1024){
			fileSizeString = fileS/1024 + "K";
		}else if(fileS < 1024 * 1024 * 1024){
			fileSizeString = fileS/(1024 * 1024) + "M";
		}else {
			fileSizeString = fileS/(1024 * 1024 * 1024) + "G";
		}
		return fileSizeString;  
    } 

}
