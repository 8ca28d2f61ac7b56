// Stand-in for com.unionpay.upomp.bypay.util.Utils (UnionPay UPOMP payment plug-in, not served by any registry).
package com.unionpay.upomp.bypay.util;

public class Utils {
	private static String packageName;

	/** The package the plug-in returns to after paying. */
	public static void setPackageName(String name) {
		packageName = name;
	}
}
