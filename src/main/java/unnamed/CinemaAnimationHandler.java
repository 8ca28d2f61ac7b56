/*
 * Advances a CinemaFragment's advertisement flipper by one page when it receives message code 500,
 * using the push_left_in and push_left_out animations, and then moves the ad indicator along.
 * Other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import com.calrevex.main.CinemaFragment;
import com.calrevex.unicom.R;

public class CinemaAnimationHandler extends Handler{
			final CinemaFragment fragment;
			
			public CinemaAnimationHandler(CinemaFragment context) {
				this.fragment = context;
			}
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 500) {
					// Clears any running animation and loads new animation instances on each
					// message before showNext.
					CinemaFragment.getAdvertFlipper(fragment).clearAnimation();
					CinemaFragment.getAdvertFlipper(fragment).setInAnimation(AnimationUtils.loadAnimation(fragment, R.anim.push_left_in));
					CinemaFragment.getAdvertFlipper(fragment).setOutAnimation(AnimationUtils.loadAnimation(fragment, R.anim.push_left_out));
					CinemaFragment.getAdvertFlipper(fragment).showNext();
					CinemaFragment.showNextAdIndicator(fragment);
				}
			};
		};
