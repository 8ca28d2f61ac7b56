/*
 * Supplies images for Html rendering in ShowActRuleAct by downloading each URL on the calling
 * thread and sizing the decoded Drawable to the screen. Failures are printed and return null.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;

import com.calrevex.usercenter.ShowActRuleAct;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class RuleImageGetter implements Html.ImageGetter {
	final ShowActRuleAct activity;
	
	public RuleImageGetter(ShowActRuleAct activity) {
		super();
		this.activity = activity;
	}

	@Override
	public Drawable getDrawable(String url) {
		Drawable drawable = null;
		try {
			URL aryURI = new URL(url);
			URLConnection conn = aryURI.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			drawable = Drawable.createFromStream(is, "111");
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (drawable != null) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// Example: on a 1080-pixel-wide screen the limit is 1040, so a 1200-wide image gets
			// bounds 1040 by 780 (a fixed 0.75 ratio), while an 800 by 600 image keeps its own
			// size.
			if (drawable.getIntrinsicWidth() > width - 40) {
				drawable.setBounds(0, 0, width - 40, (int)((width - 40) * 0.75));
			} else
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
		}
		return drawable;
	}
}
