/*
 * Turns the score detail bar's refresh callback into an empty what-1 message on the activity's
 * handler. The refresh work then runs on that handler's thread.
 */
package unnamed;

import com.calrevex.more.ScoreDetailActivity;
import com.calrevex.view.ScoreDetailBarView;

public class ScoreDetailRefreshListener implements ScoreDetailBarView.RefreshHandler {

	public ScoreDetailRefreshListener(ScoreDetailActivity activity) {
		this.activity = activity;
	}

	final ScoreDetailActivity activity;

	@Override
	public void refresh() {
		ScoreDetailActivity.getHandler(activity).sendEmptyMessage(1);
	}
}
