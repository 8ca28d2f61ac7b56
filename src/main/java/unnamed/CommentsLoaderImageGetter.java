/*
 * Supplies Html.fromHtml with images for the comments loader by downloading each source URL and
 * decoding the stream into a Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.calrevex.movie.CommentsLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CommentsLoaderImageGetter implements Html.ImageGetter {

	public CommentsLoaderImageGetter(CommentsLoader loader) {
		this.loader = loader;
	}

	final CommentsLoader loader;

	/**
	 * Blocks while it connects and reads. An IOException is printed and null is returned with no
	 * bounds set.
	 */
	@Override
	public Drawable getDrawable(String source) {

		URL url = null;
		Drawable dr = null;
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

		// Each decoded image gets the same fixed 120 by 80 pixel box, whatever its own size or
		// aspect ratio.
		if (dr != null)
			dr.setBounds(0, 0, 120, 80);
		return dr;
	}
}
