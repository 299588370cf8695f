// Stand-in for Tencent XG push (XGPushClickedResult): a clicked push. The stand-in XGPushManager never
// has one.
package com.tencent.android.tpush;

public class XGPushClickedResult {

	public String getCustomContent() {
		return null;
	}
}
