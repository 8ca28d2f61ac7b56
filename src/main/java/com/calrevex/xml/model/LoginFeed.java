/*
 * Feed wrapping one Login, created empty so getLogin is non-null until replaced.
 */
package com.calrevex.xml.model;

public class LoginFeed extends Feed {
	private Login login = new Login();

	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		this.login = login;
	}
}
