/*
 * Holds statistics values as strings that start out empty. toString joins them as labelled pairs
 * such as "CITY = x PAGE = y".
 */
package unnamed;

public class StatInfo {
	public String city = "";
	public String page = "";
	public String usedTime = "";
	public String netType = "";
	public String deviceInfo = "";

	public StatInfo() {
		city = "";
		page = "";
		usedTime = "";
		netType = "";
		deviceInfo = "";
	}

	@Override
	public String toString() {
		return "CITY = " + city + " PAGE = " + page + " USEDTIME = "
				+ usedTime + " NETTYPE = " + netType + " DEVICEINFO = "
				+ deviceInfo;
	}

}
