/*
 * Lists the cameras reported by queryCam and streams the chosen one into an SdkSurface. Tapping a
 * row, or the arrival of the list, calls showCam, which highlights that row and asks PPManager for
 * that camera's video using its address and credentials. onGetCameraVideoResponse then points the
 * surface at the server IP, the registered phone number and password, and the returned video port.
 * mObserver is added in onCreate before queryCam and removed in onDestroy.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerMonitorObserver;
import com.android.sdk.network.PPResponse.AllCamInfo;
import com.android.sdk.network.PPResponse.CamInfo;
import com.android.sdk.network.PPResponse.CameraVideoInfo;
import com.android.sdk.widget.SdkSurface;
import com.elvivia.lido.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能监控列表
 */
public class MonitorListAct extends Activity implements OnClickListener {

	private PPManager mPPManager = PPManager.getInstance();
	private MonitorAdapter mAdapter;
	private List<CamInfo> mList;

	private ListView monitor_list_view;
	private SdkSurface cam_surface_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_list);
		((TextView) findViewById(R.id.top_title)).setText("智能监控");
		findViewById(R.id.btn_back).setOnClickListener(this);

		monitor_list_view = (ListView) findViewById(R.id.monitor_list_view);
		mList = new ArrayList<CamInfo>();
		mAdapter = new MonitorAdapter(this, R.layout.monitor_item, mList);
		monitor_list_view.setAdapter(mAdapter);

		cam_surface_view = (SdkSurface) findViewById(R.id.cam_surface_view);

		mPPManager.addObserver(mObserver);

		mPPManager.queryCam();

		monitor_list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes mList directly because the adapter shows that list
				// in the same order.
				showCam(mList.get(position), position);
			}
		});
	}

	/**
	 * Walks the ListView's current child views and marks as selected only the icon whose child
	 * index equals index. It then sends a video request built from ci, where a null authPwd is
	 * sent as an empty string.
	 */
	private void showCam(CamInfo ci, int index) {
		for (int i = 0; i < monitor_list_view.getChildCount(); i++) {
			ImageView monitor_item_icon = (ImageView) monitor_list_view.getChildAt(i).findViewById(
					R.id.monitor_item_icon);
			monitor_item_icon.setSelected(i == index);
		}

		CameraVideoInfo cameraVideoInfo = new CameraVideoInfo();
		cameraVideoInfo.authName = ci.authName;
		cameraVideoInfo.authPWD = ci.authPwd == null ? "" : ci.authPwd;
		cameraVideoInfo.camIP = ci.camIP;
		cameraVideoInfo.camPort = ci.camPort;
		cameraVideoInfo.camType = ci.camType;
		mPPManager.getCameraVideo(cameraVideoInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPPManager.delObserver(mObserver);
	}

	private PPManagerMonitorObserver mObserver = new PPManagerMonitorObserver() {

		@Override
		public void onQueryCamResponse(final AllCamInfo allInfo) {
			// A null response or a null camera list keeps the previous rows.
			if (allInfo != null && allInfo.camInfoList != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mList.clear();
						mList.addAll(allInfo.camInfoList);
						mAdapter.notifyDataSetChanged();

						// The first camera is shown automatically once the list loads; an empty
						// list shows nothing.
						if (!mList.isEmpty()) {
							showCam(mList.get(0), 0);
						}
					}
				});
			}
		}

		@Override
		public void onGetCameraVideoResponse(CameraVideoInfo cameraVideoInfo,
				String videoPort) {
			cam_surface_view.setServerIP(mPPManager.getIP());
			cam_surface_view.setUserInfo(mPPManager.getRegisterPhoneNumber(),
					mPPManager.getRegisterPassword());
			// videoPort must be a decimal integer string, because Integer.parseInt throws
			// NumberFormatException otherwise.
			cam_surface_view.setWan_port(Integer.parseInt(videoPort));
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	public static class MonitorAdapter extends CommonAdapter<CamInfo> {

		public MonitorAdapter(Context context, int layoutId, List<CamInfo> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, CamInfo t) {
			holder.setText(R.id.monitor_item_name, t.camName);

			ImageView monitor_item_icon = (ImageView) holder
					.getView(R.id.monitor_item_icon);
			// Only the row at position 0 starts out selected, matching the first camera that
			// onQueryCamResponse shows.
			monitor_item_icon.setSelected(holder.getPosition() == 0);
		}

	}
}
