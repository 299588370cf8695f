// Stand-in for the UnionPay payment plugin (UPPayAssistEx); the plugin is not available. Payment never
// starts: startPay answers "plugin not installed", so nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	/** -1: plugin not installed */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		return -1;
	}

	public static boolean installUPPayPlugin(Context context) {
		// Installs nothing, unlike UnionPay's, which installs the plugin.
		return false;
	}
}
