/*
 * Builds a dialog anchored to the bottom, as wide as the screen, with text items added in order
 * above a cancel view. builder() creates both the dialog and the item container, so setCancelable,
 * setCanceledOnTouchOutside, addSheetItem and show all require it to have run first. Each item
 * reports its position to its listener and then closes the dialog.
 */
package com.brasadex.lidao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.util.DipUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.Screen;

/**
 * 底部弹出的操作菜单：若干选项加“取消”
 */
public class ActionSheetDialog {
	/**
	 * Each color holds a hex string that addSheetItem passes to Color.parseColor.
	 */
	public enum SheetItemColor {
		Org("#F76C4D");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutID(context, "brasadex_view_actionsheet"), null);
		content = (LinearLayout) view.findViewById(ResUtil.getWidgetID(context, "actionsheet_content"));
		view.findViewById(ResUtil.getWidgetID(context, "actionsheet_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel view only dismisses the dialog; no listener is told.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Metrics are refreshed from this context so the content width equals the current screen
		// width in pixels.
		Screen.initScreen(context);
		dialog.setContentView(view, new ViewGroup.LayoutParams(Screen.getInstance().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** which从1开始，按添加顺序 */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Counted from the items already in the container, so the third item added reports 3,
		// including items added after show().
		final int which = content.getChildCount() + 1;
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(Color.parseColor(color.color));
		item.setBackgroundColor(Color.WHITE);
		// Every item spans the full width, and its height is 48 passed through
		// DipUtil.dipToPixels.
		item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipUtil.dipToPixels(48)));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so an exception thrown in it leaves the dialog
				// open.
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
