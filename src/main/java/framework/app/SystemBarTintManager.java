package framework.app;

import android.app.Activity;

/**
 * 状态栏着色：即com.readystatesoftware.systembartint的SystemBarTintManager
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
