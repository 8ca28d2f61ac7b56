package com.calrevex.xml.model;

import java.io.Serializable;

/**
 * Bank offered for Tenpay one-click pay; code is the bank type sent to Tenpay, name is shown.
 */
public class Bank implements Serializable {
	/**
	 * Both fields are public and stay null until assigned.
	 */
	public String code;
	public String name;
}
