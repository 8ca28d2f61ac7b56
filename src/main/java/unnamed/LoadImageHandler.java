/*
 * Switches a LoadImageView between its progress indicator and its image by message code: 1 shows
 * the bitmap in msg.obj, 2 shows progress, and 3 shows the bitmap at index 1 of a list in msg.obj.
 * Other codes change nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.view.LoadImageView;

import java.util.ArrayList;
import java.util.List;

public class LoadImageHandler extends Handler {
	
	final LoadImageView view;

	public LoadImageHandler(LoadImageView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			view.progress.setVisibility(View.GONE);
			view.img.setVisibility(View.VISIBLE);
			view.img.setImageBitmap((Bitmap) msg.obj);
			break;
		}
		case 2:
			view.progress.setVisibility(View.VISIBLE);
			view.img.setVisibility(View.GONE);
			break;
		case 3:{
			view.progress.setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			List<Bitmap> list = (ArrayList<Bitmap>) msg.obj;
			view.img.setVisibility(View.VISIBLE);
			// The list for code 3 must hold at least two bitmaps, since index 1 is the second
			// entry.
			view.img.setImageBitmap(list.get(1));
			break;
		}
		default:
			break;
		}
	}
}
