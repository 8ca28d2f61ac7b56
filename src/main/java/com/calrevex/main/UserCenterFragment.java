/*
 * Runs the user-centre screen: avatar, nickname, mobile number, favourite movie and cinema counts,
 * and entry points to orders, sync, account, member offers, red packages, super tickets and friend
 * invites. onCreate restores the last saved Member from shared preferences and registers a
 * broadcast receiver. onResume, the login and logout callbacks and that receiver all run
 * refreshAccountState, which either fetches member info from the server or shows local counts. A
 * successful fetch stores the member, then starts InviteActInfoTask and, for super-ticket app
 * sources, CheckDrawStatusTask. A new avatar comes from the camera or gallery through
 * onActivityResult into avatarHex, which UploadAvatarTask sends before refetching member info.
 */
package com.calrevex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseUserActivity;
import com.calrevex.more.MoreOrderActivity;
import com.calrevex.more.SyncSettingActivity;
import com.calrevex.unicom.R;
import com.calrevex.usercenter.BindingMobileActivity;
import com.calrevex.usercenter.GetRedPackageActivity;
import com.calrevex.usercenter.InviteFriendsAct;
import com.calrevex.usercenter.SysMsgListActivity;
import com.calrevex.usercenter.UsercenterMyaccount;
import com.calrevex.util.BitmapUtils;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.wala.LoginActivity;
import com.calrevex.wala.UnicomMemberActivity;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.IsInviteActAble;
import com.calrevex.xml.model.Member;
import com.calrevex.xml.model.StatisticFeed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.AutoLogin;
import unnamed.FeedParser;
import unnamed.ImageLoader2;
import unnamed.LocalCinemaStore;
import unnamed.LocalMovieStore;
import unnamed.ModelXmlParser;
import unnamed.UserCenterClickListener;

/**
 * 个人中心
 */
public class UserCenterFragment extends BaseUserActivity implements OnClickListener {
	public static final String TAG=UserCenterFragment.class.getSimpleName();
	private Button backButton;
	private TextView titleText;
	private Button actionButton;
	RelativeLayout orderLayout;
	RelativeLayout syncLayout;
	RelativeLayout unicomLayout;
	RelativeLayout myAccountLayout;
	private View cinemaHitView;
	private View movieHitView;
	private View inviteFriendsView;
	private View redPackageButton;
	private View superTicketButton;

	private Member member;
	private String memberId;
	private TextView cinemaCountView;
	private TextView movieCountView;
	/**
	 * Hex text of the bytes BitmapUtils.Bitmap2Bytes returns for the chosen avatar, set by
	 * saveAvatarBitmap; while it is null or empty, uploadAvatar starts no upload.
	 */
	private String avatarHex;
	/**
	 * When refreshAccountState finds the user logged out with this flag set, it clears the flag
	 * first and then starts one AutoLogin attempt, so each setting gives at most one try.
	 */
	public static boolean refreshAfterLogin = false;
	private ProgressDialog progressDialog;
	private ImageLoader2 avatarLoader;
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView mobileView;
	private View userInfoLayout;
	public Bitmap pickedBitmap;
	private ImageView avatarPreview;
	/**
	 * Written by the upload response listener and read right after makeHTTPRequest returns, on the
	 * same background thread.
	 */
	private Feed uploadResult;
	/**
	 * Shared by CheckDrawStatusTask and JoinDrawTask: each sets it in its response listener and
	 * reads it again in onPostExecute, so it holds whichever response was parsed last.
	 */
	private StatisticFeed statisticFeed;

