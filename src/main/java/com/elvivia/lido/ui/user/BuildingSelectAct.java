/*
 * Lets the user pick a building, then a unit, then a room for the community id passed in the
 * intent, and returns the choice as a result. One string list and one adapter serve all three
 * levels: the show methods refill mList from the parsed Building or Unit objects and set type to
 * 1, 2 or 3, which the item click handler uses to decide what a tap means. The chosen numbers
 * collect in fields until the room tap calls setResult with RESULT_OK and finishes.
 */
package com.elvivia.lido.ui.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择楼号单元号
 *
 */

public class BuildingSelectAct extends BaseAct 
{
	private ListView building_list;
	private TextView no_info, top_title;
	private BuildingAdapter mAdapter;
	/**
	 * Display labels for the current level; its indices line up with buildingList or unitList
	 * because each is filled in the same order.
	 */
	private List<String> mList;
	private List<Building> buildingList;
	private List<Unit> unitList;
	
	private String building_no, building_name, unit_no, room_no;
	/**
	 * Current level: 1 for buildings, 2 for units, 3 for rooms; it is 0 before the query returns,
	 * while the list is empty.
	 */
	private int type;
	
	@Override
	protected void initView() 
	{
		setContentView(R.layout.activity_building_select);
		
		top_title = ViewHelper.get(this, R.id.top_title);
		top_title.setText("选择楼号");
		building_list = ViewHelper.get(this, R.id.building_list);
		no_info = ViewHelper.get(this, R.id.no_info);
	}

	@Override
	protected void initData() 
	{
		mList = new ArrayList<String>();
		mAdapter = new BuildingAdapter(this, 0, mList);
		building_list.setAdapter(mAdapter);
		
		String community_id = getIntent().getStringExtra("community_id");
		RequestParams params = RequestParamsBuilder
				.begin()
				.add("community_id", community_id)
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/community/queryBuildingInfo", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) 
			{
				super.onBusinessSuccess(response, extra);
				
				Type listType = new TypeToken<List<Building>>() {}.getType();
				// Gson fills Building and Unit by field name, so the JSON keys must be
				// building_no, building_name, unit_nos, unit_no and room_nos.
				buildingList = new Gson().fromJson(response.optString("building_list"), listType);
				
				showBuildingNos();
			}
		});
	}
	
	private void showBuildingNos()
	{
		mList.clear();
		for(Building b :buildingList)
		{
			mList.add(b.building_name);
		}
		type = 1;
		
		notifyDataSetChanged();
	}
	
	private void showUnit(List<Unit> list)
	{
		unitList = list;
		
		mList.clear();
		for(Unit unit :list)
		{
			mList.add(unit.unit_no);
		}
		type = 2;
		top_title.setText("选择单元");
		
		notifyDataSetChanged();
	}
	
	private void showRoomNos(List<String> list)
	{
		mList.clear();
		for(String room :list)
		{
			mList.add(room);
		}
		type = 3;
		top_title.setText("选择房号");
		
		notifyDataSetChanged();
	}
	
	private void notifyDataSetChanged()
	{
		mAdapter.notifyDataSetChanged();
		// Scrolls back to the top because the same ListView now shows a new level.
		building_list.setSelection(0);
		// A level with no entries shows the no_info view.
		if(mAdapter.getCount() <= 0)
		{
			no_info.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initEvent() 
	{
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		building_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if(type == 1)
				{
					// Indexes buildingList by list position, which relies on showBuildingNos
					// having added the names in the same order.
					Building building = buildingList.get(position);
					building_no = building.building_no;
					building_name = building.building_name;
					
					showUnit(building.unit_nos);
				}
				else if(type == 2)
				{
					if(unitList == null)
					{
						LogUtil.i(TAG, "unitList is null");
					}
					else 
					{
						Unit unit = unitList.get(position);
						unit_no = unit.unit_no;
						showRoomNos(unit.room_nos);
					}
				}
				else
				{
					// At the room level the label itself is the room number.
					room_no = mList.get(position);
					
					Intent intent = new Intent();
					intent.putExtra("building_no", building_no);
					intent.putExtra("building_name", building_name);
					intent.putExtra("unit_no", unit_no);
					intent.putExtra("room_no", room_no);
					// The caller receives all four selections together; finishing through the back
					// button sets no result.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	static class BuildingAdapter extends ArrayAdapter<String>
	{
		public BuildingAdapter(Context context, int resource, List<String> objects) 
		{
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.building_item, parent, false);
			}
			
			TextView name = ViewHolderHelper.get(convertView, R.id.building_item_name);
			
			name.setText(getItem(position));
			return convertView;
		}
		
	}
	
	/**
	 * Plain holders mapped from the building_list JSON; unit_nos holds Unit objects, each with its
	 * own list of room numbers.
	 */
	static class Building
	{
		String building_no;
		String building_name;
		List<Unit> unit_nos;
	}
	
	static class Unit
	{
		String unit_no;
		List<String> room_nos;
	}

}
