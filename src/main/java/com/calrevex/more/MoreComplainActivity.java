/*
 * Collects a complaint or suggestion with a contact email, validates it, and posts it to a remote
 * API on a background task. onCreate caches the session account name. findViews then wires the
 * inputs and schedules the keyboard, and initViews prefills the email, installs the submit handler
 * and fills a device-info label. Submitting runs SendComplainTask, whose submitComplain builds the
 * request and stores the parsed reply in the shared feed field, and onPostExecute reads that field
 * again to show the server's error text. Results are coded 1 for success, -1 for a server-reported
 * error, and -2 for no parsed reply or an I/O failure.
 */
package com.calrevex.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiUrls;
import unnamed.ModelXmlParser;

public class MoreComplainActivity extends BaseActivity {

	private Context context;
	
	private TextView topTitle;
	private Button backBtn ;
	private Button nextBtn ;
	
	private EditText complainContentET;
	private EditText emailET;
	private TextView tvDeviceInfo;
	private String username;
	private static String strInfo = "";
	private ProgressDialog progressDialog ;
	private Feed feed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_send_complain);
		context = this;
		// May be null or blank when no account is stored, and initViews prefills the email field
		// only when it is not blank.
		username = ((String)CalrevexApp.session.get("user_account"));
		
		findViews();
		initViews();
	}
	
	private void findViews() {

		backBtn = (Button)findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button)findViewById(R.id.btn_next);
		
		complainContentET = (EditText) findViewById(R.id.more_complain_content);
		// Toggle the soft keyboard shortly after the screen opens
		new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) complainContentET
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
		
		findViewById(R.id.more_complain_email);
		emailET = (EditText) findViewById(R.id.more_complain_email);
		tvDeviceInfo = (TextView) findViewById(R.id.tvComplainVersion);

	}

	private void initViews() {
		
		if(StringUtils.isNotBlank(username)){
			emailET.setText(username);
		}
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_advise);
		nextBtn.setText("提交");
		nextBtn.setTextColor(Color.WHITE);
		// Checks run in order: blank content, then blank email, then email format. Only when all
		// pass does the task start, with params in the order email, content, phone type, which is
		// the order submitComplain reads by index.
		nextBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String complainContent = complainContentET.getText().toString();
				if(StringUtils.isBlank(complainContent)){
					new AlertDialog.Builder(MoreComplainActivity.this).setTitle(R.string.exit_title)  
					.setMessage(getString(R.string.more_complain_content))  
					.setPositiveButton(R.string.confirm,  
				       new DialogInterface.OnClickListener(){  
						public void onClick(DialogInterface dialog, int whichButton){  
		                	dialog.dismiss();
				   }  
				  }).show();	
				}else{
					String email = emailET.getText().toString();
					if(StringUtils.isBlank(email)){
						new AlertDialog.Builder(MoreComplainActivity.this).setTitle(R.string.exit_title)  
						.setMessage(getString(R.string.more_complain_requied_email))  
						.setPositiveButton(R.string.confirm,  
				           new DialogInterface.OnClickListener(){  
							public void onClick(DialogInterface dialog, int whichButton){  
			                	dialog.dismiss();
					   }  
					  }).show();	
					}else{
						if (StringUtils.checkEmail(email)) {
							String phonetype = "android";
							new SendComplainTask().execute(new String[]{email,complainContent,phonetype});
						}else{
							new AlertDialog.Builder(MoreComplainActivity.this).setTitle(R.string.exit_title)  
							.setMessage(getString(R.string.more_complain_emailformat_error))  
							.setPositiveButton(R.string.confirm,  
					           new DialogInterface.OnClickListener(){  
								public void onClick(DialogInterface dialog, int whichButton){  
				                	dialog.dismiss();
						   }  
						  }).show();	
						// Only the format failure clears the email field, and the complaint text
						// is kept.
						emailET.setText("");
						}
					}
				}
			}
		});
		
		PackageManager pm = context.getPackageManager();
		// Reassigned before appending so repeated runs do not stack suffixes onto the static
		// field. For example, versionName 2.1, release 4.4 and product generic give the app name
		// followed by "v2.1/Android v4.4 generic". An empty part is skipped together with its
		// prefix.
		strInfo = getResources().getString(R.string.app_name);
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			String strVer = pi.versionName;
			String model = Build.PRODUCT;
			String strOSVer = Build.VERSION.RELEASE;
			if(StringUtils.isNotEmpty(strVer)){
				strInfo += "v" + strVer + "/";
			}
			if(StringUtils.isNotEmpty(strOSVer)){
				strInfo += "Android v" + strOSVer;
			}
			if(StringUtils.isNotEmpty(model)){
				strInfo += " " + model;
			}
		} catch (Exception e) {
			// A failed package lookup leaves strInfo as the app name alone, since every append
			// comes after getPackageInfo.
			Utils.Log(TAG,e.toString());
		}
		
		tvDeviceInfo.setText(strInfo);
	}
	
	class SendComplainTask extends MyAsyncTask{

		@Override
		protected Integer doInBackground(Object... arg0) {
			return submitComplain((String[])arg0);
		}
		
		@Override
		protected void onPreExecute() {
			
			// The start and end records bracket the task under the activity tag and this class
			// name, and onPostExecute closes the record with the same taskRcd.
			saveTaskRecordStart(taskRcd, TAG+"->"+this.getClass().getSimpleName());
			progressDialog = ProgressDialog.show(MoreComplainActivity.this, getString(R.string.send_wala_title),getString(R.string.send_wala_message));  
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			saveTaskRecordEnd(taskRcd);
			progressDialog.dismiss();
			progressDialog = null;
			// A -2 result shows dialog id -3 and returns without calling super.onPostExecute; the
			// other results reach that call.
			if (result == -2) {
				showDialog(-3);
			} else {
				if (result == 1) {
					new AlertDialog.Builder(MoreComplainActivity.this).setTitle(R.string.exit_title)  
					  .setMessage(R.string.more_complain_send_success)  
					  .setPositiveButton(R.string.confirm,  
					       new DialogInterface.OnClickListener(){  

							public void onClick(DialogInterface dialog, int whichButton){  
							  	dialog.dismiss();
							    MoreComplainActivity.this.finish();
							   }  
					  }).show();	
						// The fields are cleared while the success dialog is still showing, and
						// pressing its button then closes the activity.
						complainContentET.setText("");
						emailET.setText("");
				
				} else if (result == -1) {
					// For -1, feed.error holds the server's message, which submitComplain has
					// already checked is not blank.
					new AlertDialog.Builder(MoreComplainActivity.this).setTitle(R.string.exit_title)  
					  .setMessage(feed.error)  
					  .setPositiveButton(R.string.confirm,  
					       new DialogInterface.OnClickListener(){  
							public void onClick(DialogInterface dialog, int whichButton){  
							   	dialog.dismiss();
							   }  
					  }).show();	
				}
				
				super.onPostExecute(result);
			}
		}

		protected Integer submitComplain(String... params){
			Map<String,String> maps = new HashMap<String,String>();
			// The fixed key, plus encryptCode (the MD5 of the key followed by the secret), goes
			// with every request; appVersion is read from the session.
			maps.put("key", "YOUR_APP_KEY");
			maps.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			maps.put("version", "1.0");
			maps.put("appVersion",  (String)CalrevexApp.session.get("version"));
			maps.put("tag", "cinema");
			maps.put("apptype", "cinema");
			
			maps.put("email", params[0]);
			maps.put("body", params[1]);
			maps.put("phonetype", params[2]);
			
			maps.put("method", "com.calrevex.mobile.app.addComplain");
			try {
				String model = Build.PRODUCT;
				String strOSVer = Build.VERSION.RELEASE;
				maps.put("mobileType", model);
				maps.put("osVersion", strOSVer);

			} catch (Exception e) {
			}
			
			// ParserParamsAPI2 turns the raw parameter map into the map that is sent, and the cast
			// requires it to return a HashMap.
			Map<String,String> requestMap = (HashMap<String,String>)CommHttpClientUtil.ParserParamsAPI2(maps);

			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addComplainUrl, requestMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
					public void onResponseReceived(InputStream in, int code) {
						if (in != null) {
							// A null stream leaves feed unchanged; only a non-null stream is
							// parsed, with "data" as the element name.
							feed = (Feed) ModelXmlParser.parseObject(Feed.class,Feed.getParserPropertyMap(), "data", in);
						}
					}
				}, 1);
				// Checked once makeHTTPRequest returns: no parsed feed gives -2, a non-blank error
				// gives -1, and anything else falls through to 1.
				if(feed == null){
					return -2;
				}
				if(StringUtils.isNotBlank(feed.error)){
					return -1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
	}

}
