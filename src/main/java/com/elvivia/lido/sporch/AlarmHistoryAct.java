/*
 * Alarm history screen. onCreate registers a security observer and requests the whole history with
 * an empty filter. Each response replaces the shown rows on the UI thread, keeping at most
 * SHOW_SIZE records. setSelectDate shows a date range in the header and re-queries with that
 * range, and onDestroy removes the observer. The adapter holds the same mList object the observer
 * refills, so the list is cleared and refilled in place rather than replaced.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerSecurityObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmHistoryAct extends Activity implements View.OnClickListener {
	private static final int SHOW_SIZE = 50;
	private static final String TAG = "AlarmHistoryAct";
	private ListView alarm_history_list_view;
	private AlarmHistoryAdapter mAdapter;
	private List<PPResponse.AlarmHistory> mList;
	private ViewGroup select_date_layout;
	private TextView select_date_text;
	private PPManager mPPManager = PPManager.getInstance();
	private String selectDate;

	private PPManagerSecurityObserver mObserver = new PPManagerSecurityObserver() {
		@Override
		public void onGetAlarmHistoryInfoResponse(final PPResponse.AllAlarmHistoryInfo allAlarmHistoryInfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A response without a list leaves the current rows in place.
					if (allAlarmHistoryInfo.alarmHistoryList != null) {
						Log.i(TAG, "onGetAlarmHistoryInfoResponse");
						mList.clear();
						// 最多显示 SHOW_SIZE 条记录
						if (allAlarmHistoryInfo.alarmHistoryList.size() > SHOW_SIZE) {
							// With 80 records, only indexes 0 to 49 are copied into mList.
							mList.addAll(allAlarmHistoryInfo.alarmHistoryList.subList(0, SHOW_SIZE));
						} else {
							mList.addAll(allAlarmHistoryInfo.alarmHistoryList);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_history);
		
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("告警历史");
		findViewById(R.id.btn_back).setOnClickListener(this);
		alarm_history_list_view = (ListView) findViewById(R.id.alarm_history_list_view);
		select_date_layout = (ViewGroup) findViewById(R.id.select_date_layout);
		select_date_layout.setOnClickListener(this);
		select_date_text = (TextView) findViewById(R.id.select_date_text);
		
		mList = new ArrayList<PPResponse.AlarmHistory>();
		mAdapter = new AlarmHistoryAdapter(this, R.layout.alarm_history_item, mList);
		alarm_history_list_view.setAdapter(mAdapter);
		
		mPPManager.addObserver(mObserver);
		// An empty string requests the history without a date range.
		mPPManager.getAlarmHistoryInfo("");
	}

	public static class AlarmHistoryAdapter extends CommonAdapter<PPResponse.AlarmHistory> {

		public AlarmHistoryAdapter(Context context, int layoutId, List<PPResponse.AlarmHistory> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, PPResponse.AlarmHistory t) {
			// The row label is the index, a dot, then the time, so record 3 reads "3." followed by
			// its alarm time.
			holder.setText(R.id.alarm_item_time, new StringBuilder().append(t.recordIndex).append(".").append(t.alarmTime).toString());
			holder.setText(R.id.alarm_item_info, t.alarmInfo);
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.select_date_layout) {
			//日期选择
			SelectDateView dialog = new SelectDateView(this);
			dialog.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPPManager.delObserver(mObserver);
	}

	public void setSelectDate(String startDate, String endDate) {
		select_date_text.setText(new StringBuilder().append(startDate)
				.append("  -  ")
				.append(endDate)
				.toString());
		// The query joins the two dates with a single space, unlike the "  -  " used for display.
		selectDate = new StringBuilder().append(startDate)
				.append(" ")
				.append(endDate)
				.toString();
		mPPManager.getAlarmHistoryInfo(selectDate);
	}
}
