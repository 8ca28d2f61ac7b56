/*
 * Lists the user's movies. A guest sees the ones kept in LocalMovieStore, and a logged-in member
 * gets the server list from MovieApi. Loading runs in onResume, so the list is fetched again each
 * time the screen returns to the front. Both paths end in showMovies, which swaps the adapter and
 * shows a no-data tip when the list is null or empty.
 */
package com.calrevex.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.a.BaseActivity;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.Movie;
import com.calrevex.xml.model.MovieFeed;

import java.util.List;

import unnamed.ApiTask;
import unnamed.LocalMovieStore;
import unnamed.MovieApi;

/**
 * My favourite movies: the member's list from the server (movie.movieListByMy), or the movies a
 * guest keeps in LocalMovieStore. A row opens the movie.
 */
public class MoviesByUserActivity extends BaseActivity {

	public static final String TAG = MoviesByUserActivity.class.getSimpleName();
	/**
	 * Sent together with 0 in the member's request. The local guest list is not limited by it.
	 */
	private static final int MAX_NUM = 100;

	private ListView listView;
	private TextView tipView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.by_user_list);
		((TextView) findViewById(R.id.top_title)).setText(R.string.movies_by_user_title);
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
				Intent intent = new Intent(MoviesByUserActivity.this, MovieDetailActivity.class);
				// The adapter item is passed whole as the "movie" extra, so MovieListAdapter must
				// return the Movie at each position.
				intent.putExtra("movie", (Movie) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up movies added or removed on other screens.
		loadMovies();
	}

	private void loadMovies() {
		if (!isLogin()) {
			// The guest path skips the loading tip and returns at once.
			showMovies(LocalMovieStore.getInstance(this).getMovies());
			return;
		}
		MovieApi.fetchMyMovies(new ApiTask.TaskListener() {
			public void onStart() {
				tipView.setText(R.string.list_loading);
				tipView.setVisibility(View.VISIBLE);
			}

			public void onSuccess(Feed feed) {
				showMovies(((MovieFeed) feed).getMovieList());
			}

			public void onError(String errorMsg) {
				// An error or failure only changes the tip text. The tip, made visible in onStart,
				// stays, and the old adapter is kept.
				tipView.setText(errorMsg);
			}

			public void onFailure() {
				tipView.setText(getNetWorkFailedStrID());
			}

			public void onFinish() {
			}
		}, 0, MAX_NUM);
	}

	private void showMovies(List<Movie> movies) {
		// The adapter is replaced even for a null list, so stale rows disappear.
		listView.setAdapter(new unnamed.MovieListAdapter(this, movies));
		if (movies == null || movies.isEmpty()) {
			tipView.setText(R.string.list_no_data);
			tipView.setVisibility(View.VISIBLE);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}
}
