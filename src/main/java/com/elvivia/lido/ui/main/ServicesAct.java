/*
 * Shows a grid of convenience-service tiles built from two parallel arrays. initData turns names
 * and resIds into ServiceType items and binds them through ServiceTypeAdapter with the item_model
 * layout. initEvent dispatches clicks by position, and only position 0 has an action.
 */
package com.elvivia.lido.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.sdu.didi.openapi.DIOpenSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 便民服务类
 */
public class ServicesAct extends BaseAct implements View.OnClickListener{
	private GridView type_grid;
	private List<ServiceType> mList;
	private ServiceTypeAdapter mAdapter;
	/**
	 * names and resIds are parallel arrays, and entry i of each forms tile i. The loop indexes
	 * resIds with names.length, so both arrays need the same length.
	 */
	private String[] names = {"滴滴打车","e袋洗"};
	private int[] resIds = {R.drawable.didi_icon,R.drawable.index_cen2_ico02};
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_services);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("便民服务");
		type_grid = ViewHelper.get(this, R.id.type_grid);
		mList = new ArrayList<ServiceType>();
		for(int i=0;i<names.length;i++){
			ServiceType serviceType = new ServiceType();
			serviceType.setName(names[i]);
			serviceType.setImg(resIds[i]);
			mList.add(serviceType);
		}
		mAdapter = new ServiceTypeAdapter(this, R.layout.item_model, mList);
		type_grid.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		type_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the array order. Position 0 calls DIOpenSDK.showDDPage with an
				// empty parameter map; every other position, including the second tile, does
				// nothing.
				switch (position) {
				case 0:
					DIOpenSDK.showDDPage(ServicesAct.this, new HashMap<String,String>());
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	
	public class ServiceTypeAdapter extends CommonAdapter<ServiceType>{

		
		public ServiceTypeAdapter(Context context, int layoutId,
				List<ServiceType> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder,ServiceType t) {
			// Binds one item: the name goes to model_item_name, and the drawable id held in img is
			// loaded into model_item_icon.
			TextView model_item_name = holder.getView(R.id.model_item_name);
			model_item_name.setText(t.getName());
			ImageView model_item_icon = holder.getView(R.id.model_item_icon);
			model_item_icon.setImageDrawable(getResources().getDrawable(t.getImg()));
		}
		
	}
	
	/**
	 * A non-static inner class, so each instance holds a reference to the activity.
	 */
	public class ServiceType{
		private String name;
		private int img;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getImg() {
			return img;
		}
		public void setImg(int img) {
			this.img = img;
		}
		
	}
}
