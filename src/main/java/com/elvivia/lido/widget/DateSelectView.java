/*
 * Opens a borderless dialog, 70% of the stored screen width, holding a DatePicker, a hint line and
 * two buttons. OK formats the picked date in two forms and hands both to the owning activity,
 * chosen by the type of the context the dialog was built with. For any other context type, OK does
 * nothing. Cancel goes through cancelDialog.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.ui.property.HousingRenovationAct;
import com.elvivia.lido.ui.yytp.YyDetailAct;

import java.util.Locale;

/**
 * Date picker dialog, twin of TimeSelectView. OK passes ("y年M月d日", "yyyy-MM-dd") to
 * YyDetailAct.setDate, which closes it by cancelDialog() or shows a hint by showText(); in
 * HousingRenovationAct it sets setTime/setTime1 and closes.
 */
public class DateSelectView extends Dialog {
	private Context mContext;
	private DatePicker datepick;
	private TextView yy_hint;

	public DateSelectView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.date_select_view);
		Window window = this.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		// The width comes from appData, which AppUtil.getScreenSize fills, so that has to have run
		// first.
		int width = (int) (App.getInstance().appData.getWidth() * 0.7);
		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touching outside does not close it; only the buttons or back do.
		setCanceledOnTouchOutside(false);

		yy_hint = (TextView) this.findViewById(R.id.yy_hint);
		datepick = (DatePicker) this.findViewById(R.id.datepick);

		Button btn_ok = (Button) this.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int year = datepick.getYear();
				// DatePicker months count from 0, so month index 2 becomes 3, written "03" in the
				// value and "3" in the text.
				int month = datepick.getMonth() + 1;
				int day = datepick.getDayOfMonth();
				// A fixed locale keeps the formatted digits independent of the device language.
				String dateValue = String.format(Locale.CHINA, "%d-%02d-%02d", year, month, day);
				String dateText = year + "年" + month + "月" + day + "日";
				if (mContext instanceof YyDetailAct) {
					((YyDetailAct) mContext).setDate(dateText, dateValue);
				} else if (mContext instanceof HousingRenovationAct) {
					((HousingRenovationAct) mContext).setTime(dateValue);
					((HousingRenovationAct) mContext).setTime1(dateText);
					cancelDialog();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDialog();
			}
		});
	}

	/**
	 * Hides the hint before cancelling so it is gone the next time the dialog is shown.
	 */
	public void cancelDialog() {
		yy_hint.setVisibility(View.GONE);
		cancel();
	}

	/**
	 * The hint stays visible, with the dialog still open, until cancelDialog hides it.
	 */
	public void showText(String str) {
		yy_hint.setVisibility(View.VISIBLE);
		yy_hint.setText(str);
	}
}
