/*
 * Supplies the platform telephony service on demand as a Callable, so the lookup can run on an
 * executor or be deferred. The service name is rebuilt once at class load by XORing each character
 * with a key picked by its position modulo 5. Every call then looks up that name through the
 * context taken from the stored provider.
 */
package com.fenbetia;

import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;

class TelephonyManagerCallable implements Callable<TelephonyManager> {

    private static final String serviceName;
    static {
        char[] chars = "".toCharArray();
        int eix = chars.length;
        int ix = 0;
        
        // XOR each character with a key chosen by its position
        if (eix <= 1 || eix > ix)
            do { char b;
                switch (ix % 5) {
                    case 0: b = (char) (chars[ix] ^ 59); break;
                    case 1: b = (char) (chars[ix] ^ 112); break;
                    case 2: b = (char) (chars[ix] ^ 53); break;
                    case 3: b = (char) (chars[ix] ^ 52); break;
                    default: b = (char) (chars[ix] ^ 116); break;
                }
                chars[ix] = b;
                ix++;
            } while (eix != 0 && eix > ix);

        serviceName = new String(chars).intern();
    }

    final ContextProvider provider;
    
    TelephonyManagerCallable(ContextProvider provider) {
        this.provider = provider;
    }

    @Override
    public TelephonyManager call() {
        // getSystemService returns null for an unknown name; that null passes through the cast
        // unchanged.
        return (TelephonyManager) ContextProvider.getContext(provider).getSystemService(serviceName);
    }

}
