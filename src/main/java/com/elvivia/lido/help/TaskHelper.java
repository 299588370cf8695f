/*
 * Starts an intent as the root of a fresh task. The flag pair clears every activity in the
 * existing task first, and the calling activity is finished as well.
 */
package com.elvivia.lido.help;

import android.app.Activity;
import android.content.Intent;

/**
 * 任务栈
 */
public class TaskHelper {

	/**
	 * 清空当前任务栈后打开intent
	 */
	public static void finishAffinity(Activity act, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		act.startActivity(intent);
		act.finish();
	}
}
