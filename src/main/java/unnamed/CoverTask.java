/*
 * Loads the cover activity's data, then calls jumpToNext, so navigation starts only after loading
 * returns.
 */
package unnamed;

import com.calrevex.a.CoverActivity;

public class CoverTask implements Runnable {
    final CoverActivity activity;

    public CoverTask(CoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadData();
        CoverActivity.jumpToNext(activity);
    }
}
