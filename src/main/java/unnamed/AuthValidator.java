package unnamed;

import android.text.TextUtils;

/**
 * An access token with its lifetime in seconds, counted from now.
 */
public class AuthValidator {
	private String token;
	private long expiresTime;

	public AuthValidator(String token, String expiresIn) {
		this.token = token;
		// A null lifetime, "0" or text that is not a number leaves expiresTime at 0, which isValid
		// reads as never expiring.
		if (expiresIn != null && !expiresIn.equals("0")) {
			try {
				// Seconds become an absolute time in ms, e.g. "3600" gives now + 3,600,000.
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
	}

	/** Valid when there is a token that has not expired; no lifetime means it does not expire. */
	public boolean isValid() {
		return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}
}
