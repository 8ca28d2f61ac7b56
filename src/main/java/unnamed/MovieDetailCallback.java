/*
 * Receives a selected tag string and stores it on the movie detail activity as its wala tag.
 */
package unnamed;

import com.calrevex.movie.MovieDetailActivity;

public class MovieDetailCallback implements StringCallback {

	public MovieDetailCallback(MovieDetailActivity activity) {
		this.activity = activity;
	}

	final MovieDetailActivity activity;

	@Override
	public void onSelected(String tag) {
		MovieDetailActivity.setWalaTag(activity, tag);
	}
}
