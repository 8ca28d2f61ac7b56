/*
 * Handles a one-click pay result by posting, through the activity's handler, a dialog that shows
 * retmsg with an OK button that only closes it. The retcode is not checked, so success and failure
 * alike just show the message.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calrevex.pay.TencentPayActivity;
import com.tenpay.android.oneclickpay.open.IPayCallback;

public class TencentPayCallback implements IPayCallback
{
	final TencentPayActivity activity;
	
	public TencentPayCallback(TencentPayActivity activity){
		this.activity=activity;
	}
	public void onPayCallback(String retcode,final String retmsg){
		TencentPayActivity.getHandler(activity).post(new Runnable()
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
