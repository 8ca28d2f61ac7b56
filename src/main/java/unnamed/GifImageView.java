package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * ImageView that can play a GIF resource as a loading animation. setGif names the resource,
 * startGif plays it in place of the image, reset stops it so a bitmap can be shown. A resource
 * that is not a GIF is shown as a still image.
 */
public class GifImageView extends ImageView {

	private int gifResId = 0;
	private Movie gifMovie;
	private long movieStart = 0;
	private boolean playing = false;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGif(int resId) {
		this.gifResId = resId;
		// Cleared first so a failed decode does not leave the previous resource's movie.
		gifMovie = null;
		InputStream is = null;
		try {
			is = getResources().openRawResource(resId);
			gifMovie = Movie.decodeStream(is);
		} catch (Exception e) {
			gifMovie = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		if (gifMovie != null && gifMovie.duration() <= 0) {
			// A still picture decodes as a movie without duration; it is shown as an image.
			gifMovie = null;
		}
	}

	public void startGif() {
		// With no resource set, starting does nothing.
		if (gifResId == 0) {
			return;
		}
		playing = true;
		// 0 marks the start as unset; the first drawn frame takes its time.
		movieStart = 0;
		if (gifMovie == null) {
			// With no movie, the resource is shown as a plain image instead.
			setImageResource(gifResId);
		}
		invalidate();
	}

	public void reset() {
		playing = false;
		movieStart = 0;
		// Clears the image too, so any bitmap must be set after reset.
		setImageDrawable(null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A still image or a stopped view draws like a plain ImageView.
		if (!playing || gifMovie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// Elapsed time wraps by the duration to loop, e.g. 2500 ms into a 1000 ms GIF shows the
		// frame at 500 ms.
		gifMovie.setTime((int) ((now - movieStart) % gifMovie.duration()));
		// The frame is drawn in the middle of the view, unscaled.
		float left = (getWidth() - gifMovie.width()) / 2f;
		float top = (getHeight() - gifMovie.height()) / 2f;
		gifMovie.draw(canvas, left, top);
		// Invalidating from onDraw asks for the next frame, so playback runs until reset.
		invalidate();
	}
}
