package unnamed;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's cells and network. getRecordInfos must run first: it also records the network
 * type and the operator code (MNC, such as "00" or "01") that getNetworkType and getSubtypeName
 * return.
 */
public class DeviceInfo {
	private int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
	private String subtypeName = "";

	/** One record per visible cell: code is the cell type, size its signal in dBm. */
	public ArrayList<RecordInfo> getRecordInfos(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		// The operator code is the 3-digit MCC followed by the MNC, e.g. "46001" gives "01";
		// shorter text keeps the previous value.
		if (operator != null && operator.length() > 3) {
			subtypeName = operator.substring(3);
		}
		// Read once per call, so both getters show the state of the last getRecordInfos.
		networkType = tm.getNetworkType();
		ArrayList<RecordInfo> list = new ArrayList<RecordInfo>();
		// getAllCellInfo can return null; then the list is empty.
		List<CellInfo> cells = tm.getAllCellInfo();
		if (cells != null) {
			for (CellInfo cell : cells) {
				RecordInfo info = new RecordInfo();
				info.title = tm.getNetworkOperatorName();
				// Every record gets the phone's network type, not the cell's own type.
				info.code = networkType;
				info.size = cell.getCellSignalStrength().getDbm();
				// 1 marks a cell the phone is registered on, 0 one it only sees.
				info.flag = cell.isRegistered() ? 1 : 0;
				list.add(info);
			}
		}
		return list;
	}

	public int getNetworkType() {
		return networkType;
	}

	public String getSubtypeName() {
		return subtypeName;
	}
}
