/*
 * Drives the image viewer. What 1 and -1 step to the next or previous picture, 3 shows the
 * activity's temporary bitmap in the current view, and 4 shows a message for the URL in msg.obj.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.calrevex.movie.ShowImageActivity;

public class ShowImageHandler extends Handler {

	public ShowImageHandler(ShowImageActivity activity) {
		this.activity = activity;
	}

	final ShowImageActivity activity;

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Keeps the index within 0 to size-1. With 5 pictures, index 4 ignores a next and
			// index 0 ignores a previous. Animation 0 is set for forward and 1 for backward before
			// showNext.
			if ((ShowImageActivity.getIndex(activity)) < ShowImageActivity.getPictureList(activity).size() - 1) {
				ShowImageActivity.setIndex(activity, ShowImageActivity.getIndex(activity) + 1);
				ShowImageActivity.switchAnim(activity, 0);
				ShowImageActivity.showNext(activity);
					
			}
			break;
		case -1:
			if ((ShowImageActivity.getIndex(activity)) > 0) {
				ShowImageActivity.setIndex(activity, ShowImageActivity.getIndex(activity) - 1);
				ShowImageActivity.switchAnim(activity, 1);
				ShowImageActivity.showNext(activity);
			}
			break;
		case 3:
			// The switcher's current view is cast to GifImageView and reset before the still
			// bitmap is fitted to its center.
			GifImageView imgView = (GifImageView) ShowImageActivity.getSwitcher(activity).getCurrentView();
			imgView.reset();
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imgView.setImageBitmap(ShowImageActivity.getTempBitmap(activity));
			break;
		case 4:
			String url = (String) msg.obj;
			ShowImageActivity.showMessage(activity, url);
			break;
		}

	}
}
