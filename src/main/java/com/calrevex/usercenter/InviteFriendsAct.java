/*
 * Shows the phone's contacts that have a phone number, grouped under first-letter header rows, so
 * the user can pick friends to invite by SMS. At creation it reads the remaining invite quota,
 * title and rule from the launching intent, loads contacts synchronously, and starts a background
 * task that fetches already-invited numbers. Only when that task ends is the list adapter
 * attached. Row positions in contacts, checkedStates and the adapter share one index space, header
 * rows included. Checked numbers are joined and handed to SendMsgAct, and a result code of 10 from
 * it closes this screen with RESULT_OK.
 */
package com.calrevex.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.a.BaseActivity;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.ContactModel;
import com.calrevex.xml.model.InviteMobileModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.FeedParser;

public class InviteFriendsAct extends BaseActivity {
	
	/**已经勾选的个数，默认为0*/
	private int checkedCount = 0;
	/**标题栏*/
	private TextView titleText;
	/**【发短信邀请】按钮*/
	private Button addFriendsButton;
	/**已经勾选的个数*/
	private TextView tv_checkedCount;
	/**以该英文字幕开头的条目显示在屏幕顶部*/
	private TextView tv_currentShowChar;
	/**返回按钮*/
	private Button btn_back;
	/**活动规则按钮*/
	private Button btn_next;
	/**联系人列表*/
	private ListView contactListView;
	/**联系人List*/
	private List<ContactModel> contacts;
	/**需要通讯录的活动主题*/
	private String title;
	/**通讯录支持的活动规则*/
	private String rule;
	/**已经邀请过的手机号*/
	private List<String> invitedTels;
	/**选择状态集合*/
	private SparseArray<Boolean> checkedStates;
	/**已经被勾选的手机号*/
	private String checkedTels = "";
	/**已经被勾选的人名*/
	private String checkedNames = "";
	/**正在获取通讯录*/
	private ProgressDialog progressDialog = null;
	/**剩余名额*/
	private int remainNumber;
	
