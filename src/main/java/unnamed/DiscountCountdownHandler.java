/*
 * Counts down on the discount screen. Each what-0 message removes a second from the app-wide
 * remaining time and shows the formatted time in a digital font while the activity is counting. At
 * exactly zero, and only if the activity's status is 2, it cancels and clears the timer and shows
 * the order-timeout dialog.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.calrevex.a.BaseActivity;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.util.Utils;

/**
 * 倒计时
 */
public class DiscountCountdownHandler extends Handler {
	final DiscountActivity activity;
	public DiscountCountdownHandler(DiscountActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 0:
	            	BaseActivity.app.decrementSecond();
	                //the counter is running
	            	String leftTime = Utils.getLeftTime((int)BaseActivity.app.getRemainingMillis());
	                if(DiscountActivity.isCountdown(activity)){
	                	Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/DS-DIGII.TTF");
	                	DiscountActivity.getLeftTimerView(activity).setTypeface(tf, Typeface.BOLD);
	                	DiscountActivity.getLeftTimerView(activity).setText(leftTime);
	                }
	                //interrupt the counter
	                if((int)BaseActivity.app.getRemainingMillis()==0){
	                	// With any other status, a zero tick neither cancels the timer nor shows a
	                	// dialog.
	                	if(DiscountActivity.getStatus(activity)==2){
	                		if(DiscountActivity.getTimer(activity)!=null){
	                			DiscountActivity.getTimer(activity).cancel();
	                			DiscountActivity.setTimer(activity, null);
	                		}
	                		String tinfo = DiscountActivity.getOrder(activity).isGoodsOrder || "goods".equals(DiscountActivity.getOrder(activity).orderType)?"订单已超时，请返回重新选择":"订单已超时，请返回重新选座";
	                		DiscountActivity.showMessageDialog(activity, 100, "提示", tinfo);
	                	}
	                }
	                break;
	            }
	        }
}
