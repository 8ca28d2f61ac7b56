package testutil;

import java.security.MessageDigest;

/**
 * The check code the replacement server sends to a mobile (the app gets it by SMS): by the rule
 * documented at stubs.server.ApiShop.checkCode, the n-th code sent to a mobile is the first 8 hex
 * digits of md5(mobile + ":" + n), modulo 1000000, as 6 digits.
 */
public final class CheckCodes {
    private CheckCodes() {
    }

    public static String nth(String mobile, int n) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest((mobile + ":" + n).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Four bytes give 8 hex digits, up to ffffffff = 4294967295, which needs a long, not
            // an int.
            for (int i = 0; i < 4; i++) {
                hex.append(String.format("%02x", b[i] & 0xff));
            }
            // %06d pads small remainders, e.g. 42 becomes "000042".
            return String.format("%06d", Long.parseLong(hex.toString(), 16) % 1000000);
        } catch (Exception e) {
            // MD5 and UTF-8 are always available in Java; this only turns checked exceptions into
            // unchecked ones.
            throw new IllegalStateException(e);
        }
    }
}
