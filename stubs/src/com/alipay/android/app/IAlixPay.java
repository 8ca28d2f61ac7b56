// Stand-in for com.alipay.android.app.IAlixPay (the AIDL interface of the Alipay secure-pay service, not served by any registry).
// Billing stand-in: the service protocol is not reproduced. Stub.asInterface gives, for any binder,
// a local answerer whose Pay() returns the service's "cancelled by the user" result
// (resultStatus 6001), i.e. unpaid. Only a test may set another answer.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IAlixPay {

	/** Pays the order and returns the result string: resultStatus={..};memo={..};result={..} */
	String Pay(String orderInfo) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {
		static final String UNPAID = "resultStatus={6001};memo={操作已经取消};result={}";
		private static String answer = UNPAID;

		/** For tests only: the result string later payments answer with. */
		public static void setAnswer(String result) {
			answer = result;
		}

		public static IAlixPay asInterface(IBinder obj) {
			if (obj instanceof IAlixPay) {
				return (IAlixPay) obj;
			}
			return new Stub() {
				public String Pay(String orderInfo) {
					return answer;
				}
			};
		}
	}
}
