package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire run listener: starts the replacement server before the tests and points the app's
 * base URL and the trailer/geocoder/weibo hosts at it through system properties.
 */
public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer s = StubServer.startShared();
		System.setProperty("calrevex.baseUrl", s.baseUrl());
		System.setProperty("calrevex.videoUrl", s.baseUrl() + "/video");
		System.setProperty("calrevex.geocoderUrl", s.baseUrl() + "/geocoder");
		System.setProperty("calrevex.oauthRoot", s.baseUrl() + "/oauth");
	}
}
