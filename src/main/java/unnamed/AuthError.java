package unnamed;

/**
 * An error reported by the Weibo client during single sign-on.
 */
public class AuthError extends Exception {

	/**
	 * Carries the client's message only, with no code or cause.
	 */
	public AuthError(String message) {
		super(message);
	}
}
