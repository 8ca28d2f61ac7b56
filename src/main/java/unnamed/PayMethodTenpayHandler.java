/*
 * Handles the Tenpay result with what 622890 by cutting out the text between the RESULT_MESSAGE
 * tags. If that text is exactly the payment-success phrase, it opens OrderSuccessActivity with the
 * pay price and closes the screen. Any other non-blank text is shown in a dialog, and blank text
 * is ignored.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calrevex.pay.OrderSuccessActivity;
import com.calrevex.pay.PayMethodActivity;
import com.calrevex.util.StringUtils;

public class PayMethodTenpayHandler extends Handler {
    final PayMethodActivity activity;

    public PayMethodTenpayHandler(PayMethodActivity activity) {
        this.activity = activity;
    }
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            String strRet = (String) msg.obj;
            switch (msg.what) {
                case 622890: {
                    // 取出 RESULT_MESSAGE 节点中的文字
                    int s = strRet.indexOf("<RESULT_MESSAGE>");
                    int e = strRet.indexOf("</RESULT_MESSAGE>");
                    // For "<RESULT_MESSAGE>ok</RESULT_MESSAGE>", s is 0, the start is 16 and e is
                    // 18, giving "ok". A missing closing tag makes e -1, so substring throws and
                    // the catch below swallows it without any dialog.
                    String rs = strRet.substring(s + "<RESULT_MESSAGE>".length(), e);
                    if(StringUtils.isNotBlank(rs)) {
                        if("支付成功".equals(rs)){
                            Intent intent = new Intent(activity, OrderSuccessActivity.class);
                            intent.putExtra("payPrice", PayMethodActivity.getPayPrice(activity));
                            activity.startActivity(intent);
                            activity.finish();
                        }else{
                            activity.showDialog(activity, "提示", rs, android.R.drawable.ic_dialog_info);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
