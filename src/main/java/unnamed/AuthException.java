package unnamed;

/**
 * A failure on this side while starting single sign-on.
 */
public class AuthException extends Exception {

	/**
	 * Carries a message only, with no cause attached.
	 */
	public AuthException(String message) {
		super(message);
	}
}
