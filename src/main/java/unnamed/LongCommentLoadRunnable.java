/*
 * Converts the selected long comment's HTML into styled text, using the activity's image getter
 * for embedded pictures. It then sends what 1 to the activity's handler so the text gets
 * displayed.
 */
package unnamed;

import android.text.Html;

import com.calrevex.movie.LongCommentsActivity;
import com.calrevex.xml.model.LongComment;

public class LongCommentLoadRunnable implements Runnable {

	public LongCommentLoadRunnable(LongCommentsActivity activity) {
		this.activity = activity;
	}

	final LongCommentsActivity activity;
	@Override
	public void run() {
		// The text is stored on the activity field before the message is sent, so the handler only
		// reads a finished value.
		activity.spannedText = Html.fromHtml(
				((LongComment) LongCommentsActivity.getAdapter(activity).getComments()
						.get(LongCommentsActivity.getIndex(activity)))
						.content,LongCommentsActivity.getImgGetter(activity), null);
		LongCommentsActivity.getHandler(activity).sendEmptyMessage(1);
	}
}
