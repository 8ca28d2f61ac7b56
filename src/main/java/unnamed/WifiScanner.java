package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanning for Wi-Fi access points.
 */
public class WifiScanner {

	private WifiManager wifiManager;

	private List<ScanResult> scanResults;

	/**
	 * A simple one-shot Wi-Fi scan.
	 * 
	 * @param context
	 *            The context used to get the Wi-Fi service.
	 * @return A list of access points; may be empty, or null if Wi-Fi is
	 *         disabled or unavailable.
	 */
	public ArrayList<WifiAccessPoint> scan(Context context) throws Exception {
		try {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		ArrayList<WifiAccessPoint> result = null;
		// Null is returned when the service is missing or Wi-Fi is off, which is distinct from an
		// empty list.
		if (null != wifiManager && wifiManager.isWifiEnabled()) {
			startScan();
			result = buildAccessPoints();
		}
		return result;
	}

	private void startScan() {
		// startScan does not wait for the scan to finish, so getScanResults returns whatever
		// results the system last held.
		wifiManager.startScan();
		scanResults = wifiManager.getScanResults();
	}

	private ArrayList<WifiAccessPoint> buildAccessPoints() {
		ArrayList<WifiAccessPoint> accessPoints = new ArrayList<WifiAccessPoint>();
		if (scanResults != null) {

			for (int i = 0; i < scanResults.size(); i++) {
				WifiAccessPoint accessPoint = new WifiAccessPoint();
				accessPoint.bssid = scanResults.get(i).BSSID;
				accessPoint.level = scanResults.get(i).level;
				accessPoints.add(accessPoint);
			}
		}

		// no scan results: fall back to the currently connected access point
		if (accessPoints.size() == 0) {
			// When the device is not connected, the fallback entry can carry a null BSSID.
			if ((wifiManager.getConnectionInfo()) != null) {
				WifiAccessPoint accessPoint = new WifiAccessPoint();
				accessPoint.bssid = wifiManager.getConnectionInfo().getBSSID();
				accessPoint.level = wifiManager.getConnectionInfo().getRssi();
				accessPoints.add(accessPoint);
			}
		}

		return accessPoints;
	}
}
