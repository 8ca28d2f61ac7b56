package unnamed;

import com.cangol.oauth1.OAuthToken;

import java.util.HashMap;

/**
 * Tencent Weibo (QQ) OAuth 2 service: exchanges an authorization code for a token and posts
 * statuses with or without a picture. Requests carry the app key, the access token and the open id.
 */
public class QqApi extends OAuthSigner {
	protected static final String TOKEN_URL = "https://open.t.qq.com/cgi-bin/oauth2/access_token";

	public QqApi(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}

	/**
	 * The response argument is the authorization code from the redirect; the token answer has the
	 * form access_token=...&expires_in=...&refresh_token=...&openid=...&name=...
	 */
	@Override
	public OAuthToken parseToken(String response) {
		// Each call replaces the shared request, so one instance serves one call at a time.
		request = new OAuthRequest("POST", TOKEN_URL);
		request.addParameter("client_id", consumerKey);
		request.addParameter("client_secret", consumerSecret);
		request.addParameter("grant_type", "authorization_code");
		request.addParameter("code", response);
		// OAuth 2 requires this redirect_uri to equal the one the code was issued for.
		request.addParameter("redirect_uri", "http://m.film.example");
		return request.requestToken();
	}

	/** Posts a text status (content, format). */
	@Override
	public String buildAuthorizationHeader(HashMap<String, String> params, OAuthToken accessToken) {
		newPost("https://open.t.qq.com/api/t/add", params, accessToken);
		return request.send();
	}

	/** Posts a status with the picture file named by the pic value. */
	@Override
	public String buildRequestUrl(HashMap<String, String> params, OAuthToken accessToken) {
		newPost("https://open.t.qq.com/api/t/add_pic", params, accessToken);
		return request.sendWithFile(params.get("pic"));
	}

	/** Posts a status with the picture given as bytes. */
	@Override
	public String buildMultipartHeader(HashMap<String, String> params, byte[] imageBytes, OAuthToken accessToken) {
		newPost("https://open.t.qq.com/api/t/add_pic", params, accessToken);
		return request.sendWithImage(imageBytes);
	}

	/**
	 * Only content and format from params become form fields; pic is read by the calling method.
	 */
	private void newPost(String url, HashMap<String, String> params, OAuthToken accessToken) {
		request = new OAuthRequest("POST", url);
		request.addParameter("content", params.get("content"));
		// format is sent only when the caller gave one.
		if (params.get("format") != null) {
			request.addParameter("format", params.get("format"));
		}
		request.addParameter("oauth_consumer_key", consumerKey);
		request.addParameter("oauth_version", "2.a");
		request.addParameter("scope", "all");
		request.addTokenParameter("access_token", accessToken.b());
		request.addTokenParameter("openid", accessToken.d());
	}
}
