/*
 * Builds and at once shows common dialogs from one stored text and an optional string array,
 * reporting user actions to an optional DefaultDialogListener. The text is the message of the hint
 * and confirm dialogs and the title of the choice and list dialogs, which show the array items.
 * Each method calls show() itself and returns the dialog already on screen. The listener is read
 * only when a button or item is tapped, so setting it after the dialog is shown still works.
 */
package com.elvivia.lido.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.elvivia.lido.widget.SupermarketConfirmDialog;

public class DefaultDialogUtil {

	private Context mContext;

	private String mText;

	/**
	 * Null when the two-argument constructor is used; the choice and list dialogs then show a
	 * no-data message instead of items.
	 */
	private String mArrays[];

	private DefaultDialogListener listener;

	public void setListener(DefaultDialogListener listener) {
		this.listener = listener;
	}

	public DefaultDialogUtil(Context context, String text) {
		mContext = context;
		mText = text;
	}

	public DefaultDialogUtil(Context context, String text, String[] arrays) {
		this(context, text);
		mArrays = arrays;
	}

	public Dialog getDefaultHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mText);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		return builder.show();
	}

	/**
	 * Shows a SupermarketConfirmDialog whose confirm callback is empty, so confirming reaches no
	 * DefaultDialogListener.
	 */
	public Dialog getHintDialog() {
		SupermarketConfirmDialog dialog = new SupermarketConfirmDialog(mContext, new SupermarketConfirmDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {

			}

		});
		dialog.show();
		return dialog;
	}

	/**
	 * OK calls onConfirm and Cancel calls onCancel. The dialog cannot be closed by the back key or
	 * by touching outside, so the user must pick a button.
	 */
	public Dialog getDefaultConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mText);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		Dialog dialog = builder.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public Dialog getChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mText);
		if (mArrays != null && mArrays.length > 0) {
			// Passing -1 leaves no item checked at first; a tap dismisses the dialog and passes
			// the tapped index to onChoose.
			builder.setSingleChoiceItems(mArrays, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null) {
						listener.onChoose(which);
					}
				}
			});
		} else {
			builder.setMessage("没有数据");
		}
		Dialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public Dialog getListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mText);
		if (mArrays != null && mArrays.length > 0) {
			ListAdapter arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mArrays);
			// Same flow as getChooseDialog, but items are plain list rows with no radio buttons.
			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null) {
						listener.onChoose(which);
					}
				}
			});
		} else {
			builder.setMessage("没有数据");
		}
		Dialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public interface DefaultDialogListener {

		public void onConfirm();

		public void onCancel();

		public void onChoose(int which);
	}
}
