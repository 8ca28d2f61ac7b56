/*
 * Receives the one-click payment result for the bank-card screen. Retcode "0" opens
 * OrderSuccessActivity with the pay feed's due amount as the pay price and closes the screen. Any
 * other code posts a dialog through the activity's handler that shows retmsg, with an OK button
 * that only closes it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calrevex.pay.OrderSuccessActivity;
import com.calrevex.pay.TencentPayBankActivity;
import com.tenpay.android.oneclickpay.open.IPayCallback;

public class TencentPayBankCallback implements IPayCallback
{
	final TencentPayBankActivity activity;
	
	public TencentPayBankCallback(TencentPayBankActivity activity){
		this.activity = activity;
	}
	
	public void onPayCallback(String retcode,final String retmsg){
		if("0".equalsIgnoreCase(retcode)){
			Intent intent = new Intent(activity, OrderSuccessActivity.class);
			intent.putExtra("payPrice", TencentPayBankActivity.getPayFeed(activity).due);
			activity.startActivity(intent);
			activity.finish();
			return;
		}
		// retmsg is final so the posted Runnable can read it.
		TencentPayBankActivity.getHandler(activity).post(new Runnable()
		{
				public void run(){
					new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage(retmsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which){
							
						}
					})
				.create().show();
					
				}
		});
	}

	}
