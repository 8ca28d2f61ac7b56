/*
 * Feed carrying a list of phone number strings; setTelList keeps the caller's list itself.
 */
package com.calrevex.xml.model;

import java.util.ArrayList;
import java.util.List;

public class InviteMobileModel extends Feed {
	private List<String> telList=new ArrayList<String>();

	public List<String> getTelList() {
		return telList;
	}

	public void setTelList(List<String> telList) {
		this.telList = telList;
	}
}
