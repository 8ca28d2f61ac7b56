/*
 * Feed subclass carrying a send-message result and its message text, both null until their setters
 * are called.
 */
package com.calrevex.xml.model;

public class SendMsgModel extends Feed {
	private String result;
	private String msg;


	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
