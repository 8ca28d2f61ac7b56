package unnamed;

/**
 * The Sina Weibo app key and the redirect URL registered for it, shared by the single sign-on
 * flows.
 */
public class WeiboClient {
	private static WeiboClient instance;

	private String appKey;
	private String redirectUrl;

	private WeiboClient() {
	}

	public static synchronized WeiboClient getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new WeiboClient();
		}
		// Every call overwrites the key and URL, so the last caller's values apply to every holder
		// of the instance.
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
