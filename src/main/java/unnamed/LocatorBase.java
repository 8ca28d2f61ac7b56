package unnamed;

import com.fenbetia.wps.LocationFix;

/**
 * Base of the locators: a locator works out a location and reports to its listener.
 */
public abstract class LocatorBase {
	protected final LocatorListener listener;

	protected LocatorBase(LocatorListener listener) {
		this.listener = listener;
	}

	/**
	 * Results go to listener, which is fixed at construction.
	 */
	public abstract void locate(LocationFix fix);
}
