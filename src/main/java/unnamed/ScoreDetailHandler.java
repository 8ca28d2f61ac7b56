package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.more.ScoreDetailActivity;

/**
 * Redraws the score bars on the UI thread; message 1 comes from the bars' growth thread through
 * ScoreDetailRefreshListener.
 */
public class ScoreDetailHandler extends Handler {

	final ScoreDetailActivity activity;

	/**
	 * The no-argument Handler uses the looper of the creating thread, so this must be built on the
	 * UI thread.
	 */
	public ScoreDetailHandler(ScoreDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored.
		switch (msg.what) {
		case 1:
			ScoreDetailActivity.getScoreDetailBar(activity).invalidate();
			break;
		default:
			break;
		}
	}
}
