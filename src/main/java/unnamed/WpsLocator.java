/*
 * Requests a location through the XPS client. locate creates a new XPS on the stored context and
 * asks for a location without street-address lookup, reporting to the single WpsCallback instance.
 */
package unnamed;

import android.content.Context;

import com.fenbetia.wps.LocationFix;
import com.fenbetia.wps.WPSAuthentication;
import com.fenbetia.wps.WPSLocationCallback;
import com.fenbetia.wps.WPSStreetAddressLookup;
import com.fenbetia.wps.XPS;

/**
 * Class for getting location information using the Skyhook WPS API.
 */
public class WpsLocator extends LocatorBase {
	private XPS xps;
	private Context context;

	public WpsLocator(LocatorListener listener, Context context) {
		super(listener);
		this.context = context;
	}

	@Override
	public void locate(LocationFix fix) {
		// Each call replaces the xps field with a new client.
		xps = new XPS(context);
		WPSAuthentication auth = new WPSAuthentication("WPS_USERNAME", "WPS_REALM");
		xps.getLocation(auth, WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP, callback);
	}

	/**
	 * Created once per locator, so every locate call reports to the same callback object.
	 */
	private final WpsCallback callback = new WpsCallback();

	class WpsCallback implements WPSLocationCallback {
		private WpsCallback() {
		}
	}
}
