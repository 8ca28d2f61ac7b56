/*
 * Handles messages from the pay helper on the handler's thread. Code 2 closes the progress display
 * and shows an install confirmation for the APK path carried in msg.obj. All messages are then
 * passed to the base Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calrevex.alipay.MobileSecurePayHelper;

public class PayResultHandler extends Handler {

	final MobileSecurePayHelper payHelper;
	
	public PayResultHandler(MobileSecurePayHelper payHelper){
		this.payHelper = payHelper;
	}
	
	@Override
	public void handleMessage(Message msg){

		// Any exception, including a msg.obj that is not a String, is printed and swallowed so
		// message handling continues.
		try {
			switch (msg.what) {
			case 2:{
				this.payHelper.closeProgress();
				String mApkPath = (String)msg.obj;
				this.payHelper.showInstallConfirmDialog(this.payHelper.context,mApkPath);
				break;
			}
			}
			super.handleMessage(msg);
		} catch (Exception e) {
		e.printStackTrace();
		}

	}

}
