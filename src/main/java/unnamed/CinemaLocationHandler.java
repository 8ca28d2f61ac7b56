/*
 * Updates a CinemaFragment's location text and spinner from messages. Code 100 marks the start of
 * locating, and any other code ends it by clearing the refreshing state and stopping the spin.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.main.CinemaFragment;

public class CinemaLocationHandler extends Handler{
			final CinemaFragment fragment;
			
			public CinemaLocationHandler (CinemaFragment context) {
				this.fragment = context;
			}
			
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == 100) {
					CinemaFragment.getLocationAddressText(fragment).setText("定位中...");
					CinemaFragment.startSpin(fragment);
				} else {
					CinemaFragment.setRefreshing(fragment, false);
					// Code 1 carries the address String in obj and code -1 shows the failure text.
					// Any other code only ends refreshing and spinning and leaves the text as it
					// was.
					if (what == 1) {
						String addr = (String) msg.obj;	
						CinemaFragment.getLocationAddressText(fragment).setText(addr);
					} else if (what == -1){
						CinemaFragment.getLocationAddressText(fragment).setText("定位失败");
					}
					CinemaFragment.stopSpin(fragment);
				}
			};
		};
