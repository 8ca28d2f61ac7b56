// Stand-in for com.tencent.mm.sdk.modelmsg.SendMessageToWX (WeChat SDK, not served by any registry).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		/** 0 = chat, 1 = moments. */
		public int scene;

		public Req() {
		}
	}
}
