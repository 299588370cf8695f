// Stand-in for the WeChat open SDK (WXAPIFactory); WeChat pay is not available.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		// Ignores context and appId, unlike WeChat's factory.
		return new IWXAPI() {
			@Override
			public boolean sendReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
				// No WeChat app: the request is not handed on and the order stays unpaid.
				return false;
			}
		};
	}
}
