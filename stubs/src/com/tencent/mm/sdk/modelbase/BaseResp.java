// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (WeChat SDK, not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
}
