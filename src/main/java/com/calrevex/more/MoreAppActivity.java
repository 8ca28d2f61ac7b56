/*
 * Lists other apps in a ListView and opens the tapped entry's URL with an ACTION_VIEW intent.
 * onCreate reuses a feed cached in CalrevexApp.session under "moreApp" when one exists; otherwise
 * LoadAppListTask requests the list in the background, parses the response into appInfoFeed, and
 * on the UI thread copies its entries into appList, caches the feed and refreshes the adapter.
 * AppListAdapter reads appList directly, so each addition to the list is followed by
 * notifyDataSetChanged. When no feed is obtained, an error dialog is shown instead.
 */
package com.calrevex.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.AppInfo;
import com.calrevex.xml.model.AppInfoFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.FeedParser;
import unnamed.ImageLoader2;

public class MoreAppActivity extends BaseActivity {
    public static final String TAG = MoreAppActivity.class.getSimpleName();
    /**
     * Written by the response listener during requestAppList and read in onPostExecute. The local
     * variable of the same name in onCreate shadows it.
     */
    AppInfoFeed appInfoFeed;

    private ArrayList<AppInfo> appList ;
    private ListView lvAppList;
    private LayoutInflater inflater;
    private ImageLoader2 imageLoader;
    private AppListAdapter appAdapter;
    private Button backBtn, nextBtn;
    private TextView topTitle;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.more_app_activity);
	imageLoader = new ImageLoader2(app);
	
	findViews();
	initViews();
	
	// A cached feed fills the list without any network request.
	AppInfoFeed appInfoFeed = (AppInfoFeed)CalrevexApp.session.get("moreApp");
	if(appInfoFeed != null ){
	    initMoreApp(appInfoFeed);
	}else{
	    // The empty array only satisfies execute; requestAppList ignores its arguments.
	    new LoadAppListTask().execute(new String[0]);
	}
    }

    private void findViews() {
	inflater = getLayoutInflater();
	lvAppList = (ListView) findViewById(R.id.lvAppList);
	lvAppList.setSelector(android.R.color.transparent);
	backBtn = (Button) findViewById(R.id.btn_back);
	topTitle = (TextView) findViewById(R.id.top_title);
	nextBtn = (Button) findViewById(R.id.btn_next);
    }
    
    private void initViews() {
	backBtn.setVisibility(View.INVISIBLE);
	topTitle.setText(R.string.more_moreappingewara);
	nextBtn.setVisibility(View.INVISIBLE);
		
	// appList must exist before the adapter is attached, because getCount reads its size.
	appList = new ArrayList<AppInfo>();
	appAdapter = new AppListAdapter();
	lvAppList.setAdapter(appAdapter);
	lvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Utils.Log("", "clicked");
		// arg3 is the row id, and getItemId returns the position, so it indexes appList directly.
		// Any exception from parsing the URL or starting the intent is caught and ignored, which
		// leaves the list on screen.
		String uri = appList.get((int) arg3).getAppURL();
		doUmengCustomEvent("MOVIE_MORE_APP", appList.get((int) arg3).getAppName());
		try {
		    Uri u = Uri.parse(uri);
		    Intent i = new Intent(Intent.ACTION_VIEW, u);
		    startActivity(i);
		} catch (Exception e) {

		}
	    }
	});
    }
	
    /**
     * Appends the cached entries to appList. A null or empty list leaves both appList and the
     * adapter untouched.
     */
    private void initMoreApp(AppInfoFeed appFeed){
	if (appFeed.getAppInfoList() != null) {
	    int count = appFeed.getAppInfoList().size();
	    if (count > 0) {
		for (int i = 0; i < count; i++) {
		    final AppInfo app = appFeed.getAppInfo(i);
		    appList.add(app);
		}
		appAdapter.notifyDataSetChanged();
	    }
	}
    }
    
    /**
     * A null feed is never cached; onPostExecute calls this only when the feed has at least one
     * entry.
     */
    private void saveMoreApp(AppInfoFeed appFeed) {
	if (appFeed != null) {
	    CalrevexApp.session.put("moreApp", appFeed);
	}
    }
    
