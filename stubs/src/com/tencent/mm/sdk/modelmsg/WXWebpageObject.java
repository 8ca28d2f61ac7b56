// Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject (WeChat SDK, not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}
}
