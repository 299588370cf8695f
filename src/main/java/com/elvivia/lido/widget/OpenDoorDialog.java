/*
 * Shows a radio group for the open-door mode, stored under LockHelper.PRE_OPEN_DOOR_TYPE in the
 * default shared preferences. Changing the selection saves the new mode, sends the
 * open_door_type_chang broadcast and dismisses the dialog. The dialog is 80% of the screen width
 * stored in appData.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.help.LockHelper;

/**
 * 设置开门方式(按钮开门/摇一摇开门)：保存后发送广播 open_door_type_chang，MainAct 据此让 LockHelper 切换
 */
public class OpenDoorDialog extends Dialog {

	private Context mContext;

	public OpenDoorDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_open_door);
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setLayout((int) (App.getInstance().appData.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing value defaults to TYPE_BUTTON, and any value other than TYPE_SHAKE also checks
		// the button option.
		String type = preferences.getString(LockHelper.PRE_OPEN_DOOR_TYPE, LockHelper.TYPE_BUTTON);
		RadioGroup group = (RadioGroup) findViewById(R.id.open_door_group);
		// The initial check happens before the listener is attached, so opening the dialog neither
		// saves nor broadcasts anything.
		group.check(LockHelper.TYPE_SHAKE.equals(type) ? R.id.open_door_shake : R.id.open_door_button);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String type = checkedId == R.id.open_door_shake ? LockHelper.TYPE_SHAKE : LockHelper.TYPE_BUTTON;
				// commit writes the value before the broadcast is sent, so a receiver reading the
				// preference sees the new type.
				preferences.edit().putString(LockHelper.PRE_OPEN_DOOR_TYPE, type).commit();
				mContext.sendBroadcast(new Intent("open_door_type_chang"));
				dismiss();
			}
		});
	}
}
