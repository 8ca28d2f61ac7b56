/*
 * Downloads images embedded in long-comment HTML and sizes each one to fit the screen width.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;

import com.calrevex.movie.LongCommentsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LongCommentsImageGetter implements Html.ImageGetter {

	public LongCommentsImageGetter(LongCommentsActivity activity) {
		this.activity = activity;
	}

	final LongCommentsActivity activity;

	@Override
	public Drawable getDrawable(String source) {

		URL url = null;
		Drawable dr = null;
		// A failed connection or read is printed, and null is returned unsized.
		try {
			url = new URL(source);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			dr = Drawable.createFromStream(is, "111");
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != dr) {
			DisplayMetrics dm = new DisplayMetrics();    
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int width = dm.widthPixels;
			// Images wider than the screen width minus a 40-pixel margin are forced to that width,
			// with height set to 0.75 of it, a 4:3 box regardless of the original ratio. For
			// example, a 1080-pixel screen and a 1200-pixel image give 1040 by 780. Narrower
			// images keep their intrinsic size.
			if(dr.getIntrinsicWidth() > width - 40){
				int w = width-40;
				int h = (int) (w * 0.75);
				dr.setBounds(0, 0, w,h);
			}else{
				dr.setBounds(0, 0, dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
			}
		}
		return dr;
	}

}
