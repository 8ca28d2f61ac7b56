/*
 * Html.ImageGetter for OrderDetailActivity. It reads the image from its URL on the calling thread,
 * then sets its bounds to screen width minus 40 and a height of 75% of that width. Failures
 * throwing IOException are printed and return null.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;

import com.calrevex.more.OrderDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class OrderDetailImageGetter implements Html.ImageGetter{
			final OrderDetailActivity activity;
			
			public OrderDetailImageGetter(OrderDetailActivity context) {
				this.activity = context;
			}
			
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable =null;
				URL url;
				InputStream is  = null;
				try {
					url = new URL(source);
					URLConnection conn = url.openConnection();
					conn.connect();
					is = conn.getInputStream();
					drawable = Drawable.createFromStream(is, "111");
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (drawable != null) {
					drawable.setBounds(0, 0, 320, 240);
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);				
					int width = dm.widthPixels;
					// Example: a screen 480 pixels wide gives bounds of 440 by 330.
					drawable.setBounds(0, 0, width - 40, (int)((width - 40) * 0.75));
				}	
				
				return drawable;
			}
		};
