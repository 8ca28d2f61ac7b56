/*
 * Works out a network name and stores it on the activity: "wifi" when Wi-Fi is connected,
 * otherwise a name derived from fresh device info and the network type. Only the non-Wi-Fi name is
 * also saved in the session.
 */
package unnamed;

import com.calrevex.a.BaseActivity;
import com.calrevex.util.AppUtil;

public class NetworkNameTask implements Runnable {
	final BaseActivity activity;
	
	public NetworkNameTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DeviceInfo info = new DeviceInfo();
	    BaseActivity.readSignalStrength(activity, info);
	    if (AppUtil.isWifiContected(BaseActivity.app)) {
	    	activity.networkName = "wifi";
	    } else {
	        // A networkType of 0 is treated as unknown and derived from the device info just read.
	        if(activity.networkType==0){
				activity.networkType =BaseActivity.networkTypeOf(activity, info);
			}
	        activity.networkName = BaseActivity.networkNameOf(activity, activity.networkType, info.getSubtypeName());
			activity.getAppSession().put("devicenetinfo", activity.networkName);
	    }
	}

}
