/*
 * Forwards each position touched on the letter side bar to the activity's handler as a code 3
 * message with the position boxed in obj. The list jump therefore runs through the handler's
 * message queue instead of inside the touch callback.
 */
package unnamed;

import android.os.Message;

import com.calrevex.more.CitySettingActivity;
import com.calrevex.view.LetterSideView;

public class CitySettingPointListener implements LetterSideView.PointListener {
			final CitySettingActivity activity;
			
			public CitySettingPointListener(CitySettingActivity context) {
				this.activity = context;
			}
			@Override
		    public void pointPosition(int position) {
		        Message msg = CitySettingActivity.getHandler(activity).obtainMessage(3);
		        msg.obj = position;		        
		        CitySettingActivity.getHandler(activity).sendMessage(msg);
		    }
		};
