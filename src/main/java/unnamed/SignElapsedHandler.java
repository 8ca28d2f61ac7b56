package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.a.BaseActivity;
import com.calrevex.wala.SignActivity;

/**
 * Main-thread handler that pushes the sign-in elapsed time to the activity.
 */
public class SignElapsedHandler extends Handler {

	final SignActivity activity;
	
	public SignElapsedHandler(SignActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		//刷新签到经过的时间
		case 0x0:
			// Elapsed milliseconds since the last check code was sent, for example 5000 after five
			// seconds.
			long value = System.currentTimeMillis() - BaseActivity.app.lastLocateTime;
			this.activity.updateCountdown(value);
			break;

		default:
			break;
		}
	}
	
}
