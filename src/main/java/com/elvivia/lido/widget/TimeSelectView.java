/*
 * A title-less dialog with a transparent background, sized to 70% of the stored screen width, that
 * lets the user pick a time on a 24-hour TimePicker which starts at the current hour. OK formats
 * the choice as zero-padded "HH:mm" and passes it to the owning YyDetailAct, if that is the
 * context. Cancel, and cancelDialog(), cancel the dialog. The views are looked up in onCreate, so
 * showText and cancelDialog only work once the dialog has been created.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.ui.yytp.YyDetailAct;

import java.util.Calendar;

public class TimeSelectView extends Dialog {
	private Context mContext;
	private TimePicker timepick;
	private Button btn_ok;
	private Button btn_cancel;
	private String start_time;
	private TextView yy_hint;
	private TextView top_title;

	public TimeSelectView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.time_select_view);
		Window window = this.getWindow();

		// set background of dialog to be transparent
		window.setBackgroundDrawableResource(R.color.transparent);
		int width = (int) (App.getInstance().appData.getWidth() * 0.7);

		window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touching outside does not close the dialog; only the buttons and cancelDialog() do.
		setCanceledOnTouchOutside(false);

		yy_hint = (TextView) this.findViewById(R.id.yy_hint);
		top_title = (TextView) this.findViewById(R.id.top_title);

		timepick = (TimePicker) this.findViewById(R.id.timepick);
		timepick.setIs24HourView(true);
		Calendar c = Calendar.getInstance();
		timepick.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));

		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int hour2 = timepick.getCurrentHour();
				int min = getCurrentMinute(timepick);

				// Zero-pads both parts; for example, hour 9 and minute 5 give "09:05".
				String hour;
				if (hour2 < 10)
					hour = "0" + String.valueOf(hour2);
				else
					hour = String.valueOf(hour2);

				String minute;
				if (min < 10)
					minute = "0" + String.valueOf(min);
				else
					minute = String.valueOf(min);

				start_time = hour + ":" + minute;
				// Any other context receives no result.
				if (mContext instanceof YyDetailAct)
					((YyDetailAct) mContext).setTime(start_time);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

	}

	// maps the picker's minute index to the displayed minute value
	private int getCurrentMinute(TimePicker t) {
		// The picker's minute value is used as an index into HalfTimePicker.DISPLAYED_MINS, and
		// the entry found there is parsed as the minute.
		int currentMin = t.getCurrentMinute();
		int theTime = 0;
		try {
			theTime = Integer.parseInt(HalfTimePicker.DISPLAYED_MINS[currentMin]);
		} catch (Exception e) {
		}
		// This is 0 when the index is out of range or the entry does not parse as a number.
		return theTime;

	}

	public void cancelDialog() {
		// Hides the hint first, so it starts hidden the next time the dialog is shown.
		yy_hint.setVisibility(View.GONE);
		cancel();
	}

	public void showText(String str) {
		yy_hint.setVisibility(View.VISIBLE);
		yy_hint.setText(str);
	}

}
