/*
 * Advances a HotMovieFragment's advertisement flipper on message code 5, throttled through the
 * fragment's start time. A message arriving less than 1000 ms after the last step is dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import com.calrevex.main.HotMovieFragment;
import com.calrevex.unicom.R;

public class HotMovieAnimationHandler extends Handler{
			final HotMovieFragment fragment;
			
			public HotMovieAnimationHandler(HotMovieFragment context) {
				this.fragment = context;
			}
			
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 5){
					// Example: with the start time at 5000 ms, a message at 5600 is dropped and
					// leaves the start time alone. A message at 6100 advances the flipper and
					// resets the start time to 6100.
					if(System.currentTimeMillis()-HotMovieFragment.getStartTime(fragment)>=1000){
						HotMovieFragment.setStartTime(fragment,System.currentTimeMillis());
						HotMovieFragment.getAdvertFlipper(fragment).clearAnimation();
						HotMovieFragment.getAdvertFlipper(fragment).setInAnimation(AnimationUtils.loadAnimation(fragment, R.anim.push_left_in));
						HotMovieFragment.getAdvertFlipper(fragment).setOutAnimation(AnimationUtils.loadAnimation(fragment, R.anim.push_left_out));
						HotMovieFragment.getAdvertFlipper(fragment).showNext();
						HotMovieFragment.refreshIndicator(fragment);
					}
				}
			};
		};
