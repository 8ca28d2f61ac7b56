/*
 * Shows the news detail bar on what 1 and hides it on any other what. A null message leaves the
 * bar unchanged.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.movie.MovieNewsDetailActivity;

public class MovieNewsDetailHandler extends Handler {

	public MovieNewsDetailHandler(MovieNewsDetailActivity activity) {
		this.activity = activity;
	}

	final MovieNewsDetailActivity activity;

	public void handleMessage(Message msg) {
		if (msg != null) {
			if (msg.what == 1) {
				MovieNewsDetailActivity.showBarFor(activity);
			} else {
				MovieNewsDetailActivity.hideBarFor(activity);
			}
		}

	}
}
