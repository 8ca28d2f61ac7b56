/*
 * Feed wrapping a single HotAct, non-null until replaced through setHotAct.
 */
package com.calrevex.xml.model;

public class HotActFeed extends Feed {
	private HotAct hotAct = new HotAct();
	public HotAct getHotAct() {
		return hotAct;
	}
	public void setHotAct(HotAct hotAct) {
		this.hotAct = hotAct;
	}
}