class LoadAppListTask extends MyAsyncTask{
    private ProgressDialog progressDialog;
    @Override
    protected Object doInBackground(Object... arg0) {
	return requestAppList((String[]) arg0);
    }
    
    @Override
    protected void onPreExecute() {
	// The record name is e.g. "MoreAppActivity->LoadAppListTask", and it is closed by
	// saveTaskRecordEnd in onPostExecute.
	saveTaskRecordStart(taskRcd, TAG + "->" + this.getClass().getSimpleName());
	super.onPreExecute();
	//如果没有数据，显示加载圈
	if(appList == null || appList.size() == 0){
	    progressDialog = new ProgressDialog(MoreAppActivity.this);
	    progressDialog.setMessage("数据加载中");
	    progressDialog.show();
	    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
		    }
		    return false;
		}
	    });
	}
    }
    /**
     * Returns 1 when a feed was parsed and -2 otherwise. The null check right after
     * makeHTTPRequest relies on the listener having already assigned appInfoFeed by the time the
     * call returns; a missing feed is turned into an IOException so both failure paths end in -2.
     */
    protected Integer requestAppList(String... args) {
	Map<String, String> params = new HashMap<String, String>();
	params.put("key", "unicom_womovie_android");
	params.put("apptype", "cinema");
	params.put("osType", "ANDROID");
    params.put("version", "1.0");
	params.put("appVersion",(String)CalrevexApp.session.get("version")); // 客户端版本参数
	params.put("method", "com.calrevex.mobile.app.otherAppList");
	HashMap<String, String> trustParams = (HashMap<String, String>) CommHttpClientUtil
		.ParserParamsAPI2(params);
	try {
	    CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.otherAppListUrl, trustParams, null,
		    new CommHttpClientUtil.OnResponseReceivedListener() {
			@Override
			public void onResponseReceived(InputStream paramInputStream, int paramInt) {
			    if(paramInputStream!=null){
				FeedParser parser = new FeedParser();
				appInfoFeed =  (AppInfoFeed) parser.parseFeed(34, paramInputStream);
			    }
			    
			}
		    }, 1);
	    if (appInfoFeed == null) {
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
	super.onPostExecute(result);
	if(progressDialog != null){
	    progressDialog.dismiss();
	}
	// The feed is cached only if it has entries, but the adapter is refreshed whenever result is
	// 1.
	if (result == 1) {

	    if (appInfoFeed.getAppInfoList() != null) {
	    int count = appInfoFeed.getAppInfoList().size();
	    if (count > 0) {
		for (int i = 0; i < count; i++) {
		    final AppInfo app = appInfoFeed.getAppInfo(i);
		    appList.add(app);
		}
		saveMoreApp(appInfoFeed);
	    }
	}
	appAdapter.notifyDataSetChanged();
	}else if (result == -2) {
	    showErrorDialog(MoreAppActivity.this, getResources().getString(R.string.error_get_data));
	}
	
    }
}
    /**
     * getItemId returns the position itself, and getView inflates a fresh row on every call
     * instead of reusing convertView, setting its name, description and icon bitmap from appList.
     */
    class AppListAdapter extends BaseAdapter {
	@Override
	public int getCount() {          
	    return appList.size();
	}
	@Override
	public Object getItem(int position) {
	    return appList.get(position);
	}
	@Override
	public long getItemId(int id) {
	    return id;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
	    View view = inflater.inflate(R.layout.app_list_item, null);
	    ImageView iconPic = (ImageView) view.findViewById(R.id.imgAppIcon);
	    TextView appName = (TextView) view.findViewById(R.id.tvAppName);
	    TextView appInfo = (TextView) view.findViewById(R.id.tvAppInfo);
	    appName.setText(appList.get(position).getAppName());
	    appInfo.setText(appList.get(position).getAppdesc());
	    iconPic.setImageBitmap(imageLoader.loadBitmap(appList.get(position).getAppIcon()));
	    return view;
	}
    }
}
