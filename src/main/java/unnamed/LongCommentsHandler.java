/*
 * Displays a long comment once its styled text is ready. On what 1 it puts activity.spannedText
 * into the detail view, dismisses the waiting indicator and reveals the scroll view. Other what
 * values are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.movie.LongCommentsActivity;

public class LongCommentsHandler extends Handler {

	public LongCommentsHandler(LongCommentsActivity activity) {
		this.activity = activity;
	}

	final LongCommentsActivity activity;

	
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			LongCommentsActivity.getDetail(activity).setText(activity.spannedText);
			LongCommentsActivity.dismissWaiting(activity);
			LongCommentsActivity.getScrollView(activity).setVisibility(View.VISIBLE);
			// Scrolls back to the top so each newly shown comment starts at its beginning.
			LongCommentsActivity.getScrollView(activity).scrollTo(0, 0);
		}
	}
}
