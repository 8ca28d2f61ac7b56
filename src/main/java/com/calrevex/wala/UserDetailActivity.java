/*
 * Shows another member's profile and comment list, and lets the logged-in user follow or unfollow
 * that member. onCreate wires the views, then initData reads the nickname, member id and logo from
 * the launching Intent and starts loadMemberInfo. Its success callback stores member and calls
 * setMemberInfo, which builds the comment adapter and requests the first page; after that, the
 * list view's load-history callback fetches further pages. The follow button either sends the user
 * to login or runs one of the two AsyncTask classes, which share mProgressDialog and sfeed with
 * the activity and update member.isTreasure and the button label on success.
 */
package com.calrevex.wala;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.view.MyListView;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.CommentFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Member;
import com.calrevex.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.CommentListAdapter;
import unnamed.FeedParser;
import unnamed.ImageLoader;

public class UserDetailActivity extends BaseActivity{
	
	private String nickname;
	private String memberid;
	private String logo;
	private TextView nameText;
	private TextView sexText;
	private Button careBtn;
	private MyListView commListView;
	private CommentListAdapter walaAdpter;
	/**
	 * Offset of the next comment page, recomputed from the adapter's item count before each paged
	 * load.
	 */
	private int fromIndex=0;
	/**
	 * Page size; a reply shorter than this is taken to mean the server has no more comments.
	 */
	private final int maxNum=10;
	/**
	 * Backing list handed to the adapter when setMemberInfo creates it.
	 */
	private List<Comment> commList=new ArrayList<Comment>();
	/**
	 * Shared by the member-info load and both collection tasks; the tasks set it to null when they
	 * finish, so showLoadingDialog then builds a new dialog.
	 */
	private ProgressDialog mProgressDialog;
	private Button backBtn;
	private ImageView logoImg;
	private Button nextBtn;
	/**
	 * Written by the collection tasks' response listener on the background thread and read later
	 * in their onPostExecute.
	 */
	private StatisticFeed  sfeed;
	/**
	 * Stays null until loadMemberInfo succeeds; an isTreasure value of "1" marks the member as
	 * already followed.
	 */
	private Member member;
	private ImageLoader imageLoader;
	/**
	 * Makes the first successful page clear the adapter before adding rows; later pages append.
	 */
	private boolean isFirstLoad=true;
	private TextView topTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		findViews();
		initViews();
		initData();
		enableShakeListener();
	}
	
	private void findViews(){
		careBtn=(Button)findViewById(R.id.careBtn);
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn=(Button)findViewById(R.id.btn_next);
		nextBtn.setVisibility(View.GONE);
		logoImg=(ImageView)findViewById(R.id.user_detail_logo);
		nameText=(TextView)findViewById(R.id.user_detail_nickname);
		sexText=(TextView)findViewById(R.id.user_detail_sex);
		commListView=(MyListView)findViewById(R.id.user_detail_wala_listview);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View complete_layout = inflater.inflate(R.layout.wala_no_result, null);
		View retry_layout = inflater.inflate(R.layout.wala_retry, null);
		View loading_layout = inflater.inflate(R.layout.wala_loading, null);

		// The list view shows these three layouts as its loading, retry and no-more footers.
		commListView.setLoadingView(loading_layout);
		commListView.setRetryView(retry_layout);
		commListView.setNoMoreView(complete_layout);
	}
	
	private void initViews(){
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.top_title_info);
		nextBtn.setBackgroundResource(R.drawable.care_icon);
		careBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// A user_state of 1 in the app session means logged in; any other value, including
				// none, opens LoginActivity with request code 20, which onActivityResult checks.
				Integer state = (Integer) getAppSession().get("user_state");
				if(state == null || state != 1){
					Intent intent = new Intent(UserDetailActivity.this,LoginActivity.class);
					startActivityForResult(intent, 20);
				}else if(member != null){
					// member is set only by loadMemberInfo's success callback, so a click before
					// it arrives is ignored.
					if(StringUtils.isNotBlank(member.isTreasure) &&("1").equals(member.isTreasure)){
						new CancelCollectionTask().execute(memberid);
					}else{
						new AddCollectionTask().execute(memberid);
					}
				}
			}
		});
		
		commListView.setOnLoadHistoryListener(new MyListView.OnLoadHistoryListener() {
			public void onLoad() {
				// With 20 rows loaded, the next request starts at 20; with 15 rows or 0 rows,
				// nothing is fetched.
				fromIndex = walaAdpter.getCount();
				// load the next page only when the previous one was full
				if (fromIndex != 0 && fromIndex % maxNum == 0) {
					loadUserWalaTask(memberid, fromIndex, maxNum);
				}
			}
		});
	}
	
	private void initData(){
		
		Intent intent=getIntent();
		// These extras may be absent; setMemberInfo later fills the name and logo from the server
		// when they are null or empty.
		nickname=intent.getStringExtra("nickname");
		memberid=intent.getStringExtra("memberid");
		logo=intent.getStringExtra("logo");	
	
		if(nickname!=null){
			nameText.setText(nickname);
			topTitle.setText(nickname);
		}
		
		if(logo != null){
		    logoImg.setTag(logo);
		    imageLoader.displayScaled(logo, this, logoImg,6);
		}
		
		if(StringUtils.isNotBlank(memberid)){
			String userId=(String)getAppSession().get("memberID");
			// The follow button is hidden when the viewed member is the logged-in user.
			if(memberid.equals(userId)){
				careBtn.setVisibility(View.GONE);
			}
			loadMemberInfo(memberid); 
		}
					
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After login returns, this only hides the follow button if the user logged in as this
		// same member; the follow action is not retried, so the user must tap again.
		if(requestCode==20){
			Integer state = (Integer) getAppSession().get("user_state");
			if(state == null || state != 1){
			}else{
				String userId=(String)getAppSession().get("memberID");
				if(memberid.equals(userId)){
					careBtn.setVisibility(View.GONE);
				}
			}
		}
	}
	
	
	private void setMemberInfo(Member member){
		if(nickname==null||("").equals(nickname)){
		  nameText.setText(member.nickName);
		  topTitle.setText(member.nickName);

		}
		if(logo==null||("").equals(logo)){
		  logoImg.setTag(member.headpic);
		  imageLoader.displayScaled(member.headpic, this, logoImg,6);
		}

		// Appends sex and city, separated by a space, to whatever text the view already holds.
		sexText.append(member.sex+" "+member.cityname);
		// The label follows the current follow state; the click handler reads the same isTreasure
		// value to choose which task to run.
		if(StringUtils.isNotBlank(member.isTreasure)&&("1").equals(member.isTreasure)){
			careBtn.setText("取消关注");
		}else{
			careBtn.setText("关注");
		}
		
		// The adapter is created only here, after member info arrives, and the paging callback
		// reads its count.
		walaAdpter = new CommentListAdapter(commList, this);
		commListView.setAdapter(walaAdpter);
		commListView.onShowLoading();
		// First page: fromIndex is still 0 at this point.
		loadUserWalaTask(memberid, fromIndex, maxNum);
	}

    private void loadUserWalaTask(String memid,int from,int size) {
    	ApiClient.queryMemberComments(new ApiTask.TaskListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(Feed feed) {
		        CommentFeed commFeed=(CommentFeed)feed;
		        List<Comment> commentList=commFeed.commentList;
		        // A null or short page marks the end; with size 10, a reply of 7 comments removes
		        // the footers.
		        if(commentList==null||(commentList.size()<size)){
		        	commListView.removeAllFooter();	       	
		        }
				if(isFirstLoad){
					walaAdpter.clearComments();
					isFirstLoad=false;
				}
		        if (null != commentList) {
					walaAdpter.addComments(commentList);
					walaAdpter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onStart() {				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onError(String msg) {
				Toast.makeText(UserDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				// Replaces the loading footer with the retry footer.
				commListView.onShowRetry();
			}

			@Override
			public void onFailure() {
				Toast.makeText(UserDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				commListView.onShowRetry();
			}
		}, memid, from, size, null);
	}

    /**
     * Fetches the viewed member's profile and passes the logged-in user's memberEncode from the
     * session; a progress dialog stays up from onStart to onFinish.
     */
    private void loadMemberInfo(String memid) {           	
		ApiClient.queryOtherMemberInfo(new ApiTask.TaskListener() {			
			@Override
			public void onSuccess(Feed feed) {
				member=(Member)feed;		
		        setMemberInfo(member);
			}	
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			@Override
			public void onFinish() {
				closeLoadingDialog();				
			}			
			@Override
			public void onError(String msg) {
				// A profile error ends the screen: the OK button and the back key both cancel the
				// dialog and finish the activity.
				AlertDialog dialog = new AlertDialog.Builder(UserDetailActivity.this).setTitle("提示")
		                .setMessage(msg)
		                .setPositiveButton("确定",
		                        new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog,
		                                    int which) {
		                                dialog.cancel();
		                                finish();
		                            }
		                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

		                    @Override
		                    public boolean onKey(DialogInterface dialog, int keyCode,
		                            KeyEvent event) {
		                        if (keyCode == KeyEvent.KEYCODE_BACK) {
		                            dialog.cancel();
		                            finish();
		                        }
		                        // Returns true for every key, so while the dialog is open, only
		                        // back does anything.
		                        return true;
		                    }
		                }).create();
		        dialog.show();
			}

			@Override
			public void onFailure() {
				showDialog(65537);
			}
		}, memid, (String)getAppSession().get("memberEncode"));    	    
    }
    
	
    /**
     * Reuses the existing dialog when there is one; after a collection task has cleared the field,
     * a new dialog is created.
     */
    private void showLoadingDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = ProgressDialog.show(this,getString(R.string.load_title), getString(R.string.load_message));
		} else {
			mProgressDialog.show();
		}
	}
	
	private void closeLoadingDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Removes the member from the user's followed list: onPreExecute opens a progress dialog,
	 * doInBackground runs requestCancel, and onPostExecute passes its 1 or -2 to handleResult.
	 */
	class CancelCollectionTask extends AsyncTask<String,Void,Integer>{
        
		@Override
		protected Integer doInBackground(String... params) {			
			return requestCancel(params);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Overwrites the shared mProgressDialog reference, so handleResult dismisses this
			// dialog.
			mProgressDialog = ProgressDialog.show(UserDetailActivity.this, 
					getString(R.string.del_collection_title), 
					getString(R.string.del_collection_message));
			super.onPreExecute();
		}

		protected Integer requestCancel(String...params){
			
			// Builds the request from the session credentials, the target member id as relatedid,
			// tag "member" and the method name, then passes the map through
			// CommHttpClientUtil.ParserParamsAPI2 before sending.
			HashMap<String, String> hashPar=new HashMap<String, String>();
			String memberEncode=(String) getAppSession().get("memberEncode");
			hashPar.put("memberEncode", memberEncode);
			hashPar.put("relatedid", params[0]);
			hashPar.put("tag", "member");
			hashPar.put("key", "YOUR_APP_KEY");
			hashPar.put("encryptCode",StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));			
			hashPar.put("version", "1.0");
			hashPar.put("appVersion",(String) getAppSession().get("version"));
			hashPar.put("method", "com.calrevex.mobile.member.cancelCollection");
			
			hashPar=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(hashPar);
			try{
				// The listener parses the response body into sfeed; a null stream leaves sfeed
				// unchanged.
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.collectDelUrl, hashPar ,null, new CommHttpClientUtil.OnResponseReceivedListener() {			
				@Override
				public void onResponseReceived(InputStream inputStream, int statusCode) {
					if (null != inputStream) {
						FeedParser parser = new FeedParser();
						sfeed = (StatisticFeed)parser.parseFeed(4, inputStream);
					} 				
				}
			}, 1);
			// A missing parse result joins the IOException path, so both cases yield -2.
			if (null == sfeed) {
				throw new IOException();
			}
	 	   } catch (IOException e) {
	 			e.printStackTrace();
	 			return -2;
       }
		// A result of 1 only means a feed was parsed; handleResult decides whether the server
		// accepted the request.
		return 1;
		}

		protected void handleResult(Integer result){
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// A result of -2 is only logged. Otherwise, a non-blank sfeed.code counts as a server
			// error and its error text is shown; with no code, the follow state changes only if
			// the statistic result is "success".
			if(result == -2){
				Utils.Log(TAG, "del Collection failure");				
			}else if (StringUtils.isNotBlank(sfeed.code)){
				Utils.Log(TAG, "del Collection failure! " + "error:"+ sfeed.code +","+sfeed.error);
				showToast(sfeed.error);
			}else{
			    Utils.Log(TAG,"del Collection success" + sfeed.getStatistic().result);
			    if("success".equals(sfeed.getStatistic().result)){
			    	// Keeps member.isTreasure in step, so the next click runs AddCollectionTask.
			    	member.isTreasure="0";
			    	careBtn.setText("关注");
			    }
			}			
		}
	}
	
	
	
	/**
	 * Same flow as CancelCollectionTask but for following: same parameters, with the addCollection
	 * method and URL, and on success it sets isTreasure to "1".
	 */
	class AddCollectionTask extends AsyncTask<String,Void,Integer>{
		
		@Override
		protected Integer doInBackground(String... params) {			
			return requestAdd(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {	
			mProgressDialog = ProgressDialog.show(UserDetailActivity.this, 
					getString(R.string.add_collection_title), 
					getString(R.string.add_collection_message));
			super.onPreExecute();
		}

		protected Integer requestAdd(String...params){
			HashMap<String, String> hashPar=new HashMap<String, String>();
			String memberEncode=(String) getAppSession().get("memberEncode");
			hashPar.put("memberEncode", memberEncode);
			hashPar.put("relatedid", params[0]);
			hashPar.put("tag", "member");
			hashPar.put("key", "YOUR_APP_KEY");
			hashPar.put("encryptCode",StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));			
			hashPar.put("version", "1.0");
			hashPar.put("appVersion",(String) getAppSession().get("version"));
			hashPar.put("method", "com.calrevex.mobile.member.addCollection");
			
			hashPar=(HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(hashPar);
			try{
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.addCollectionUrl, hashPar ,null, new CommHttpClientUtil.OnResponseReceivedListener() {			
				@Override
				public void onResponseReceived(InputStream inputStream, int statusCode) {
					if (null != inputStream) {
						FeedParser parser = new FeedParser();
						sfeed = (StatisticFeed)parser.parseFeed(4, inputStream);
					} 				
				}
			}, 1);
			if (null == sfeed) {
				throw new IOException();
			}
	 	   } catch (IOException e) {
	 			e.printStackTrace();
	 			return -2;
       }
		return 1;
		}

		protected void handleResult(Integer result){
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if(result == -2){
				Utils.Log(TAG, "Add Collection failure");				
			}else if (StringUtils.isNotBlank(sfeed.code)){
				Utils.Log(TAG, "Add Collection failure! " + "error:"+ sfeed.code +","+sfeed.error);
				showToast(sfeed.error);
			}else{
			    Utils.Log(TAG,"Add Collection success" + sfeed.getStatistic().result);
			    if("success".equals(sfeed.getStatistic().result)){
			    	// The next click will now run CancelCollectionTask.
			    	member.isTreasure="1";
			    	careBtn.setText("取消关注");
			    }
			}			
		}
	}
}
