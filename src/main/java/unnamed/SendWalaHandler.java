/*
 * Handles messages on the thread whose Looper the handler was created on, here to open the emoji
 * panel of a SendWalaActivity. Only message 0x12 is acted on; every other what value is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calrevex.unicom.R;
import com.calrevex.view.CircleFlowIndicator;
import com.calrevex.view.ExpressionView;
import com.calrevex.wala.SendWalaActivity;
import com.calrevex.wala.WalaContentTool;

import java.util.HashMap;

public class SendWalaHandler extends Handler {
	
	final SendWalaActivity activity;

	public SendWalaHandler(SendWalaActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		//初始化表情管理
		case 0x12:
			//初始化表情管理
			if(SendWalaActivity.getExpressionView(this.activity) == null){
				// The expression view is looked up and wired only while it is unset; later 0x12
				// messages skip straight to showing the panel.
				SendWalaActivity.setExpressionView(this.activity, (ExpressionView)this.activity.findViewById(R.id.expression_view));
				HashMap<String, String> expressionMap = WalaContentTool.getExpressionMap();
				SendWalaActivity.getExpressionView(this.activity).initExpression(expressionMap);
				SendWalaActivity.getExpressionView(this.activity).bindEditText(SendWalaActivity.getContentEditText(this.activity));
				CircleFlowIndicator indicator = (CircleFlowIndicator)this.activity.findViewById(R.id.flow_indicator);
				indicator.setViewFlow(SendWalaActivity.getExpressionView(this.activity), 3);
				SendWalaActivity.getExpressionView(this.activity).setViewSwitchListener(indicator);
			}	
			// Runs on every 0x12: shows the panel and switches the toggle button to a keyboard
			// icon tagged "key".
			SendWalaActivity.getExpressionLayout(this.activity).setVisibility(View.VISIBLE);
			SendWalaActivity.getFaceOrKey(this.activity).setImageResource(R.drawable.icon_keyborad);
			SendWalaActivity.getFaceOrKey(this.activity).setTag("key");
			break;
		default:
			break;
		}
	}
}
