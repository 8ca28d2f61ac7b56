package unnamed;

import android.util.Base64;

/**
 * Standard Base64 on one line, as used for OAuth and Taobao signatures.
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the whole output on one line, with no line breaks inside a signature.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
