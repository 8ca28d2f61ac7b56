/*
 * Html.ImageGetter that downloads each image source with a blocking URLConnection, so the calling
 * thread waits for the download. It then sizes the image to the screen width minus 40 pixels, at a
 * 4:3 aspect.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;

import com.calrevex.cinema.CinemaDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CinemaHtmlImageGetter implements Html.ImageGetter {
    final CinemaDetailActivity activity;

    public CinemaHtmlImageGetter(CinemaDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable d = null;
        try {
            URL url = new URL(source);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            d = Drawable.createFromStream(is, "111");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (d != null) {
            d.setBounds(0, 0, 64 * 5, 48 * 5);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            // Replaces the fixed bounds set just above, e.g. a 1080-pixel-wide screen gives 1040
            // by 780.
            d.setBounds(0, 0, width - 40, (int) ((width - 40) * .75));
        }
        return d;
    }

}
