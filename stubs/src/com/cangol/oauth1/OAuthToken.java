// Stand-in for com.cangol.oauth1.OAuthToken (cangol OAuth 1 library, not served by any registry):
// holds the six strings of an OAuth token. a()..f() are the library's short names of the getters.
package com.cangol.oauth1;

public class OAuthToken {
	private final String token;
	private final String secret;
	private final String userId;
	private final String openId;
	private final String expiresIn;
	private final String refreshToken;

	public OAuthToken(String token, String secret, String userId, String openId, String expiresIn, String refreshToken) {
		this.token = token;
		this.secret = secret;
		this.userId = userId;
		this.openId = openId;
		this.expiresIn = expiresIn;
		this.refreshToken = refreshToken;
	}

	public String getAccessToken() { return token; }
	public String getAccessSecret() { return secret; }
	public String getTokenSecret() { return secret; }
	public String getUserId() { return userId; }
	public String getOpenId() { return openId; }
	public String getExpiresIn() { return expiresIn; }
	public String getRefreshToken() { return refreshToken; }

	/** secret */
	public String a() { return secret; }
	/** token */
	public String b() { return token; }
	/** user id */
	public String c() { return userId; }
	/** open id */
	public String d() { return openId; }
	/** expires in */
	public String e() { return expiresIn; }
	/** refresh token */
	public String f() { return refreshToken; }
}
