/*
 * Receives incoming SMS broadcasts and rebuilds each message from the "pdus" extra. For messages
 * from one fixed sender, it takes the first six-digit run in the body and hands it to the
 * ISMSOperator set through setISMSOperator. Nothing is delivered when no operator is set or no
 * code is found.
 */
package com.calrevex.wala;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.calrevex.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSListener extends BroadcastReceiver {
	
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	private ISMSOperator operator;
	
	public interface ISMSOperator {
		void doCode(String CODE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdusObjArray = (Object[]) bundle.get("pdus");
				SmsMessage[] msgs = new SmsMessage[pdusObjArray.length];
				
				for (int m = 0; m < msgs.length; m++) {
					msgs[m] = SmsMessage.createFromPdu((byte[]) pdusObjArray[m]);
				}
				
				for (SmsMessage msg : msgs) {
					String smsContent = msg.getMessageBody();
					String sender = msg.getOriginatingAddress();
					
					if("1065502182225".equals(sender)){
						String CODE = getCode(smsContent);
						if(operator != null && StringUtils.isNotBlank(CODE)){
							operator.doCode(CODE);
						}
					}
				}
				
			}
		}
	}
	
	private String getCode(String body){
		// Matches six digits that are not followed by another digit, so a longer run yields its
		// last six: "1234567" gives "234567".
		Pattern pattern = Pattern.compile("[0-9]\\d{5}(?!\\d)");
		Matcher matcher = pattern.matcher(body);
		if(matcher.find()){
			return matcher.group(0);
		}
		
		return null;
	}

	public void setISMSOperator(ISMSOperator operator) {
		this.operator = operator;
	}
	
	
}
