/*
 * Shows the comment detail's top bar on what 1 and hides it on any other what. A null message
 * leaves the bar unchanged.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.movie.MovieCommentDetailActivity;

public class MovieCommentDetailHandler extends Handler {

	public MovieCommentDetailHandler(MovieCommentDetailActivity activity) {
		this.activity = activity;
	}

	final MovieCommentDetailActivity activity;

	public void handleMessage(Message msg) {
		if (msg != null) {
			if (msg.what == 1) {
				MovieCommentDetailActivity.showTopBar(activity);
			} else {
				MovieCommentDetailActivity.hideTopBar(activity);
			}
		}
	}
}