	private BroadcastReceiver accountReceiver;
	private TextView ticketText;
	private TextView ticketDescription;
	private ImageView ticketArrow;
	/**
	 * Starts true; updateTicketState(1) sets it false, after which claimSuperTicket ignores taps.
	 */
	boolean ticketAvailable = true;
	/**
	 * Lets code holding only a reference to this activity show one of its dialogs; the id picks
	 * the branch reDo runs for it.
	 */
	public static void showFragmentDialog(final UserCenterFragment context,
			final int id, final String title, final String message) {
		context.showDialog(id, title, message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calrevex_usercenter);
		// Must exist before loadSavedMember below, which already calls avatarLoader.display.
		avatarLoader = new ImageLoader2(app);
		findViews();

		setListeners();
		// Fills the screen from the cached member before onResume's network fetch; with nothing
		// saved, the empty string "" is what gets parsed.
		loadSavedMember();
		
		accountReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The action is compared ignoring case, so senders must use the same spelling as
				// the filter entries below.
				if (action.equalsIgnoreCase("refresh_acctount")) {
					refreshAccountState();
				} else if (action.equalsIgnoreCase("change_account")) {
					if(isLogin()){
						logout();
					}
				}
			}
		};
		IntentFilter fileter = new IntentFilter();
		fileter.addAction("change_account");
		fileter.addAction("refresh_acctount");
		// Stays registered for the activity's lifetime and is unregistered in onDestroy.
		registerReceiver(accountReceiver, fileter);
	}

	private void findViews() {
		inviteFriendsView = findViewById(R.id.go_invite_friends);
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.top_title);
		actionButton = (Button) findViewById(R.id.btn_next);
		actionButton.setTextColor(getResources().getColor(R.color.white));
		userInfoLayout = findViewById(R.id.user_info_layout);
		avatarView = (ImageView) findViewById(R.id.more_account_manager_logo);
		nicknameView = (TextView) findViewById(R.id.more_account_manager_nickname);
		mobileView = (TextView) findViewById(R.id.more_account_manager_mobile);
		orderLayout = (RelativeLayout)findViewById(R.id.usercenter_order_RL);
		syncLayout = (RelativeLayout)findViewById(R.id.usercenter_sync_RL);
		unicomLayout = (RelativeLayout)findViewById(R.id.usercenter_unicom_RL);
		myAccountLayout = (RelativeLayout)findViewById(R.id.usercenter_myaccount_RL);
		redPackageButton = findViewById(R.id.btnRedPackageGet);
		superTicketButton = findViewById(R.id.btnSuperTicketGet);
		// Same view id as avatarView, so a picked or captured image replaces the loaded avatar in
		// place.
		avatarPreview = (ImageView) findViewById(R.id.more_account_manager_logo);
		// Hidden until updateTicketState or CheckDrawStatusTask decides whether a ticket can be
		// claimed.
		superTicketButton.setVisibility(View.GONE);
		cinemaHitView = findViewById(R.id.usercenter_cinema_hit);
		movieHitView = findViewById(R.id.usercenter_movie_hit);
		movieCountView = (TextView) findViewById(R.id.usercenter_movie_count);
		cinemaCountView = (TextView) findViewById(R.id.usercenter_cinema_count);
		ticketText = (TextView) findViewById(R.id.ticket_txt);
		ticketDescription = (TextView) findViewById(R.id.ticket_description);
		ticketArrow = (ImageView) findViewById(R.id.more_service_terms_arrows_360);
	}

	private void setListeners() {
		inviteFriendsView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until InviteActInfoTask has set inviteInfo. Request code 3 makes
				// onActivityResult refetch member info on return.
				if(inviteInfo!=null){
					Intent intent = new Intent(UserCenterFragment.this,InviteFriendsAct.class);
					intent.putExtra("title", inviteInfo.getTitle());
					intent.putExtra("rule", inviteInfo.getRules());
					intent.putExtra("remainnumber", inviteInfo.getRemainnumber());
					startActivityForResult(intent, 3);
				}
			}
		});
		
		backButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.main_usercenter);
		actionButton.setVisibility(View.VISIBLE);
		orderLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		unicomLayout.setOnClickListener(this);
		myAccountLayout.setOnClickListener(this);
		
		
		redPackageButton.setOnClickListener(this);

		superTicketButton.setOnClickListener(this);
		avatarPreview.setOnClickListener(this);
		nicknameView.setOnClickListener(this);
		mobileView.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		// These three views go to UserCenterClickListener instead of onClick, so they skip
		// onClick's login check.
		actionButton.setOnClickListener(buttonClickListener);
		cinemaHitView.setOnClickListener(buttonClickListener);
		movieHitView.setOnClickListener(buttonClickListener);
		
	}

	/**
	 * Reads the string fetchMemberInfo saved under "SavedMemberInfo" in the "Calrevex"
	 * preferences, parses it into a fresh Member, and returns the same object it assigns to
	 * member.
	 */
	private Member loadSavedMember() {
		SharedPreferences savedSession = getSharedPreferences("Calrevex",
				Context.MODE_PRIVATE);
		String memberInfo = savedSession.getString("SavedMemberInfo", "");
		member = new Member();
		member.parse(memberInfo);
		memberId = member.memberId;
		avatarView.setTag(member.headpic);
		avatarLoader.display(member.headpic, this, avatarView);
		nicknameView.setText(member.nickName);
		return member;
	}

	private OnClickListener buttonClickListener = new UserCenterClickListener(this);

	/**
	 * Hides the unicom entry when the app holds any unicom coupon. Logged in, it copies memberID
	 * and memberEncode from the session and fetches fresh member info. Logged out, it shows counts
	 * from the local stores, clears nickname and avatar, and may start one auto-login.
	 */
	private void refreshAccountState() {
		
		if(app.getUnicomCoupon()>0)
			unicomLayout.setVisibility(View.GONE);
		else{
			unicomLayout.setVisibility(View.VISIBLE);
		}
		
		
		if (isLogin()) {

			actionButton.setText("注销");
			memberId = (String) getAppSession().get("memberID");
			memberEncode= (String) getAppSession().get("memberEncode");

			nicknameView.setClickable(false);
			if(StringUtils.isNotBlank(member.mobile)){
				mobileView.setText("手机: "+member.mobile);
				mobileView.setClickable(false);
			}else{
				mobileView.setText("");
				mobileView.setClickable(false);
			}

			actionButton.setText(R.string.logout);

			fetchMemberInfo();
		} else {
			
			
			mobileView.setClickable(true);
			nicknameView.setClickable(true);
			actionButton.setText("登录");
			// For example, 3 locally saved movies and 5 cinemas put "3" and "5" into the count
			// views through updateMemberView.
			int movies = LocalMovieStore.getInstance(UserCenterFragment.this)
					.getMovieCount();
			int cinemas = LocalCinemaStore
					.getInstance(UserCenterFragment.this).getCinemaCount();
			member.collMovieCount = String.valueOf(movies);
			member.collCinemaCount = String.valueOf(cinemas);
			member.nickName = "";
			member.headpic = "";
			updateMemberView(member);
			if (refreshAfterLogin) {
				refreshAfterLogin = false;
				// On success this method runs again and now takes the logged-in branch; on failure
				// the login screen opens.
				AutoLogin.LoginCallback callback = new AutoLogin.LoginCallback() {

					@Override
					public void onLoginFinished(boolean success) {
						if (success) {
							refreshAccountState();
						} else {
							
							startActivity(new Intent(UserCenterFragment.this, LoginActivity.class));
						}
					}
				};
				AutoLogin task = new AutoLogin(UserCenterFragment.this, callback);
				// AutoLogin runs on its own thread so the login request does not block the UI
				// thread.
				new Thread(task).start();
			}
		}
	}

	/**
	 * Logged out, it shows the offline hint and makes name and mobile clickable; onClick then
	 * answers those taps with the login prompt. It also resets memberId and the avatar tag from
	 * the given member.
	 */
	private void updateMemberView(Member member) {
		avatarLoader.display(member.headpic, this, avatarView);
		nicknameView.setText(member.nickName);
		
		if(isLogin()){
			nicknameView.setClickable(false);
			if(StringUtils.isNotBlank(member.mobile)){
				mobileView.setText("手机: "+member.mobile);
				mobileView.setClickable(false);
			}else{
				mobileView.setText("");
				mobileView.setClickable(false);
			}
		}else{
			mobileView.setText("离线状态，请登录");
			mobileView.setClickable(true);
			nicknameView.setClickable(true);
		}

		memberId = member.memberId;
		avatarView.setTag(member.headpic);
		movieCountView.setText(member.collMovieCount);
		cinemaCountView.setText(member.collCinemaCount);
	}
	
	
	
	

	/**
	 * On a non-Wi-Fi active network it only shows a toast advising Wi-Fi and still uploads; with
	 * no active network there is no toast. The upload runs only when avatarHex is non-empty.
	 */
	private void uploadAvatar() {
		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if(info != null && info.getType() != ConnectivityManager.TYPE_WIFI)
		{
			showToast(R.string.use_wifi_for_update_head);
		}
		if(StringUtils.isNotEmpty(avatarHex))
		{
			new UploadAvatarTask().execute();
		}	
	}

	private void openRedPackage() {
		doUmengCustomEvent("MOVIE_RED_PACK", "红包领取进入");
		Intent intent = new Intent(this, GetRedPackageActivity.class);
		startActivity(intent);
	}

	/**
	 * A member without a mobile number gets dialog 256, whose follow-up in reDo opens
	 * BindingMobileActivity; otherwise JoinDrawTask claims the ticket.
	 */
	private void claimSuperTicket() {
		if (ticketAvailable) {
			if (member != null
					&& StringUtils.isEmpty(member.mobile)) {
				showDialog(256,"提示","亲~先要绑定手机号码才能领券哦~");
			} else {
				new JoinDrawTask().execute();
			}
		}
	}

	/**
	 * Follow-up for each dialog id this class shows: 65537 and 260 (fetch failure and error) retry
	 * fetchMemberInfo, 256 opens mobile binding with the nickname, 258 clears loginRequired and
	 * logs out, and 259 opens login with request code 1.
	 */
	@Override
	protected void reDo(int dialogId) {
		switch (dialogId) {
		case 65537:
			fetchMemberInfo();
			break;
		case 260:
			fetchMemberInfo();
			break;
		case 256:
			Intent intent = new Intent(UserCenterFragment.this,BindingMobileActivity.class); 
			intent.putExtra("nickname", member.nickName);
			startActivity(intent);
			break;
		case 258:
			CalrevexApp.loginRequired = false;
			logout();
			break;
		case 259:
			startActivityForResult(new Intent(UserCenterFragment.this, LoginActivity.class), 1);
			break;
		}
	}

	/**
	 * The neutral button has an empty handler, so it only closes the dialog.
	 */
	private void showSuperTicketSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(R.string.get_super_ticket_success).setNeutralButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dlg = builder.create();

		dlg.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAccountState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (accountReceiver != null) {
			unregisterReceiver(accountReceiver);
		}
	}

	/**
	 * Each choice first dismisses the dialog. Item 0 opens the camera only when external storage
	 * is mounted, because openCamera writes its output file there; item 1 opens the gallery.
	 */
	private void showImageSourceDialog() {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] operations = { getString(R.string.img_from_camera),
				getString(R.string.img_from_photos), };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctw,
				android.R.layout.simple_list_item_1, operations);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(getString(R.string.img_from_title));
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						openCamera();
					} else {
						showToast("没有发现存储卡,打开相机失败。");
						Utils.Log(TAG,"sdcard not use!");
					}
					break;
				case 1:
					openGallery();
					break;
				}
			}
		});
		builder.create().show();
	}

	private void openCamera() {
		try {
			Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes its image to this file; onActivityResult case 1 reads the same
			// path, so the two strings must stay equal.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()
					+ "/calrevex/images/camera_temp.jpg")));
			startActivityForResult(camera, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the picker for a 1:1 crop at 90 by 90 returned inline in the "data" extra, which
	 * onActivityResult case 2 reads with request code 2.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Loads the camera file through BitmapUtils.scaleFile with bounds 800 and 600, shows a 150 by
	 * 150 copy with corner radius 6, and hands the larger bitmap to saveAvatarBitmap for upload.
	 */
	public void setAvatarFromFile(String imgPath)
	{
		Bitmap bitmap= BitmapUtils.scaleFile(imgPath, 800, 600);
		// Clearing the background leaves only the rounded image visible.
		avatarPreview.setBackgroundDrawable(null);
		avatarPreview.setImageBitmap(ImageLoader2.toRoundCorner(BitmapUtils.scale(bitmap, 150, 150), 6));
		avatarPreview.setVisibility(View.VISIBLE);
		saveAvatarBitmap(bitmap);
	}
	
	/**
	 * Sets avatarHex, which UploadAvatarTask sends, and writes the bitmap to temp.jpg under
	 * app.sdcardPath.
	 */
	public void saveAvatarBitmap(Bitmap bitmap)
	{
		avatarHex = BitmapUtils.byte2hex(BitmapUtils.Bitmap2Bytes(bitmap));
		BitmapUtils.bitmapToFile(bitmap, app.sdcardPath+"/calrevex/images/temp.jpg");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Utils.Log(TAG,"requestCode="+requestCode+",resultCode="+resultCode);
		// Cancelled or failed results are dropped here for every request code.
		if(resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 1: // 通过相机拍照上传头像
			setAvatarFromFile(Environment.getExternalStorageDirectory().toString()+"/calrevex/images/camera_temp.jpg");
			uploadAvatar();
			break;
		case 2:// 从相册上传头像
			// Any exception in this block is swallowed, so that result gets no preview and no
			// upload.
			try {
				pickedBitmap = (Bitmap) data.getParcelableExtra("data");
				avatarPreview.setBackgroundDrawable(null);
				avatarPreview.setImageBitmap(ImageLoader2.toRoundCorner(BitmapUtils.scale(pickedBitmap, 150, 150), 6));
				avatarPreview.setVisibility(View.VISIBLE);
				saveAvatarBitmap(pickedBitmap);
				uploadAvatar();
			} catch (Exception e) {
			}


			break;
		// Request code 3 is the invite screen; refetching member info refreshes the screen after
		// it closes.
		case 3:
			fetchMemberInfo();
			break;
		case 4:
			if(resultCode==10){
				Bundle b = data.getExtras();
				loginAsync(b.getString("email"),b.getString("password"));
			}
			
			break;
		}
	}
	private String memberEncode;
	private IsInviteActAble inviteInfo = null;
	/**
	 * Only the first fetch in this activity's life shows the progress dialog; later fetches from
	 * resume or after an upload run without it, though onFinish still calls hideLoading each time.
	 */
	private boolean loadingFirst = true;
	/**
	 * Queries member info with the session's memberEncode and city_code. On success it updates the
	 * views, sets the unicom entry from Utils.isLoginForvip, saves the member in the session and
	 * preferences, and starts InviteActInfoTask. The super-ticket check runs even when the feed is
	 * null.
	 */
	private void fetchMemberInfo(){
		ApiClient.queryMemberInfo(new ApiTask.TaskListener() {
			
			@Override
			public void onStart() {
				if (loadingFirst) {
					showLoading();
					loadingFirst = false;
				}
						
			}

			@Override
			public void onSuccess(Feed feed) {
				// A null feed skips every update below except the super-ticket check.
				Member memberInfo = (Member) feed;
				if (memberInfo!=null) {
					updateMemberView(memberInfo);
					if(Utils.isLoginForvip(mthis))
						unicomLayout.setVisibility(View.GONE);
					else{
						unicomLayout.setVisibility(View.VISIBLE);
					}
					getAppSession().put("member_info", memberInfo);
					// 存放用户信息到偏好设置
					SharedPreferences sessionPrf = getSharedPreferences("Calrevex",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sessionPrf.edit();
					// loadSavedMember parses this toString text on the next create, so the two
					// formats must agree.
					editor.putString("SavedMemberInfo", memberInfo.toString());
					editor.commit();
					
					member = memberInfo;
					new InviteActInfoTask().execute();
				}

				
				if (Constant.isSuperTicketSource()) {
					new CheckDrawStatusTask().execute();
				}
			}
			
			@Override
			public void onFinish() {
				hideLoading();
			}
			
			@Override
			public void onFailure() {
				showDialog(65537);
			}
			
			@Override
			public void onError(String msg) {
				showDialog(260,getString(R.string.network_error_title),msg);
			}
		}, (String)getAppSession().get("memberEncode"),(String)getAppSession().get("city_code"));
		
	}
	
	/**
	 * Reuses an existing dialog; since UploadAvatarTask sets progressDialog to null when it
	 * finishes, the next call creates a new one.
	 */
	private void showLoading(){
		if(progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, getString(R.string.load_title), getString(R.string.load_message));
		}
		else
		{
			progressDialog.show();
		}
	}
	
	private void hideLoading(){
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * onPreExecute shows a progress dialog that the back key can close while the upload goes on.
	 * The background result, 1 or -2, is not inspected: onPostExecute closes the dialog and
	 * refetches member info either way.
	 */
	class UploadAvatarTask extends MyAsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... textStr) {
			return uploadAvatarRequest(textStr);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			fetchMemberInfo();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(UserCenterFragment.this,
					"正在上传头像", "请稍候");
			progressDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode,
								KeyEvent keyEvent) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& keyEvent.getAction() == KeyEvent.ACTION_UP) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// Returning false leaves the dialog's own back handling in place as
							// well.
							return false;
						}
					});
			super.onPreExecute();
		}

		/**
		 * Builds the update request from the app key, an MD5 of key plus secret as encryptCode,
		 * memberEncode, a tag, and the avatar hex with filetype jpg when avatarHex is non-blank,
		 * then passes the map through ParserParamsAPI2.
		 */
		@SuppressWarnings("unchecked")
		protected Integer uploadAvatarRequest(String... textStr) {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			
			requestParams.put("key", "YOUR_APP_KEY");
			requestParams.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			requestParams.put("memberEncode", (String)getAppSession().get("memberEncode"));
			requestParams.put("tag", "cinema");
			if (StringUtils.isNotBlank(avatarHex)) {
				requestParams.put("filetype", "jpg");
				requestParams.put("logoHex", avatarHex);
			}
			requestParams.put("method",
					"com.calrevex.mobile.member.updateMemberInfo");

			requestParams = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(requestParams);
			try {
				// The check after this call relies on the listener having run by the time
				// makeHTTPRequest returns. A non-null error gives -2, and if uploadResult is still
				// null the dereference throws and the broad catch also returns -2.
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.updateMemberInfoUrl, requestParams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream is,int respcode) {
								if (is != null) {
									try {
										uploadResult = (Feed) ModelXmlParser.parseObject(Feed.class,
												Feed.getParserPropertyMap(),
												"data", is);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (uploadResult.error != null) {
					throw new IOException();
				}
				Utils.Log("", "更新头像成功！");
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}

			return 1;
		}
	}
	
	/**
	 * Both account callbacks rerun refreshAccountState so the views match the new login state.
	 */
	@Override
	public void onLogout() {
		refreshAccountState();
	}
	
	@Override
	public void onLoginFinished() {
		refreshAccountState();
	}
	
	
	/**
	 * Back closes a showing progress dialog and consumes the key. With none showing it returns
	 * false without calling super. Every other key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
				flag = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Every click routed here first requires login; otherwise dialog 259 offers the login screen.
	 * Avatar, nickname and mobile all open the image source chooser.
	 */
	@Override
	public void onClick(View v) {
		if (!this.isLogin()) {
			showDialog(259,"提示","您还没有登陆，请先登陆");
			return ;
		}
		switch (v.getId()) {
		case R.id.usercenter_order_RL:
			Intent intent1 = new Intent(this, MoreOrderActivity.class);
			startActivity(intent1);
			break;
		case R.id.usercenter_sync_RL:
			Intent intent2 = new Intent(this, SyncSettingActivity.class);
			startActivity(intent2);
			break;
			
		case R.id.usercenter_myaccount_RL:
			Intent intent3 = new Intent(this, UsercenterMyaccount.class);
			startActivity(intent3);
			break;
		case R.id.usercenter_unicom_RL:
			Intent intent4 = new Intent(this, UnicomMemberActivity.class);
			startActivity(intent4);
			break;
			
		case R.id.btnSuperTicketGet:
			claimSuperTicket();
			break;
		case R.id.btnRedPackageGet:
			openRedPackage();
			break;
		case R.id.more_account_manager_logo:
		case R.id.more_account_manager_nickname:
		case R.id.more_account_manager_mobile:
			showImageSourceDialog();
			break;
		case R.id.sys_message_RL:
			Intent intent = new Intent(this, SysMsgListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Status 0 means a ticket can be claimed and 1 means it already was; any other value only
	 * changes the red package background.
	 */
	public void updateTicketState(int status){
		redPackageButton.setBackgroundResource(R.drawable.more_bottom_xml);
		if (status == 0) {
			superTicketButton.setVisibility(View.VISIBLE);
			ticketArrow.setVisibility(View.VISIBLE);
			ticketText.setText("立即领券");
			ticketText.setTextColor(getResources().getColor(R.color.font_360));
			this.ticketAvailable = true;
		} else if (status == 1) {
			superTicketButton.setVisibility(View.VISIBLE);
			ticketText.setText("已领取");
			ticketText.setTextColor(getResources().getColor(R.color.color_636363));
			ticketArrow.setVisibility(View.INVISIBLE);
			this.ticketAvailable = false;
		}
	}
	
	/**判断是否能够领取会员券
	 */
	class CheckDrawStatusTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return checkDrawStatus(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onCheckDrawResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends memberEncode, app source, OS type and method name to the draw-status URL. Returns
		 * -2 on an IOException or when no feed was parsed, and 1 otherwise.
		 */
		@SuppressWarnings("unchecked")
		protected Integer checkDrawStatus(String... params) {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("memberEncode", (String) getAppSession().get("memberEncode"));
			requestParams.put("appSource", Constant.APP_SOURCE);
			requestParams.put("osType", "ANDROID");
			requestParams.put("method", "com.calrevex.mobile.draw.isJoinDrawByAppsource");
			requestParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(requestParams);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.isJoinDrawUrl, requestParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream is, int responseCode) {
						if (is != null) {
							FeedParser parser = new FeedParser();
							statisticFeed = (StatisticFeed) parser.parseFeed(
									4, is);
						}
					}
				}, 1);
				if (statisticFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		
		/**
		 * -2 does nothing, and error text in the feed is ignored. "success" shows the claim state,
		 * "joined" shows the claimed state, and any other result hides the ticket entry.
		 */
		protected void onCheckDrawResult(Integer result) {
			if (result == -2) {
				return;
			}
			if (StringUtils.isNotBlank(statisticFeed.error)) {
				// 出错时不做处理
			} else if ("success".equals(statisticFeed.getStatistic().result)) {
				Utils.Log(TAG,"可以领取特权券");
				updateTicketState(0);
			} else if ("joined".equals(statisticFeed.getStatistic().result)) {
				Utils.Log(TAG,"已领取特权券");
				updateTicketState(1);
			} else {
				superTicketButton.setVisibility(View.GONE);
			}
		}
	}

	/**获取邀请好友活动信息，活动开放时邀请入口才可进入
	 */
	class InviteActInfoTask extends AsyncTask<String, Integer, IsInviteActAble> {
		/**
		 * Stays null when no stream arrives or the request throws; onPostExecute then leaves
		 * inviteInfo untouched.
		 */
		private IsInviteActAble info;

		@SuppressWarnings("unchecked")
		@Override
		protected IsInviteActAble doInBackground(String... params) {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("memberEncode", (String) getAppSession().get("memberEncode"));
			requestParams.put("ostype", "ANDROID");
			requestParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(requestParams);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.inviteActInfoUrl, requestParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream is, int responseCode) {
						if (is != null) {
							info = (IsInviteActAble) new FeedParser().parseFeed(43, is);
						}
					}
				}, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(IsInviteActAble result) {
			// inviteInfo is set only on a "success" result and is never cleared here, so once set
			// the invite entry stays usable for this activity's life.
			if (result != null && "success".equals(result.getResult())) {
				inviteInfo = result;
			}
		}
	}

	/**
	 * Same request shape as CheckDrawStatusTask but with the join method and join URL, so a
	 * successful run claims the ticket instead of only checking it.
	 */
	class JoinDrawTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return joinDraw(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onJoinDrawResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		protected Integer joinDraw(String... params) {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("memberEncode", (String) getAppSession().get("memberEncode"));
			requestParams.put("appSource", Constant.APP_SOURCE);
			requestParams.put("osType", "ANDROID");
			requestParams.put("method", "com.calrevex.mobile.draw.joinDrawByAppsource");
			requestParams = (HashMap<String, String>) CommHttpClientUtil.ParserParamsAPI2(requestParams);
			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.joinDrawUrl, requestParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream is, int responseCode) {
						if (is != null) {
							FeedParser parser = new FeedParser();
							statisticFeed = (StatisticFeed) parser.parseFeed(
									4, is);
						}
					}
				}, 1);
				if (statisticFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		
		/**
		 * -2 does nothing and error text is shown as a toast. "success" shows the confirmation
		 * dialog and switches to the claimed state; other results change nothing.
		 */
		protected void onJoinDrawResult(Integer result) {
			if (result == -2) {
				return;
			}
			if (StringUtils.isNotBlank(statisticFeed.error)) {
				showToast(statisticFeed.error);
			} else if ("success".equals(statisticFeed.getStatistic().result)) {
				Utils.Log(TAG,"领取成功");
				showSuperTicketSuccessDialog();
				updateTicketState(1);
			}
		}
	}
	
}
