/*
 * Bridges Android service binding to MobileSecurePayer: on connect it stores the IAlixPay proxy
 * under the payer's lock and wakes one thread waiting on that lock. On disconnect it clears the
 * reference.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;
import com.calrevex.alipay.MobileSecurePayer;

public class AlixServiceConnection implements ServiceConnection{

	final MobileSecurePayer payer;
	
	public AlixServiceConnection(MobileSecurePayer payer){
		this.payer = payer;
	}
	
	@Override
	public void onServiceConnected(ComponentName name,IBinder service){
		// notify must run while holding payer.lock. Setting alixPay inside the same block means
		// the woken waiter sees the proxy.
		synchronized (payer.lock){
			payer.alixPay = IAlixPay.Stub.asInterface(service);
			payer.lock.notify();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name){
		payer.alixPay=null;
	}

}
