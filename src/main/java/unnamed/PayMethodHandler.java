/*
 * Runs the payment-method screen's UI work from messages. 10001 starts a SubmitPayTask, 10002
 * shows an error dialog, and 10003 and 10004 show and dismiss a wait dialog. 10005 shows a toast.
 * 0 is a countdown tick on the app-wide remaining time that redraws the timer and, at zero, ends
 * the order.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.calrevex.a.BaseActivity;
import com.calrevex.pay.PayMethodActivity;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;

public class PayMethodHandler extends Handler {
    final PayMethodActivity activity;

    public PayMethodHandler(PayMethodActivity activity) {
        this.activity = activity;
    }
    public void handleMessage(Message msg) {
    	String message = null;
        switch (msg.what) {
        case 10001:
            {
                message = (String)msg.obj;
                if(StringUtils.isNotBlank(message)){
                    // A new task is created for each message; a blank message starts it with no
                    // arguments rather than a blank one.
                    activity.new SubmitPayTask().execute(message);
                }else{
                    activity.new SubmitPayTask().execute(new String[0]);
                }
                break;
            }
        case 10002:
        {
        	message = (String)msg.obj;
            activity.showErrorDialog(activity, message);
            break;
        }
        case 0:
        {
            // The second is taken off on every tick, whether or not the label is redrawn.
            BaseActivity.app.decrementSecond();
            //the counter is running
            if(PayMethodActivity.isCountdown(activity)){
            	String leftTime = Utils.getLeftTime((int)BaseActivity.app.getRemainingMillis());
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/DS-DIGII.TTF");
            	PayMethodActivity.getLeftTimer0(activity).setTypeface(tf, Typeface.BOLD);
                PayMethodActivity.getLeftTimer0(activity).setText(leftTime);
            }
            //interrupt the counter
            if((int)BaseActivity.app.getRemainingMillis()==0){
            	if(PayMethodActivity.getTimer(activity)!=null){
            		PayMethodActivity.getTimer(activity).cancel();
            		PayMethodActivity.setTimer(activity, null);
            	}
            	// The timer is cancelled even when the activity is not running, but the timeout
            	// dialog is shown only while it is. Goods orders get the reselect text, and other
            	// orders get the reselect-seat text.
            	if(PayMethodActivity.isActivityRunning(activity)){
            		String tinfo = PayMethodActivity.getOrder(activity).isGoodsOrder || "goods".equals(PayMethodActivity.getOrder(activity).orderType)?"订单已超时，请返回重新选择":"订单已超时，请返回重新选座";
            		PayMethodActivity.showAlertDialog(activity, 100, "提示", tinfo);
            	}
            }
            break;
        }
        case 10003:
        {
            message = (String)msg.obj;
            PayMethodActivity.showWaitDialog(activity, message);
            break;
        }
        case 10004:
        {
            PayMethodActivity.dismissWaitDialog(activity);
            break;
        }
        case 10005:{
            message = (String)msg.obj;
            PayMethodActivity.showToastMessage(activity, message);
        }
        }
    }
}
