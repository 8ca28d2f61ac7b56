/*
 * Shows the activity's bar on message code 1 and hides it on any other code. A null message
 * changes nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.more.FullContentActivity;

public class FullContentHandler extends Handler{
			final FullContentActivity activity;
			
			public FullContentHandler(FullContentActivity context) {
				this.activity = context;
			}
			
			@Override
			public void handleMessage(Message msg) {
				if(msg != null){
					if(msg.what == 1)
						FullContentActivity.showBarOf(activity);
					else
						FullContentActivity.hideBarOf(activity);
				}
			}
		};