	/** 为true时返回键直接退到用户中心 **/
	private boolean backToUserCenter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friends_xml);
		// initData must run before setupViews, because it fills contacts, which setupViews reads
		// for the first header letter; bindViews must also precede setupViews so the view fields
		// are set.
		initData();
		bindViews();
		setupViews();
	}

	/**
	 * Views绑定
	 */
	private void bindViews() {
		titleText = (TextView) findViewById(R.id.top_title);
		addFriendsButton = (Button) findViewById(R.id.add_friends_btn);
		tv_checkedCount = (TextView) findViewById(R.id.hadCheckedCount);
		tv_currentShowChar = (TextView) findViewById(R.id.currentShowChar);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		contactListView = (ListView) findViewById(R.id.contact_list);
	}

	/**
	 * Views初始化
	 */
	private void setupViews() {
		titleText.setText("告诉好友");
		btn_back.setText("取消");
		btn_next.setText("活动规则");
		
		addFriendsButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both strings are rebuilt from checkedStates on every tap so earlier taps do not
				// pile up; header rows never hold true there, since they have no checkbox.
				checkedTels = "";
				checkedNames = "";
				for (int i = 0; i < checkedStates.size(); i++) {
					if (checkedStates.get(i)) {
						checkedTels += contacts.get(i).getTel() + ";";
						checkedNames += contacts.get(i).getName() + "(" + contacts.get(i).getTel() + ")" + ";";
					}
				}
				if (StringUtils.isBlank(checkedTels)) {
					showToast("请选择好友");
				} else {
					// Drops the trailing ';', so two checked numbers A and B become "A;B;" and
					// then "A;B"; names follow the same "name(tel);" pattern.
					checkedTels = checkedTels.substring(0, checkedTels.length() - 1);
					checkedNames = checkedNames.substring(0, checkedNames.length() - 1);
					Intent intent = new Intent(InviteFriendsAct.this, SendMsgAct.class);
					intent.putExtra("checkedTel", checkedTels);
					intent.putExtra("checkedString", checkedNames);
					intent.putExtra("title", title);
					// Request code 0; onActivityResult looks only at the result code.
					startActivityForResult(intent, 0);
				}
			}
		});
		if (contacts != null && contacts.size() > 0) {
			tv_currentShowChar.setText(contacts.get(0).getAltName());
		}
		tv_currentShowChar.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(InviteFriendsAct.this, ShowActRuleAct.class);
				intent.putExtra("title", title);
				intent.putExtra("rule", rule);
				startActivity(intent);
			}

		});
		
		contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Starts at the initial count of 0; the checkbox listener rewrites this label after each
		// change.
		tv_checkedCount.setText("短信邀请" + "  (" + checkedCount + ")");
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// A missing, blank or non-numeric extra all give a quota of 0.
		String remainNumberStr = getIntent().getStringExtra("remainnumber");
		if (StringUtils.isNotBlank(remainNumberStr)) {
			try {
				remainNumber = Integer.parseInt(remainNumberStr);
			} catch (Exception e) {
				remainNumber = 0;
			}
		} else {
			remainNumber = 0;
		}
		if(remainNumber==0){
			// show() does not block, so contacts still load and the task still starts behind this
			// non-cancelable dialog; its button or the back key closes the screen.
			new AlertDialog.Builder(this).setTitle("提示").setCancelable(false)
					.setMessage("您今天的邀请名额已满哦，下次再试！")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							boolean res = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.cancel();
								finish();
								res = true;
							}
							return res;
						}
					}).create().show();
		}
		title = getIntent().getStringExtra("title");
		rule = getIntent().getStringExtra("rule");
		contacts = loadContacts();
		// One false entry per position, header rows included, so checkedStates.get(i) has a value
		// for every row the adapter can bind.
		checkedStates = new SparseArray<Boolean>();
		for (int i = 0; i < contacts.size(); i++) {
			checkedStates.put(i, false);
		}
		// The adapter is set only in showResult, so the list stays empty until this request
		// succeeds or fails.
		new InviteFriendsTask().execute(new String[0]);
	}

	/**
	 * 加载通讯录列表
	 * @return List<ContactModel>
	 */
	private List<ContactModel> loadContacts() {
		// 获取android通讯录中的联系人ID,联系人名字[display_name]
		String[] CONTACTOR_ID_PROJECTION = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.SORT_KEY_ALTERNATIVE};
		// Only contacts with at least one number are read, ordered by the alternative sort key so
		// groupByFirstLetter sees each initial letter as one run.
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " > ?";
		String[] selectionArgs = new String[] { "0" };
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				CONTACTOR_ID_PROJECTION, selection, selectionArgs, ContactsContract.Contacts.SORT_KEY_ALTERNATIVE + " asc");
		
		List<ContactModel> data = new ArrayList<ContactModel>();
		while (cur.moveToNext()) {
			// 获取联系人的ID：contact_id
			String contractID = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
			// 获取联系人的名字
			String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String altName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.SORT_KEY_ALTERNATIVE));
			// 使用ContentResolver查找联系人的电话号码
			Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = '" + contractID + "'", null,
					null);
			// 遍历查询结果，找到所有号码
			while (phoneCursor.moveToNext()) {
				String tempPhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// Dashes and spaces are stripped before the length check, so a number written with
				// separators is measured by its remaining characters only.
				tempPhoneNumber = tempPhoneNumber.replaceAll("-", "");// 去掉电话号码中的"-"
				tempPhoneNumber = tempPhoneNumber.replaceAll(" ", "");// 去掉电话号码中的空格
				// 过滤非法数据
				if(!isValidPhone(tempPhoneNumber)){
					continue;
				}
				// 去除掉+86
				tempPhoneNumber = tempPhoneNumber.replace("+86", "");
				// Each valid number becomes its own ContactModel, so a contact with two numbers
				// appears as two rows with the same id and name.
				ContactModel contactModel = new ContactModel();
				contactModel.setId(contractID);
				contactModel.setName(name);
				contactModel.setAltName(altName);
				contactModel.setTel(tempPhoneNumber);
				data.add(contactModel);
			}
			phoneCursor.close();
		}
		cur.close();
		// Header rows are added only after all cursors are read, keeping the query's sort order.
		return groupByFirstLetter(data);
	}

	/**
	 * 判断电话号码
	 * @param phoneNumber
	 * @return boolean
	 */
	private boolean isValidPhone( String phoneNumber ){
		// && binds tighter than ||, so this accepts any 11-character string, or a 14-character one
		// that starts with "+86".
		if(phoneNumber.length() == 11 || phoneNumber.length() == 14 && (phoneNumber.substring(0, 3).equals("+86"))){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 得到按照某字母分组的通讯录列表
	 * @param data
	 * @return List<ContactModel>
	 */
	private List<ContactModel> groupByFirstLetter(List<ContactModel> data){
		// Emits a header row, with isPeople false and the letter as altName, whenever the first
		// character of the sort key changes; the compare ignores case, so "a" and "A" share a
		// header. Example: keys "Li", "Liu", "Wang" give [L, Li, Liu, W, Wang].
		List<ContactModel> result = new ArrayList<ContactModel>();
		String firstLetter = "";
		for(ContactModel model : data){
			String altName = model.getAltName().substring(0,1);
			if(!firstLetter.equalsIgnoreCase(altName)){
				firstLetter = altName;
				ContactModel firstModel = new ContactModel();
				firstModel.setIsPeople( false );
				firstModel.setAltName( firstLetter );
				result.add( firstModel );
			}
			result.add(model);
		}
		return result;
	}
	
	/**
	 * 自定义本页面的监听事件，直接退到用户中心
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back goes to the user center only while backToUserCenter is true; every other key, and
		// back otherwise, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && backToUserCenter) {
			returnToUserCenter();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		// Only result code 10 is handled: it is passed up as RESULT_OK and this screen closes,
		// while any other result leaves it open.
		case 10:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a progress dialog that is still showing from outliving the
		// activity window.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 跳转到用户中心
	 */
	private void returnToUserCenter() {
		// The newest entry of app.activityList serves as the Intent's context.
		Intent intent = new Intent(app.activityList.get(app.activityList.size()-1), UserCenterFragment.class);
		startActivity(intent);
		
		// Iterates a copy so the loop is unaffected if app.activityList changes while activities
		// finish; every open instance of this screen is closed, then this one.
		for(Activity ac : new ArrayList<Activity>(app.activityList)){
			if(ac.getClass().getName().equals(InviteFriendsAct.class.getName())){
				ac.finish();
			}
		}
		
		finish();
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ContactViewHolder {		/** 按首字母分类切换标题字母 **/
		TextView charHeader;
		/** 已邀请 **/
		TextView invitedLabel;
		/** 姓名 **/
		TextView nameText;
		/** 电话 **/
		TextView telText;
		/** 多选按钮 **/
		CheckBox checkBox;
		/** 好友布局 **/
		RelativeLayout contactLayout;
	}
	
	/**
	 * 联系人列表适配器
	 */
	class ContactAdapter extends BaseAdapter {

		public int getCount() {
			return contacts != null ? contacts.size() : 0;
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each row layout carries both a header part and a contact part, and isPeople decides
		 * which one shows; because rows are recycled, every branch resets the visibility it relies
		 * on.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ContactViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ContactViewHolder();
				
				LayoutInflater inflater = InviteFriendsAct.this.getLayoutInflater();
				convertView = inflater.inflate(R.layout.contact_item_xml, null);

				viewHolder.charHeader = (TextView) convertView.findViewById(R.id.oneChar_txt);
				viewHolder.invitedLabel = (TextView) convertView.findViewById(R.id.already_invite);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.person_name);
				viewHolder.telText = (TextView) convertView.findViewById(R.id.person_tel);
				viewHolder.contactLayout = (RelativeLayout) convertView.findViewById(R.id.temp_Id_2);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactViewHolder)convertView.getTag();
			}
			ContactModel contact = contacts.get(position);
			if (contact != null) {
				if(contact.getIsPeople()){
					viewHolder.contactLayout.setVisibility(View.VISIBLE);
					viewHolder.charHeader.setVisibility(View.GONE);
					viewHolder.nameText.setText(contact.getName());
					viewHolder.telText.setText(contact.getTel());
					// Numbers the server reports as already invited get the label instead of a
					// checkbox, so they cannot be picked.
					if (invitedTels != null && invitedTels.contains(contact.getTel())) {
						viewHolder.checkBox.setVisibility(View.GONE);
						viewHolder.invitedLabel.setVisibility(View.VISIBLE);
					} else {
						
						final ContactViewHolder holder = viewHolder; 
						// The listener is reattached on every bind with this row's position, so a
						// recycled checkbox writes to the right checkedStates entry.
						viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View view) {
								if (holder.checkBox.isChecked()) {
									// A check counts only while below the quota: with remainNumber
									// 3 and three already checked, a fourth tap is unchecked again
									// and a dialog shows, leaving checkedCount at 3.
									if (checkedCount < remainNumber && remainNumber != 0) {
										checkedCount++;
										checkedStates.put(position, true);
									} else {
										holder.checkBox.setChecked(false);
										new AlertDialog.Builder(InviteFriendsAct.this).setTitle("提示")
										.setMessage("每天最多可邀请20个好友")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										})
										.setOnKeyListener(new DialogInterface.OnKeyListener() {
											
											public boolean onKey(DialogInterface dialog,
													int keyCode, KeyEvent event) {
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													dialog.cancel();
												}
												return true;
											}
										}).create().show();
									}
								} else if (!holder.checkBox.isChecked()){
									checkedStates.put(position, false);
									// Keeps the count from dropping below 0.
									if (checkedCount != 0) {
										checkedCount--;
									}
								}
								tv_checkedCount.setText("短信邀请" + "  (" + checkedCount + ")");
							}
						});
						// Restores the stored state, replacing whatever a recycled view last
						// showed.
						viewHolder.checkBox.setChecked(checkedStates.get(position));
						viewHolder.checkBox.setVisibility(View.VISIBLE);
						if (remainNumber == 0) {
							viewHolder.checkBox.setEnabled(false);
						}
						viewHolder.invitedLabel.setVisibility(View.GONE);
					}
				}else{
					viewHolder.contactLayout.setVisibility(View.GONE);
					viewHolder.charHeader.setVisibility(View.VISIBLE);
					viewHolder.charHeader.setText(contact.getAltName());
				}
			}
			return convertView;
		}
	}

	/**
	 * 请求已邀请过的手机号列表
	 */
	class InviteFriendsTask extends AsyncTask {
		/**
		 * Set by the response callback and read right after makeHTTPRequest returns; null at that
		 * point counts as a failure.
		 */
		InviteMobileModel inviteModel = null;

		@Override
		protected Object doInBackground(Object... params) {
			// With a raw AsyncTask, execute passes its String[] through as the varargs array, so
			// it is cast back here.
			return requestInviteMobile((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// requestInviteMobile returns 1 on success and -2 on any exception.
			showResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(InviteFriendsAct.this);
			progressDialog.setMessage("正在获取相关信息，请稍候...");
			progressDialog.show();
		}

		/**
		 * 实际请求短信邀请接口
		 * @param params
		 * @return Integer
		 */
		protected Integer requestInviteMobile(String... params) {
			Map<String, String> parameters = new HashMap<String, String>();

			parameters.put("key", "YOUR_API_KEY");
			parameters.put("apptype", "cinema");
			parameters.put("memberEncode", (String) CalrevexApp.session.get("memberEncode"));
			parameters.put("ostype", "ANDROID");

			Map<String, String> parseredParams = CommHttpClientUtil.ParserParamsAPI2(parameters);

			try {
				CommHttpClientUtil.getInstance().makeHTTPRequest(ApiUrls.inviteMobileUrl, parseredParams, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					 public void onResponseReceived(InputStream in, int cntLen) {
						 if (in != null) {
							 FeedParser parser = new FeedParser();
							 inviteModel = (InviteMobileModel) parser.parseFeed(41, in);
						 }
					 }
				 }, 1);
				// A missing model, from a null stream or no callback, becomes an exception so the
				// catch returns -2.
				if (inviteModel == null) {
					throw new IOException();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		/**
		 * 请求结果返回数据
		 * @param result
		 * @return void
		 */
		protected void showResult(Integer result) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// invitedTels is set only when the request succeeded, a tel list is present and code
			// is blank; otherwise it stays null and every contact shows a checkbox.
			if (result == 1 && inviteModel != null && inviteModel.getTelList() != null) {
				if (StringUtils.isBlank(inviteModel.code)) {
					invitedTels = inviteModel.getTelList();
				}
			}
			// Attached on success and failure alike, so the list always appears once the task
			// ends.
			contactListView.setAdapter(new ContactAdapter());
		}

	}
}
