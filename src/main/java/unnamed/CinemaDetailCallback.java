/*
 * Forwards each string result to CinemaDetailActivity.setLastQuery together with the activity this
 * callback was built for.
 */
package unnamed;

import com.calrevex.cinema.CinemaDetailActivity;

public class CinemaDetailCallback implements StringCallback {

	final CinemaDetailActivity activity;
	
	public CinemaDetailCallback(CinemaDetailActivity ac){
		super();
		this.activity = ac;
	}
	@Override
	public void onResult(String str) {
		CinemaDetailActivity.setLastQuery(activity, str);
	}

}
