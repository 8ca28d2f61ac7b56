/*
 * Runs when the TouchView reports that its image has loaded. It hides the loading bar and shows
 * the touch view, but only while the image layout is visible; otherwise the callback leaves both
 * views as they are.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.calrevex.more.FullContentActivity;
import com.calrevex.view.TouchView;

public class FullContentLoadListener implements TouchView.ILoadCompleteListener{
			final FullContentActivity activity;
			
			public FullContentLoadListener(FullContentActivity context) {
				this.activity = context;
			}
			
			@Override
			public void onLoad(ImageView imgV) {
				if (FullContentActivity.getImgViewLayout(activity).getVisibility() == View.VISIBLE){
					FullContentActivity.getLoadingBar(activity).setVisibility(View.GONE);
					FullContentActivity.getTouchView(activity).setVisibility(View.VISIBLE);
				}
			}
		};
