// Stand-in for Tencent XG push (XGPushClickedResult): a clicked push and its custom content (JSON).
package com.tencent.android.tpush;

public class XGPushClickedResult {

	/** Intent extra with the custom content of the push whose click opened the activity. */
	public static final String CUSTOM_CONTENT = "xg_custom_content";

	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
