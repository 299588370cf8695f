/*
 * Lists the community's grid keepers from the server. Each row shows name, phone, introduction and
 * a rounded photo, plus a call button that opens the dialer with that keeper's phone. initView
 * looks up the views that initData then uses: initData builds the adapter over mList and starts
 * the request. The reply replaces mList's contents and switches between the list and the
 * empty-state text. The nested GetImageDialog is a separate bottom dialog that asks for camera or
 * gallery and reports the choice through its listener.
 */
package com.elvivia.lido.ui.info;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.ui.main.Keeper2Fragment;
import com.elvivia.lido.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 网格化管理：本小区的网格员，可直接拨打电话
 */
public class WghAct extends BaseAct implements View.OnClickListener {

	private ListView wgh_list;
	private TextView no_keeper;
	/**
	 * The adapter holds this same list, so refreshing means changing its contents in place and
	 * then notifying the adapter.
	 */
	private List<Keeper2Fragment.GridKeeper> mList;
	private CommonAdapter<Keeper2Fragment.GridKeeper> mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_wgh);
		initTextTitle("网格化管理");
		wgh_list = ViewHelper.get(this, R.id.wgh_list);
		no_keeper = ViewHelper.get(this, R.id.no_keeper);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<Keeper2Fragment.GridKeeper>();
		// The corner radius is half the keeper_icon_w dimension, so an icon of that width and
		// equal height shows as a circle.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.keeper_icon_w) / 2)).build();
		mAdapter = new CommonAdapter<Keeper2Fragment.GridKeeper>(this, R.layout.wgh_keeper_item, mList) {
			@Override
			public void convert(ViewHolder holder, final Keeper2Fragment.GridKeeper keeper) {
				holder.setText(R.id.keeper_name, keeper.getGridkeeper_name());
				holder.setText(R.id.keeper_tel, keeper.getGridkeeper_tel());
				holder.setText(R.id.keeper_des, keeper.getGridkeeper_intro());
				ImageView keeper_icon = holder.getView(R.id.keeper_icon);
				ImageLoader.getInstance().displayImage(keeper.getGridkeeper_pic(), keeper_icon, options);
				holder.getView(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each row's listener captures its own keeper, so the call goes to the
						// number shown on that row.
						ViewHelper.toDialView(WghAct.this, keeper.getGridkeeper_tel());
					}
				});
			}
		};
		wgh_list.setAdapter(mAdapter);
		getGridKeeper();
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void getGridKeeper() {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/gridkeeper/getGridkeeper", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// The list field arrives as a JSON string parsed with Gson; when it is missing the
				// parse gives null and mList stays empty.
				List<Keeper2Fragment.GridKeeper> list = new Gson().fromJson(response.optString("list"),
						new TypeToken<List<Keeper2Fragment.GridKeeper>>() {
						}.getType());
				// Clearing first makes a repeated request replace the rows instead of appending to
				// them.
				mList.clear();
				if (list != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				// An empty reply shows the no_keeper text in place of the list.
				no_keeper.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
				wgh_list.setVisibility(mList.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * 选择图片来源：拍照或相册（底部弹出）
	 */
	public static class GetImageDialog extends Dialog implements View.OnClickListener {

		private ChooseTypeListener listener;

		public GetImageDialog(Context context, ChooseTypeListener listener) {
			super(context);
			this.listener = listener;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Android requires the no-title feature to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_get_image);
			Window window = getWindow();
			window.setBackgroundDrawableResource(R.color.main_bg);
			// Full width, content height and bottom gravity make the dialog sit across the bottom
			// of the screen.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			setCanceledOnTouchOutside(true);
			findViewById(R.id.btn_camera).setOnClickListener(this);
			findViewById(R.id.btn_gallery).setOnClickListener(this);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Every button, cancel included, closes the dialog first; only camera and gallery then
			// reach the listener, so cancel just dismisses.
			dismiss();
			int id = v.getId();
			if (id == R.id.btn_camera) {
				listener.fromCamera();
			} else if (id == R.id.btn_gallery) {
				listener.fromGallery();
			}
		}

		public interface ChooseTypeListener {
			void fromGallery();

			void fromCamera();
		}
	}
}
