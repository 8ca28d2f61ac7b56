/*
 * Handles the Alipay result, sent as a string with what 1. It dismisses the progress indicator,
 * logs the result, takes the memo from the part containing "memo=", and checks the signature with
 * ResultChecker. A check result of 1 shows the sign-failed dialog. A paid result opens
 * OrderSuccessActivity with the pay price and closes this screen. Anything else shows the memo
 * text, or a fixed cancelled message when the memo reports cancellation.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calrevex.alipay.BaseHelper;
import com.calrevex.alipay.ResultChecker;
import com.calrevex.pay.OrderSuccessActivity;
import com.calrevex.pay.PayMethodActivity;
import com.calrevex.unicom.R;

public class PayMethodAlipayHandler extends Handler {
    final PayMethodActivity activity;
    public PayMethodAlipayHandler(PayMethodActivity activity) {
        this.activity = activity;
    }
    public void handleMessage(Message msg) {
        try {
            String strRet = (String) msg.obj;
            switch (msg.what) {
                case 1: {
                    activity.dismissProgress();
                    BaseHelper.log(activity.TAG, strRet);
                    String memo = "";
                    String[] tem_memo = null;
                    try {
                        String[] tempStr = strRet.split(";");
                        for (String str : tempStr) {
                            str.trim();
                            if (str.indexOf("memo=") >= 0) {
                                // Braces are stripped, and a later matching part overwrites an
                                // earlier one; for "memo={x}" the result is "memo=x".
                                memo = str.replace("{", "").replace("}", "");
                            }
                        }
                        // Splitting on "=" gives ["memo", "x"], so index 1 is the message; any
                        // text after a second "=" is lost.
                        tem_memo = memo.split("=");
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        int retVal = resultChecker.checkSign();
                        boolean isPayOk = resultChecker.isPayOk();
                        // The signature result is tested before the paid flag, so a failed
                        // signature wins even when the result says paid.
                        if (retVal == 1) {
                            activity.showDialog(activity, "提示", activity.getResources().getString(R.string.check_sign_failed), android.R.drawable.ic_dialog_info);
                        } else if(isPayOk){
                            Intent intent = new Intent(activity, OrderSuccessActivity.class);
                            intent.putExtra("payPrice", PayMethodActivity.getPayPrice(activity));
                            activity.startActivity(intent);
                            activity.finish();
                        }else {
                            String memoMsg = memoText(tem_memo);
                            if (memoMsg.contains("操作已经取消")) {
                                activity.showDialog(activity, "提示", "支付宝快捷支付已经取消", android.R.drawable.ic_dialog_info);
                                // This break leaves the switch, so super.handleMessage still runs.
                                break;
                            }
                            activity.showDialog(activity, "提示", memoMsg, android.R.drawable.ic_dialog_info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String memoMsg = memoText(tem_memo);
                        if (memoMsg.contains("操作已经取消")) {
                            activity.showDialog(activity, "提示", "支付宝快捷支付已经取消", android.R.drawable.ic_dialog_info);
                            break;
                        }
                        activity.showDialog(activity, "提示", memoMsg, android.R.drawable.ic_dialog_info);
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the payment-failed text when no memo was split or the memo had no part after
     * "=".
     */
    private static String memoText(String[] tem_memo) {
        return tem_memo != null && tem_memo.length > 1 ? tem_memo[1] : "支付失败";
    }
}
