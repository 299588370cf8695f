/*
 * Shows a grid of devices that can be called. The grid is built once from the contact units that
 * MonitorService has synchronized, minus the entry whose number equals the registered phone
 * number. CallAdapter draws each entry with its number and an icon chosen by whether it is an
 * OdpInfo. A tap starts ODPCallActivity or NormalCallActivity with the number in the "phoneNumber"
 * extra. The list is read only in onCreate, so later synchronizations do not appear until the
 * activity is created again.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPResponse.OdpInfo;
import com.android.sdk.network.PPResponse.SynchronizeInfo;
import com.android.sdk.network.PPResponse.SynchronizeUnitInfo;
import com.elvivia.lido.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 智能通话列表
 */
public class CallListAct extends Activity implements OnClickListener {

	public final static String TAG = "CallListAct";

	private PPManager mPPManager = PPManager.getInstance();
	private CallAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is filled in place so the adapter always sees this
	 * same instance.
	 */
	private List<SynchronizeInfo> mList;

	private GridView call_grid_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_list);
		((TextView) findViewById(R.id.top_title)).setText("智能通话");
		findViewById(R.id.btn_back).setOnClickListener(this);

		call_grid_view = (GridView) findViewById(R.id.call_grid_view);
		mList = new ArrayList<SynchronizeInfo>();
		mAdapter = new CallAdapter(this, R.layout.call_item, mList);
		call_grid_view.setAdapter(mAdapter);

		// 从service中获取同步到的联系人列表
		if (MonitorService.synchronizeUnitInfoList != null) {
			int size = MonitorService.synchronizeUnitInfoList.size();
			for (int i = 0; i < size; i++) {
				SynchronizeUnitInfo<SynchronizeInfo> sui = MonitorService.synchronizeUnitInfoList
						.get(i);
				// Each unit's synchronizeInfos is appended in order; for example, units with 2 and
				// 3 entries give 5 cells before filtering, and a unit with a null list adds none.
				List<SynchronizeInfo> tempList = sui.synchronizeInfos;
				if (tempList != null) {
					mList.addAll(tempList);
				}
			}

			// 跳过自己
			Iterator<SynchronizeInfo> iterator = mList.iterator();
			while (iterator.hasNext()) {
				SynchronizeInfo si = iterator.next();
				if (TextUtils.equals(si.deviceNumber,
						mPPManager.getRegisterPhoneNumber())) {
					iterator.remove();
				}
			}

			mAdapter.notifyDataSetChanged();
		}

		call_grid_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly because the adapter shows that same list in the
				// same order.
				SynchronizeInfo si = mList.get(position);
				if (si instanceof OdpInfo) {
					Intent intent = new Intent(CallListAct.this,
							ODPCallActivity.class);
					intent.putExtra("phoneNumber", si.deviceNumber);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CallListAct.this,
							NormalCallActivity.class);
					intent.putExtra("phoneNumber", si.deviceNumber);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	public static class CallAdapter extends CommonAdapter<SynchronizeInfo> {

		public CallAdapter(Context context, int layoutId,
				List<SynchronizeInfo> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, SynchronizeInfo t) {
			holder.setText(R.id.call_item_name, t.deviceNumber);

			ImageView call_item_img = (ImageView) holder
					.getView(R.id.call_item_img);
			// OdpInfo entries get the ODP icon and all others the normal one, the same test the
			// tap handler uses to pick the call activity.
			if (t instanceof OdpInfo) {
				call_item_img.setImageResource(R.drawable.ic_odp_device);
			} else {
				call_item_img.setImageResource(R.drawable.ic_normal_device);
			}
		}

	}
}
