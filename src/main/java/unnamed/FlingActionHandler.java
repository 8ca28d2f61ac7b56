/*
 * Calls showMove on the wrapped FlingActionView for each message, ignoring what and payload.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.view.FlingActionView;

public class FlingActionHandler extends Handler{
	
	final FlingActionView view;

	public FlingActionHandler(FlingActionView view) {
		super();
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.showMove();
	}

}
