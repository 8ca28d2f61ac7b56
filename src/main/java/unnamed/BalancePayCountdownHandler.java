/*
 * Drives the balance-payment countdown. Each message with what 0 takes one second off the app-wide
 * remaining time and redraws the timer label in a digital font while the activity is counting.
 * When the time is exactly zero, it cancels the activity's timer and shows the order-timeout
 * dialog. Other message codes are ignored.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.calrevex.a.BaseActivity;
import com.calrevex.pay.BalancePayActivity;
import com.calrevex.util.Utils;

/**
 * descn:余额支付倒计时
 */
public class BalancePayCountdownHandler extends Handler {
	final BalancePayActivity activity;
	public BalancePayCountdownHandler(BalancePayActivity activity) {
		this.activity = activity;
	}
	public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	// Runs on every tick, even when the label is not redrawn, so the shared remaining
            	// time keeps falling.
            	BaseActivity.app.decrementSecond();
                //the counter is running
                if(BalancePayActivity.isCountdown(activity)){
                	String leftTime = Utils.getLeftTime((int)BaseActivity.app.getRemainingMillis());
                	Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/DS-DIGII.TTF");
            		BalancePayActivity.getLeftTimer0(activity).setTypeface(tf, Typeface.BOLD);
            		BalancePayActivity.getLeftTimer0(activity).setText(leftTime);
                }
                //interrupt the counter
                if((int)BaseActivity.app.getRemainingMillis()==0){
                	// The timer is set to null after it is cancelled, so a later zero tick skips
                	// the cancel.
                	if(BalancePayActivity.getTimer(activity)!=null){
                		BalancePayActivity.getTimer(activity).cancel();
                		BalancePayActivity.setTimer(activity, null);
                	}
                	// A null order, or one that is neither flagged nor typed as goods, gets the
                	// text asking to go back and reselect a seat; goods orders are asked to
                	// reselect instead.
                	String tinfo = BalancePayActivity.getOrder(activity) != null && (BalancePayActivity.getOrder(activity).isGoodsOrder || "goods".equals(BalancePayActivity.getOrder(activity).orderType))?"订单已超时，请返回重新选择":"订单已超时，请返回重新选座";
                	BalancePayActivity.showMessageDialog(activity, 100, "提示", tinfo);
                }
                break;
            }
        }
}
