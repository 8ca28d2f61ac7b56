/*
 * On what 100, takes the play feed that was loaded for the current open date from the activity's
 * loaded-list map and shows its plays. The list replaces the progress indicator only when the feed
 * and its play list are both present. Otherwise the indicator stays up.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.adapter.MoviePlayAdapter;
import com.calrevex.movie.MoviePlayActivity;
import com.calrevex.xml.model.PlayFeed;

public class MoviePlayHandler extends Handler {

	public MoviePlayHandler(MoviePlayActivity activity) {
		this.activity = activity;
	}

	final MoviePlayActivity activity;

	public void handleMessage(Message msg) {
		if (msg != null && msg.what == 100) {
			// The lookup is keyed by the open date, so the loader must store results under that
			// same key before sending 100. A missing entry sets the feed to null.
			MoviePlayActivity.setPlayFeed(activity, (PlayFeed) MoviePlayActivity.getLoadedList(activity).get(MoviePlayActivity.getPlayOpendate(activity)));
			if (MoviePlayActivity.getPlayFeed(activity) != null && MoviePlayActivity.getPlayFeed(activity).getPlayList() != null) {
				// adapter为空时,生成一个适配器;不为空时,改变数据源
				if (MoviePlayActivity.getPlayAdapter(activity) == null) {
					// First display: the adapter gets the plays and the movie length, plus the
					// movie id, the date and the activity as click listener, before it is attached
					// to the list.
					MoviePlayActivity.setPlayAdapter(activity, new MoviePlayAdapter(activity,MoviePlayActivity.getPlayFeed(activity).getPlayList(), MoviePlayActivity.getMovieLength(activity)));
					MoviePlayActivity.getPlayAdapter(activity).setPlayArgs(MoviePlayActivity.getMovieId(activity), MoviePlayActivity.getPlayOpendate(activity));
					MoviePlayActivity.getPlayAdapter(activity).setClickListener(activity);
					MoviePlayActivity.getPlayListView(activity).setAdapter(MoviePlayActivity.getPlayAdapter(activity));
				} else {
					// Later displays swap in the new plays and refresh the id and date, which may
					// have changed. They then notify the adapter and jump to row 0 so the new date
					// starts at the top.
					MoviePlayActivity.getPlayAdapter(activity).setmList(MoviePlayActivity.getPlayFeed(activity).getPlayList());
					MoviePlayActivity.getPlayAdapter(activity).setPlayArgs(MoviePlayActivity.getMovieId(activity), MoviePlayActivity.getPlayOpendate(activity));
					MoviePlayActivity.getPlayAdapter(activity).notifyDataSetChanged();
					MoviePlayActivity.getPlayListView(activity).setSelection(0);
				}
				MoviePlayActivity.getProgressCenter(activity).setVisibility(View.GONE);
				MoviePlayActivity.getPlayListView(activity).setVisibility(View.VISIBLE);
			}
		}
	}

}
