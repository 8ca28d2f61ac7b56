package com.calrevex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyAsyncTaskTest {

	private Integer delivered;

	/** Raw subclass overriding doInBackground(String...), as several screens do. */
	class LengthTask extends MyAsyncTask {
		@Override
		protected Integer doInBackground(String... params) {
			return params[0].length() + params[1].length();
		}

		@Override
		protected void onPostExecute(Integer result) {
			delivered = result;
		}
	}

	@Test
	public void rawTaskWithStringParamsDeliversResultOnMainThread() throws Exception {
		new LengthTask().execute("abc", "de");
		for (int i = 0; i < 100 && delivered == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Integer.valueOf(5), delivered);
	}
}
