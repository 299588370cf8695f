// Stand-in for the WeChat open SDK (IWXAPI): sends a request (here a payment) to the WeChat app.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Only sendReq here, while WeChat's IWXAPI also has registerApp and handleIntent.
 */
public interface IWXAPI {

	boolean sendReq(BaseReq req);
}
