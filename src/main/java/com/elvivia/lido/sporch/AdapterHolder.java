/*
 * Holds list adapters for the security screens. DetectPointAdapter draws each detection point's
 * name and icon, and shows the point whose ID equals alarmId in red with the alarm icon.
 */
package com.elvivia.lido.sporch;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;

import java.util.List;

public class AdapterHolder {
	public static class DetectPointAdapter extends CommonAdapter<PPResponse.DetectPointInfo> {
		private byte alarmId;
		private Resources res;

		/**
		 * The field starts at 0. Callers must call notifyDataSetChanged afterwards for a new
		 * highlight to appear.
		 */
		public void setAlarmId(byte alarmId) {
			this.alarmId = alarmId;
		}

		public DetectPointAdapter(Context context, int layoutId, List<PPResponse.DetectPointInfo> datas) {
			super(context, layoutId, datas);
			this.res = context.getResources();
		}

		@Override
		public void convert(ViewHolder holder, PPResponse.DetectPointInfo t) {
			TextView security_item_name = (TextView) holder.getView(R.id.detect_item_name);
			ImageView detect_item_icon = (ImageView) holder.getView(R.id.detect_item_icon);
			security_item_name.setText(t.detectPointName);
			// Both branches set the colour and the icon, so a recycled row never keeps a stale
			// highlight.
			if (alarmId == t.detectPointID) {
				security_item_name.setTextColor(res.getColor(R.color.red));
				detect_item_icon.setImageResource(R.drawable.alarm_sel);
			} else {
				security_item_name.setTextColor(res.getColor(R.color.main_text));
				detect_item_icon.setImageResource(R.drawable.alarm_nor);
			}
		}
		
	}
}
