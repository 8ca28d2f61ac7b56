/*
 * Handles messages for a CommonWebHtmlView. A message whose what is 65536 carries an image URL
 * that is tag-cleared and passed to the view's big-image listener, and a message whose what is 1
 * carries a phone number that opens the dialer.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.calrevex.util.StringUtils;
import com.calrevex.view.CommonWebHtmlView;

public class CommonWebHtmlViewHandler extends Handler{
	
	final CommonWebHtmlView view;

	public CommonWebHtmlViewHandler(CommonWebHtmlView view) {
		super();
		this.view = view;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 65536){
			String imgUrl = (String)msg.obj;
			if(StringUtils.isNotBlank(imgUrl)){
				// URLs containing this file name are ignored, so that image never opens the
				// large-image view.
				String notShowFlag = "bk_news.png";
				if(!imgUrl.contains(notShowFlag) && view.iLoadBigImgListener != null)
		            view.iLoadBigImgListener.onShow(view.clearTag(imgUrl));
			}
		}else if(msg.what == 1){
			String num = (String)msg.obj;
			if(StringUtils.isNotBlank(num)){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
				view.context.startActivity(intent);
			}
		}
		// Called for every message, including what values that neither branch handles.
		super.handleMessage(msg);
	}
}
