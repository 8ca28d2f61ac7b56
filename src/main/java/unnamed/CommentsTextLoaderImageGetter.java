/*
 * Gives Html.fromHtml the images for the comments text loader by opening each source URL and
 * decoding the response into a Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.calrevex.movie.CommentsTextLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CommentsTextLoaderImageGetter implements Html.ImageGetter {

	public CommentsTextLoaderImageGetter(CommentsTextLoader loader) {
		this.loader = loader;
	}

	final CommentsTextLoader loader;

	/**
	 * Connecting and reading happen on the calling thread. A malformed URL or read failure is
	 * caught as IOException, and the method returns null.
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

		// A successfully decoded image is always drawn into a fixed 120 by 80 pixel box.
		if (dr != null)
			dr.setBounds(0, 0, 120, 80);
		return dr;
	}
}
