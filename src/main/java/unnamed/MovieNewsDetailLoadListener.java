/*
 * When the TouchView reports that an image has loaded, hides the loading bar and shows the
 * TouchView. It does this only if the image layout is still visible at that moment.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.calrevex.movie.MovieNewsDetailActivity;
import com.calrevex.view.TouchView;

public class MovieNewsDetailLoadListener implements TouchView.ILoadCompleteListener {

	public MovieNewsDetailLoadListener(MovieNewsDetailActivity activity) {
		this.activity = activity;
	}

	final MovieNewsDetailActivity activity;

	
	public void onLoad(ImageView iv) {
		if (MovieNewsDetailActivity.getImgViewLayout(activity).getVisibility() == View.VISIBLE) {
			MovieNewsDetailActivity.getLoadingBar(activity).setVisibility(View.GONE);
			MovieNewsDetailActivity.getTouchView(activity).setVisibility(View.VISIBLE);
		}
	}
}
