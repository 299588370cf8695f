/*
 * Lists convenience phone numbers fetched from the server and lets the user dial one from its row.
 * initView only sets the layout; initData then finds the views, binds a TelAdapter to the shared
 * mList and calls getData, whose successful response replaces mList's contents with the parsed
 * data array. Each row shows a title, a phone number and a round-cornered image loaded from a
 * server path, and its call button dials that row's number through ViewHelper.
 */
package com.elvivia.lido.ui.main;

import android.content.Context;
import android.view.View;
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
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 便民电话
 */
public class ConvenientTelAct extends BaseAct implements View.OnClickListener{

	private ListView tel_list_view;
	private List<ConvenientTel> mList;
	private TelAdapter mAdapter;
	private TextView no_data;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_convenient_tel);
	}

	@Override
	protected void initData() {
		((TextView)ViewHelper.get(this, R.id.top_title)).setText("便民电话");
		no_data=ViewHelper.get(this, R.id.no_data);
		tel_list_view=ViewHelper.get(this, R.id.tel_list_view);
		// The list and adapter are created here, before getData runs, so they exist by the time
		// the response handler uses them.
		mList=new ArrayList<ConvenientTel>();
		mAdapter=new TelAdapter(this, R.layout.tel_item, mList);
		tel_list_view.setAdapter(mAdapter);
		getData();
	}
	
	private void getData(){
		RequestParams params=RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.1/community/rest/phoneList/list", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				Gson gson=new Gson();
				Type listType=new TypeToken<List<ConvenientTel>>() {}.getType();
				// A missing data field gives an empty string, for which Gson returns null; the
				// null check below then leaves the list empty.
				List<ConvenientTel> list=gson.fromJson(response.optString("data"), listType);
				// Replaced in place rather than appended, so repeated loads never stack duplicate
				// rows.
				mList.clear();
				if(list != null && !list.isEmpty()){
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				// Attached after the response, so no_data is hidden while loading and shown
				// whenever the list ends up empty.
				tel_list_view.setEmptyView(no_data);
			}
		});
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	public class TelAdapter extends CommonAdapter<ConvenientTel>{
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Corner radius is half this padding dimension, so a 20px padding gives a 10px radius; it
		 * is read from the enclosing activity's resources when the adapter is created.
		 */
		int r = getResources().getDimensionPixelSize(R.dimen.product_item_padding);
		/**
		 * Images are cached in memory and on disk, and a transparent drawable fills the view while
		 * loading, on failure and for an empty URI.
		 */
		private DisplayImageOptions dio = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(r / 2)).cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageOnFail(R.drawable.transparent)
		.showImageForEmptyUri(R.drawable.transparent)
		.showStubImage(R.drawable.transparent).build();
		private Context mContext;
		public TelAdapter(Context context, int layoutId, List<ConvenientTel> datas) {
			super(context, layoutId, datas);
			// Kept so the dial listener created in convert has a context to pass to ViewHelper.
			mContext=context;
		}

		@Override
		public void convert(ViewHolder holder, final ConvenientTel t) {
			holder.setText(R.id.item_name, t.getTitle());
			holder.setText(R.id.item_tel, t.getPhone());
			ImageView item_img=(ImageView)holder.getView(R.id.item_img);
			ImageView btn_tel=(ImageView)holder.getView(R.id.btn_tel);
			// The image path is appended to a fixed base address; a null path becomes the text
			// "null" in the URL.
			imageLoader.displayImage(
					"http://203.0.113.1/community/" + t.getImg_path(), item_img, dio);
			// The listener is set again on every bind because row views are reused; t is final, so
			// each listener dials the phone of the item it was bound with.
			btn_tel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHelper.toDialView(mContext, t.getPhone());
				}
			});
		}
	}

	public class ConvenientTel{
		/**
		 * Fields are filled by Gson from the keys of each item in the data array.
		 */
		private String id;
		private String img_path;
		private String title;
		private String phone;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getImg_path() {
			return img_path;
		}
		public void setImg_path(String img_path) {
			this.img_path = img_path;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		
		
	}
	
}
