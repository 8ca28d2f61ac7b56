/*
 * Lists the user's cinemas. A guest sees the ones kept in LocalCinemaStore, and a logged-in member
 * gets a server list for the session's city_code. Loading runs in onResume, so coming back from a
 * cinema's detail screen, or from logging in elsewhere, reloads the list. Both paths end in
 * showCinemas, which sets the adapter and shows a no-data tip for a null or empty list.
 */
package com.calrevex.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.cinema.CinemaDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.CinemaFeed;
import com.calrevex.xml.model.Feed;

import java.util.List;

import unnamed.ApiTask;
import unnamed.CinemaListAdapter;
import unnamed.CinemaService;
import unnamed.LocalCinemaStore;

/**
 * My favourite cinemas: the member's list from the server (cinema.cinemaListByMy), or the cinemas
 * a guest keeps in LocalCinemaStore. A row opens the cinema.
 */
public class CinemasByUserActivity extends BaseActivity {

	public static final String TAG = CinemasByUserActivity.class.getSimpleName();
	/**
	 * Sent together with 0 in the member's list request. The guest's local list is not limited by
	 * it.
	 */
	private static final int MAX_NUM = 100;

	private ListView listView;
	private TextView tipView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.by_user_list);
		((TextView) findViewById(R.id.top_title)).setText(R.string.cinemas_by_user_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		tipView = (TextView) findViewById(R.id.by_user_tip);
		listView = (ListView) findViewById(R.id.by_user_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item is cast to Cinema, so CinemaListAdapter must return the Cinema
				// at each position. Its name becomes the detail screen's title.
				Cinema cinema = (Cinema) parent.getItemAtPosition(position);
				Intent intent = new Intent(CinemasByUserActivity.this, CinemaDetailActivity.class);
				intent.putExtra("cinemaModel", cinema);
				intent.putExtra("topTitle", cinema.cinemaName);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, not only at creation, so the list follows changes made on other
		// screens.
		loadCinemas();
	}

	private void loadCinemas() {
		if (!isLogin()) {
			// The guest path is synchronous and never shows the loading tip.
			showCinemas(LocalCinemaStore.getInstance(this).getCinemas());
			return;
		}
		CinemaService.getCinemaList(new ApiTask.TaskListener() {
			public void onStart() {
				tipView.setText(R.string.list_loading);
				tipView.setVisibility(View.VISIBLE);
			}

			public void onSuccess(Feed feed) {
				showCinemas(((CinemaFeed) feed).getCinemaList());
			}

			public void onError(String errorMsg) {
				// An error or failure only replaces the tip text. The tip stays visible from
				// onStart, and the previous adapter remains.
				tipView.setText(errorMsg);
			}

			public void onFailure() {
				tipView.setText(getNetWorkFailedStrID());
			}

			public void onFinish() {
			}
		}, 0, MAX_NUM, (String) getAppSession().get("city_code"));
	}

	private void showCinemas(List<Cinema> cinemas) {
		// The adapter is set even for a null or empty list, so old rows are always cleared.
		listView.setAdapter(new CinemaListAdapter(this, cinemas));
		if (cinemas == null || cinemas.isEmpty()) {
			tipView.setText(R.string.list_no_data);
			tipView.setVisibility(View.VISIBLE);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}
}
