/*
 * TimePicker whose minute column offers only 00 and 30. The constructor reaches the platform's
 * private minute NumberPicker by reflection, replaces its range and labels with the two entries,
 * and rounds the current time to the nearest half hour. Below API 11, or when the field cannot be
 * found, the picker is left unchanged.
 */
package com.elvivia.lido.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.elvivia.lido.util.LogUtil;

import java.lang.reflect.Field;

/**
 * 限制时间只能是半点/整点<br/>
 * 
 *
 */
@SuppressLint("NewApi")
public class HalfTimePicker extends TimePicker {

	private static final String TAG = "QuarterTimePicker";

	/**
	 * Minute labels. Spinner value 0 shows 00 and value 1 shows 30, so a spinner value has to be
	 * mapped back to minutes through this array.
	 */
	public static final String[] DISPLAYED_MINS = { "00", "30" };

	public HalfTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			NumberPicker startMinSpiner = getMinuteSpinner();
			if (startMinSpiner != null) {
				int min = getCurrentMinute();

				startMinSpiner.setMinValue(0);
				startMinSpiner.setMaxValue(DISPLAYED_MINS.length - 1);
				startMinSpiner.setDisplayedValues(DISPLAYED_MINS);

				// Rounds to the nearest half hour: 50 moves to the next hour at 00, 20 becomes 30,
				// and 10 becomes 00.
				if (min >= 45) {
					setCurrentHour(getCurrentHour()+1);
					startMinSpiner.setValue(0);
				} else if (min >= 15) {
					startMinSpiner.setValue(1);
				} else {
					startMinSpiner.setValue(0);
				}

				try {
					startMinSpiner.setWrapSelectorWheel(true);
				} catch (IllegalStateException e) {
					LogUtil.w(TAG, e.getMessage());
				}
			}
		} else {
			LogUtil.i(TAG, "NumberPicker call requires API level 11");
		}
	}

	/**
	 * 获取min项的NumberPicker
	 * 
	 * @return
	 */
	private NumberPicker getMinuteSpinner() {
		NumberPicker minSpiner = null;
		try {
            //拿到mMinuteSpinner属性(位于TimePicker内),然后强制重置数据
			Field mMinPicker = TimePicker.class.getDeclaredField("mMinuteSpinner");
			mMinPicker.setAccessible(true);
			minSpiner = (NumberPicker) mMinPicker.get(this);
		} catch (Exception e) {
			LogUtil.e(TAG, "field name has been changed, check grepcode");
		}
		return minSpiner;
	}

}
