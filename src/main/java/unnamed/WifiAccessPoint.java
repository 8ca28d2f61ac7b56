/*
 * Holder for one access point, with the BSSID and signal level that WifiScanner copies from each
 * scan result or from the current connection.
 */
package unnamed;

public class WifiAccessPoint {
    public int level;
    public String bssid;
}
