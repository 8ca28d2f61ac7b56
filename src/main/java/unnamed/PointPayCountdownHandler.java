/*
 * Each what-0 message takes a second off the app-wide remaining time and redraws the point-payment
 * timer label in a digital font. It does not check whether the activity is counting and does
 * nothing special when the time reaches zero. Other codes are ignored.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.calrevex.a.BaseActivity;
import com.calrevex.pay.PointPayActivity;
import com.calrevex.util.Utils;

public class PointPayCountdownHandler extends Handler {
	final PointPayActivity activity;
	
	public PointPayCountdownHandler(PointPayActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	BaseActivity.app.decrementSecond();
                //the counter is running
            	String leftTime = Utils.getLeftTime((int)BaseActivity.app.getRemainingMillis());
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/DS-DIGII.TTF");
            	PointPayActivity.getLeftTimer0(activity).setTypeface(tf, Typeface.BOLD);
            	PointPayActivity.getLeftTimer0(activity).setText(leftTime);
                break;
            }
        }
}
