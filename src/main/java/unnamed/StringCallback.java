package unnamed;

/**
 * Passes a string back from a wala adapter to its screen. The adapters call onSelected with
 * their own tag when a wala of theirs is opened (setTagHandler, setTagChangedCallback) and
 * onResult with it for setListener; a screen implements the one it listens to.
 */
public interface StringCallback {

	/**
	 * Both default to doing nothing, so a screen overrides only the one it needs.
	 */
	public default void onSelected(String tag) {
	}

	public default void onResult(String str) {
	}
}
