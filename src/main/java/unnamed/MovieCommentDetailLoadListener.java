/*
 * When the TouchView reports a finished image, swaps the loading bar for the TouchView. It does
 * this only while the image layout is visible, so a load completing while the layout is hidden
 * leaves both views as they are.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.calrevex.movie.MovieCommentDetailActivity;
import com.calrevex.view.TouchView;

public class MovieCommentDetailLoadListener implements TouchView.ILoadCompleteListener {

	public MovieCommentDetailLoadListener(MovieCommentDetailActivity activity) {
		this.activity = activity;
	}

	final MovieCommentDetailActivity activity;
	
	public void onLoad(ImageView iv) {
		if(MovieCommentDetailActivity.getImgViewLayout(activity).getVisibility()==View.VISIBLE){
			MovieCommentDetailActivity.getLoadingBar(activity).setVisibility(View.GONE);
			MovieCommentDetailActivity.getTouchView(activity).setVisibility(View.VISIBLE);
		}
	}
}
