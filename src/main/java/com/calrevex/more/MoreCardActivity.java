/*
 * Lists the member's cards from a remote API, ten at a time. CardLoadTask fetches one page in the
 * background into cardList. Its onPostExecute replaces allCardList when from is 0 or appends to it
 * otherwise, then sets a new CardAdapter and restores the scroll position. The scroll listener
 * requests the next page when scrolling stops at the bottom of a full page, and an
 * "account_card_refresh" broadcast reloads from the start. A failed request shows dialog 65537,
 * whose reDo retries the same page.
 */
package com.calrevex.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.Card;
import com.calrevex.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.ModelXmlParser;

/**
 * 
 * 电子券
 * 
 */
public class MoreCardActivity extends BaseActivity {

	private ListView cardLV;// 卡券列表
	private TextView moreCardTv;// 暂无券更多信息
	private LinearLayout llInfo;
	private Button btnBandNewCard;// 绑定新卡
	private ArrayList<Card> cardList;
	private ArrayList<Card> allCardList;
	private Context context;
	private Feed feed;
	private String memberEncode;
	/**
	 * Offset of the next page to request; maxNum is the page size, sent as "maxnum".
	 */
	private Integer from = 0;
	private Integer maxNum = 10;
	/**
	 * Number of cards known so far, set from the list's total item count while scrolling and from
	 * allCardList after each load.
	 */
	private Integer cardCount = 0;
	/**
	 * Position restored after each reload; set to the old item count at the bottom, so the view
	 * lands on the first appended row.
	 */
	private Integer selection = 0;
	private ProgressDialog progressDialog;
	private EditText passET;// 密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_card);
		context = this;
		memberEncode = (String) getAppSession().get("memberEncode");
		findViews();
		initViews();
		registerCardRefreshReceiver();
	}

	private BroadcastReceiver receiver = null;

	private void registerCardRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("account_card_refresh");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("account_card_refresh")) {
					doRefreshAll();
				}
			}
		};
		// Registered here and unregistered in onDestroy, so the receiver lives only as long as the
		// activity.
		registerReceiver(receiver, filter);
	}

	/**
	 * allCardList is null until the first load succeeds, so it is only cleared once it exists.
	 */
	private void doRefreshAll() {
		// Resetting from to 0 makes onPostExecute replace allCardList instead of appending to it.
		this.from = 0;
		if (allCardList != null) {
			allCardList.clear();
		}
		CardLoadTask loadTask = new CardLoadTask();
		// Parameters are strings in the order fetchCards reads them: member code, offset, page
		// size.
		loadTask.execute(new String[] { memberEncode, from + "", maxNum + "" });
		cardLV.setSelection(AdapterView.INVALID_POSITION);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void findViews() {
		cardLV = (ListView) findViewById(R.id.more_card_list);
		moreCardTv = (TextView) findViewById(R.id.text_card_more);
		llInfo = (LinearLayout) findViewById(R.id.LL_info);
		btnBandNewCard = (Button) findViewById(R.id.btnBandNewCard);
	}

	private void initViews() {
		CardLoadTask loadTask = new CardLoadTask();
		loadTask.execute(new String[] { memberEncode, from + "", maxNum + "" });

		cardLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				cardCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// A new page is requested only when the last one came back full. Example: the
					// first load returns 10 cards, so 0 + 10 == 10 and from becomes 10; if the
					// next load returns 7, the total is 17 and 10 + 10 != 17, so no further
					// request is made.
					if ((from + maxNum) == cardCount) {
						from = cardCount;
						CardLoadTask loadTask = new CardLoadTask();
						loadTask.execute(new String[] { memberEncode,
								from + "", maxNum + "" });
					}
					selection = view.getCount();
				}
			}
		});

		cardLV.setSelector(android.R.color.transparent);
		llInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreCardActivity.this,
						MoreCardInfoActivity.class));
			}
		});
		btnBandNewCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreCardActivity.this,
						BandNewCardActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void reDo(int id) {
		switch (id) {
		// Retry for dialog 65537 shown by onPostExecute; from is unchanged, so the same page is
		// requested again.
		case 65537:
			CardLoadTask loadTask = new CardLoadTask();
			loadTask.execute(new String[] { memberEncode, from + "", maxNum + "" });
			break;
		default:
			break;
		}
	}

	/**
	 * 券列表
	 */
	class CardAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Card> cards;

		public CardAdapter(ArrayList<Card> cards, Activity context) {
			this.cards = cards;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are never enabled, so they are not clickable, and the transparent selector set in
		 * initViews shows no highlight.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.more_card_item, null);
				holder = new ViewHolder();
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.card_item);
				holder.cardNoText = (TextView) convertView
						.findViewById(R.id.more_card_cardno);
				holder.startTimeText = (TextView) convertView
						.findViewById(R.id.more_card_starttime);
				holder.endTimeText = (TextView) convertView
						.findViewById(R.id.more_card_endtime);
				holder.cardTypeText = (TextView) convertView
						.findViewById(R.id.more_card_cardtype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!cards.isEmpty()) {
				Card card = cards.get(position);
				holder.cardNoText.setText(card.cardNo);
				// The background is chosen by one of three status strings; any other status sets
				// none, so a recycled row keeps its previous background.
				if ("已过期".equals(card.status)) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.cardbk_outofdate);
				} else if ("未使用".equals(card.status)) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.cardbk_use);
				} else if ("已使用".equals(card.status)) {
					holder.itemLayout
							.setBackgroundResource(R.drawable.cardbk_used);
				}
				holder.cardTypeText.setText(card.name);
				holder.startTimeText.setText(card.startTime + "~");
				holder.endTimeText.setText(card.endTime);
			}
			return convertView;
		}
	}

	class ViewHolder {
		LinearLayout itemLayout;
		TextView cardNoText;
		TextView startTimeText;
		TextView endTimeText;
		TextView cardTypeText;
	}

	class CardLoadTask extends MyAsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			return fetchCards((String[]) arg0);
		}

		@Override
		protected void onPreExecute() {
			try {
				// Any exception from showing the dialog is ignored so the load still runs.
				progressDialog = ProgressDialog.show(context,
						getString(R.string.load_title),
						getString(R.string.load_message));
			} catch (Exception e) {
			}
			super.onPreExecute();
		}

		// returns 1 on success, -2 when the request failed
		protected Integer fetchCards(String... params) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("key", "YOUR_APP_KEY");
			paramMap.put("encryptCode", StringUtils
					.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			paramMap.put("version", "1.0");
			paramMap.put("appVersion", (String) getAppSession().get("version"));
			paramMap.put("memberEncode", params[0]);
			paramMap.put("from", params[1]);
			paramMap.put("maxnum", params[2]);
			paramMap.put("method", "com.calrevex.mobile.member.cardList");
			paramMap = (HashMap<String, String>) CommHttpClientUtil
					.ParserParamsAPI2(paramMap);
			cardList = null;
			try {
				// cardList is checked right after this call, so the listener has to have run
				// before makeHTTPRequest returns.
				CommHttpClientUtil.getInstance().makeHTTPRequest(
						ApiUrls.cardListUrl, paramMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream is, int i) {
								if (is != null) {
									// Parses the response stream into Card items read from "card"
									// elements.
									cardList = (ArrayList<Card>) ModelXmlParser
											.parseObjectList(Card.class,
													Card.getParserPropertyMap(),
													"card", is);
								}
							}

						}, 1);
				// cardList stays null when the stream was null, so that case is reported as an
				// IOException. cardList is reset before each request, so a failed request cannot
				// reuse the previous page.
				if (cardList == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer rs) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
			// -2 shows the retry dialog and skips super.onPostExecute; 1 merges the page; any
			// other value only calls super.
			if (rs == -2) {
				showDialog(65537);
			} else {
				if (rs == 1) {
					// from > 0 appends to the list that an earlier load at from 0 created; from 0
					// replaces it, so a refresh drops old pages.
					if (from > 0) {
						allCardList.addAll(cardList);
					} else {
						allCardList = cardList;
					}
					cardCount = allCardList.size();
					// An empty result shows a no-cards message; otherwise the message view is
					// hidden.
					if (cardCount == 0) {
						moreCardTv.setText("暂无票券信息！");
					} else {
						moreCardTv.setVisibility(View.GONE);
					}
					// A new adapter is set on every load, which resets the scroll, so
					// setSelection(selection) follows.
					cardLV.setAdapter(new CardAdapter(allCardList,
							MoreCardActivity.this));
					cardLV.invalidate();
					cardLV.setSelection(selection);
				}
				super.onPostExecute(rs);
			}
		}

	}

}
