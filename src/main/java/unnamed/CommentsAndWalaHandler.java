/*
 * Switches the comments-and-wala list between its two feeds when a message arrives. A message with
 * what 0 reloads the wala feed and shows the write-wala control. A message with what 1 reloads the
 * comment feed and hides that control.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.movie.CommentsAndWalaListActivity;

public class CommentsAndWalaHandler extends Handler {

	public CommentsAndWalaHandler(CommentsAndWalaListActivity activity) {
		this.activity = activity;
	}

	final CommentsAndWalaListActivity activity;

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Both cases hide the no-data tip and show the loading tip before the reload starts, then
		// record the side as 0 or 1. Any other what value changes nothing.
		switch (msg.what) {
		case 0:
			CommentsAndWalaListActivity.getNoDatatip(activity).setVisibility(View.GONE);
			CommentsAndWalaListActivity.getLoadingTip(activity).setVisibility(View.VISIBLE);
			CommentsAndWalaListActivity.reloadWalaFeed(activity);
			CommentsAndWalaListActivity.setWhichSide(activity, 0);
			CommentsAndWalaListActivity.getWriteWala(activity).setVisibility(View.VISIBLE);
			break;
		case 1:
			CommentsAndWalaListActivity.getNoDatatip(activity).setVisibility(View.GONE);
			CommentsAndWalaListActivity.getLoadingTip(activity).setVisibility(View.VISIBLE);
			CommentsAndWalaListActivity.reloadCommentFeed(activity);
			CommentsAndWalaListActivity.setWhichSide(activity, 1);
			CommentsAndWalaListActivity.getWriteWala(activity).setVisibility(View.GONE);
			break;
		}
	}
}
