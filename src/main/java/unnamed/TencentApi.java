package unnamed;

import com.cangol.oauth1.OAuthToken;

/**
 * The Tencent Weibo service as used for sharing, which can also renew a token from its refresh
 * token.
 */
public class TencentApi extends QqApi {

	public TencentApi(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}

	public OAuthToken refreshAccessToken(String refreshToken) {
		// Uses the same token endpoint as the code exchange and replaces the shared request, so
		// calls on one instance must not overlap.
		request = new OAuthRequest("POST", TOKEN_URL);
		request.addParameter("client_id", consumerKey);
		request.addParameter("grant_type", "refresh_token");
		request.addParameter("refresh_token", refreshToken);
		return request.requestToken();
	}
}
