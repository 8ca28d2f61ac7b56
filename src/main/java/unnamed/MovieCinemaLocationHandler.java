/*
 * Updates the location label and its rotating indicator from locating progress messages.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.movie.MovieCinemaListActivity;

public class MovieCinemaLocationHandler extends Handler {

	public MovieCinemaLocationHandler(MovieCinemaListActivity activity) {
		this.activity = activity;
	}

	final MovieCinemaListActivity activity;

	public void handleMessage(Message msg) {
		// Every message first clears the locating flag, including what 100, which starts the
		// rotation.
		MovieCinemaListActivity.setIsLocating(activity,false);
		// What 100 shows the locating text, 1 shows the place name carried as a String in msg.obj,
		// and -1 shows the failure text. Any other value only stops the animation.
		switch (msg.what) {
		case 100:
			MovieCinemaListActivity.getLocation(activity).setText("定位中...");
			MovieCinemaListActivity.startRotateAnimFor(activity);
			break;
		case 1:
			MovieCinemaListActivity.getLocation(activity).setText((String) msg.obj);
			MovieCinemaListActivity.stopRotateAnimFor(activity);
			break;
		case -1:
			MovieCinemaListActivity.getLocation(activity).setText("定位失败");
			MovieCinemaListActivity.stopRotateAnimFor(activity);
			break;
		default:
			MovieCinemaListActivity.stopRotateAnimFor(activity);
			break;
		}
	}

}
