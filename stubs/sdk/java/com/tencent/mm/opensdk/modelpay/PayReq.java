// Stand-in for the WeChat open SDK (PayReq): a payment request for a prepaid order.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	/**
	 * This is the only field here, while WeChat's PayReq also carries appId, partnerId, nonceStr
	 * and sign.
	 */
	public String prepayId;
}
