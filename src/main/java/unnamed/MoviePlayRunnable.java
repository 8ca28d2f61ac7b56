/*
 * Calls the activity's reloadMovieList when run, so the reload can be posted or scheduled as a
 * Runnable.
 */
package unnamed;

import com.calrevex.movie.MoviePlayActivity;

public class MoviePlayRunnable implements Runnable {

	public MoviePlayRunnable(MoviePlayActivity activity) {
		this.activity = activity;
	}

	final MoviePlayActivity activity;
	@Override
	public void run() {
		MoviePlayActivity.reloadMovieList(activity);
	}
}
