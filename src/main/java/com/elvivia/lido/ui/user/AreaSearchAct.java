/*
 * Shows a city picker. initData starts device location and posts a zone query; the response is
 * Base64-decoded, unzipped, parsed into Zone objects and sorted by letter, and then parseCityList
 * builds the displayed list. That list has a located-city row at index 0, then copies of the hot
 * cities, then every zone grouped by letter, and alphaPosMap records where each letter group
 * starts. A 28-slot side index (GPS, "#", A–Z) scrolls the list by touch, and a separate
 * reverse-geocoding request fills row 0 once coordinates arrive. Tapping a row opens
 * CommunitySearchAct with that zone's code and name.
 */
package com.elvivia.lido.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Zone;
import com.elvivia.lido.help.AppResponseHandler;
import com.elvivia.lido.help.BaiduLocHelper;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.util.ZipUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 城市搜索界面
 *
 */

public class AreaSearchAct extends BaseAct implements View.OnClickListener
{
	private ListView areaListView;
	private AreaListAdapter adapter;
	
	private ViewGroup alphabet_layout;
	private TextView city_toast_text;
	
	/**
	 * Its order must match the labels added to alphabet_layout after GPS and HOT_TAG, because the
	 * touch handler maps slot n (n ≥ 2) to alphabet.charAt(n - 2).
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Maps a first letter to the list row where its group starts, already shifted past the
	 * located-city row and the hot-city rows; it is null until parseCityList runs.
	 */
	private Map<String, Integer> alphaPosMap;
	
	private static final String GPS = "GPS", HOT_TAG = "#";
	/**
	 * Zones whose name contains any of these substrings are copied into the hot-city block.
	 */
	private static final String[] HOT_CITYS = { "北京","上海","广州","深圳","成都","杭州","武汉","西安","重庆" };
	
	/** 定位到的城市名 */
	private String locatedCityName;
	private static final String GPS_API = "http://api.map.baidu.com/geocoder?output=json";
	private BaiduLocHelper locationHelper;
	
	/**
	 * zoneList is the sorted server result; mList is the displayed list built from it with the
	 * extra leading rows.
	 */
	private List<Zone> zoneList;
	private List<Zone> mList;
	
	/**
	 * locateFlag becomes true only when a geocoded city is matched to a listed zone, and that is
	 * what makes row 0 clickable; hotFlag marks that the next hot-city copy is the first one and
	 * gets the section header.
	 */
	private boolean locateFlag = false;
	private boolean hotFlag = true;
	
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_areasearch);
		((TextView) findViewById(R.id.top_title)).setText(R.string.search_zone_title);
		
		areaListView = (ListView) findViewById(R.id.area_list);
		alphabet_layout = ViewHelper.get(this, R.id.alphabet_layout);
		city_toast_text = ViewHelper.get(this, R.id.city_toast_text);
		
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Row 0 is the located-city row; until a match gives it a code, tapping it only
				// shows a toast.
				if(position == 0 && !locateFlag)
				{
					ToastUtil.show(AreaSearchAct.this, "未定位到当前城市");
				}
				else 
				{
					Zone zone = (Zone)parent.getItemAtPosition(position);
					Intent intent = new Intent(AreaSearchAct.this, CommunitySearchAct.class);
					intent.putExtra("zone_code", zone.getZone_code());
					intent.putExtra("zone_name", zone.getZone_name());
					startActivity(intent);
				}
			}
		});
		
		// The 2 labels here plus the 26 letters give the 28 slots that the touch handler divides
		// the column into.
		addRightTextWidget(GPS);
		addRightTextWidget(HOT_TAG);
		int len = alphabet.length();
		String s;
		for(int i=0 ; i<len ; i++)
		{
			s = Character.toString(alphabet.charAt(i));
			addRightTextWidget(s);
		}
	}

	private void addRightTextWidget(String text) 
	{
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero height with weight 1 splits the column height equally among the labels, which the
		// touch math relies on.
		layoutParams.height = 0;
		layoutParams.weight = 1;
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		textView.setText(text);
		textView.setLayoutParams(layoutParams);
		alphabet_layout.addView(textView);
	}

	@Override
	protected void initData()
	{
		locationHelper = new BaiduLocHelper(this, new BaiduLocHelper.LocationHandler() {
			
			@Override
			public void onLocate(double lat, double lng) 
			{
				locateMyCity(lat, lng);
			}
		});

		// Location and the zone query run independently, so either may finish first.
		getData();
	}

	private void getData()
	{
		RequestParams params = RequestParamsBuilder
				.begin()
				.add("zone_level", "2")
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/community/queryZone", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra)
			{
				super.onBusinessSuccess(response, extra);
				// zone_data is Base64 text of compressed bytes; it is decoded, unzipped and read
				// as UTF-8 before parsing.
				String data = response.optString("zone_data");
				LogUtil.d("11111111111111", data);
				try 
				{
					byte[] decode = ZipUtil.unzip(Base64.decode(data, Base64.DEFAULT));
					String zone_data = new String(decode, "UTF-8");
					LogUtil.d("22222222222222", zone_data);
					zoneList = ViewHelper.getZoneList(AreaSearchAct.this, zone_data);
					// Sorting by letter groups the zones, so parseCityList can find each group's
					// first entry by comparing it with the previous letter.
					Collections.sort(zoneList, new ComparatorZone());
					parseCityList();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops location updates so the callback no longer fires after the screen is gone.
		locationHelper.stopLocation();
	}
	
	@Override
	protected void initEvent()
	{
		findViewById(R.id.btn_back).setOnClickListener(this);
		alphabet_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Each of the 28 slots covers h/28 pixels; e.g. with h = 560 and y = 100,
				// 100/560*28 = 5, so slot 5 maps to alphabet.charAt(3), which is 'D'.
				float h = alphabet_layout.getHeight();
				float y = event.getY();
				// 对应上面各个字母的rate
				int sectionPosition = (int) (y / h / (1f / 28f));
				// 防止右侧字母区域越界
				if (sectionPosition < 0 || sectionPosition > 27)
				{
					sectionPosition = sectionPosition < 0 ? 0 : 27;
				}
				String str = GPS;
				int position = -1;
				// Letter slots jump to the group start stored in alphaPosMap; a letter with no
				// zones leaves position at -1.
				if(sectionPosition > 1)
				{
					str = String.valueOf(alphabet.charAt(sectionPosition - 2));
					if (alphaPosMap != null && alphaPosMap.containsKey(str))
					{
						position = alphaPosMap.get(str);
					}
				}
				else
				{
					// Slot 0 selects row 0 (the located city) and slot 1 selects row 1, where the
					// hot-city block begins.
					position = sectionPosition;
					if (1 == sectionPosition) 
					{
						str = HOT_TAG;
					}
				}

				// Returning true consumes ACTION_DOWN, so the MOVE and UP events that follow reach
				// this listener.
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					areaListView.setSelection(position);
					city_toast_text.setText(str);
					city_toast_text.setVisibility(View.VISIBLE);
					alphabet_layout.setBackgroundResource(R.drawable.darker_gray);
					break;
				case MotionEvent.ACTION_UP:
					city_toast_text.setVisibility(View.GONE);
					alphabet_layout.setBackgroundResource(R.drawable.transparent);
					break;
				case MotionEvent.ACTION_MOVE:
					areaListView.setSelection(position);
					city_toast_text.setText(str);
					city_toast_text.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btn_back)
		{
			finish();
		}
	}

	private void parseCityList()
	{
		// The copy holds the same Zone references as zoneList, so setFirst below marks those
		// shared objects.
		mList = new ArrayList<Zone>(zoneList);
		alphaPosMap = new HashMap<String, Integer>();
		List<Zone> hotList = new ArrayList<Zone>();
		String tempLetter = null;
		for(int j=0 ; j<mList.size() ; j++)
		{
			Zone tempCity = mList.get(j);
			// 抽取热门城市
			for(int x=0 ; x<HOT_CITYS.length ; x++)
			{
				// A zone counts as hot if its name contains a listed name; the break stops after
				// the first match, so each zone is copied at most once.
				if (tempCity.getZone_name().indexOf(HOT_CITYS[x]) != -1)
				{
					Zone hotCity = new Zone();
					hotCity.setZone_code(tempCity.getZone_code());
					hotCity.setZone_name(tempCity.getZone_name());
					// hotFlag is a field, so only the first hot copy in the activity's lifetime
					// gets the header.
					if (hotFlag)
					{
						hotCity.setFirst(hotFlag);
						hotCity.setLetter("热门城市");
						hotFlag = false;
					}
					hotList.add(hotCity);
					break;
				}
			}
			// 分类城市
			String letter = tempCity.getLetter();
			// Because the list is sorted, a change of letter marks the first zone of a new group;
			// its index j is recorded before the leading rows are inserted.
			if(!TextUtils.equals(tempLetter, letter))
			{
				alphaPosMap.put(letter, j);// 用当前字母查询对应的城市列表首个城市index, 用来将右侧字母滚动到顶部
				tempLetter = letter;
				tempCity.setFirst(true);
			}
		}
		
		// 添加"定位城市"
		Zone city = new Zone();
		// If geocoding finished first, its name is shown here, but locateFlag stays false and the
		// row has no code.
		if(StringUtil.isEmpty(locatedCityName)) 
		{
			city.setZone_name(getString(R.string.locating));
		}
		else
		{
			city.setZone_name(locatedCityName);
		}
		city.setFirst(true);
		city.setLetter("当前城市");
		mList.add(0, city);
		
		// 热门城市添加到首字母列表头
		mList.addAll(1, hotList);
		
		//首字母城市索引表增加热门城市
		for (String key : alphaPosMap.keySet())
		{
			int value = alphaPosMap.get(key);
			// Shifts every group start past the inserted rows; e.g. with 3 hot cities, a group
			// starting at sorted index 5 moves to 5 + 3 + 1 = 9.
			alphaPosMap.put(key, value + hotList.size() + 1);
		}
		
		adapter = new AreaListAdapter(this, 0, mList);
		areaListView.setAdapter(adapter);
	}
	
	private void locateMyCity(double x, double y)
	{
		// x is latitude and y is longitude as passed from onLocate, sent as "lat,lng".
		String param = "&location=" + x + "," + y;
		HttpUtil.get(GPS_API + param, new AppResponseHandler(this, false, true, false) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) 
			{
				super.onBusinessSuccess(response, extra);
				
				// The city name is read from the nested path result.addressComponent.city.
				locatedCityName = JSONUtil.getJsonStringRecursive(response, "result.addressComponent.city");
				if(!StringUtil.isEmpty(locatedCityName))
				{
					// Starts at 1 to skip the located-city row itself; the loop is skipped when
					// the zone list has not loaded yet.
					for (int i = 1; mList != null && i < mList.size(); i++)
					{
						Zone city = mList.get(i);
						String tempName = city.getZone_name();
						// Matches when the geocoded name contains a listed zone name; the first
						// match wins, and it may be a hot-city copy carrying the same code and
						// name.
						if (!StringUtil.isEmpty(tempName) && locatedCityName.indexOf(tempName) != -1)
						{
							locateFlag = true;
							// 当前定位到这个城, 替换List首项
							Zone locCity = mList.get(0);
							locCity.setZone_name(city.getZone_name());
							locCity.setZone_code(city.getZone_code());
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				else
				{
					LogUtil.i(null, "located city name is null");
				}
			}
		});
	}
	
	public class AreaListAdapter extends ArrayAdapter<Zone>
	{
		public AreaListAdapter(Context context, int textViewResourceId, List<Zone> objects) 
		{
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.area_item, parent, false);
			}
			
			TextView key = ViewHolderHelper.get(convertView, R.id.city_item_key);
			TextView name = ViewHolderHelper.get(convertView, R.id.city_item_name);
			ViewGroup layout = ViewHolderHelper.get(convertView, R.id.sort_key_layout);
			
			// Reads mList directly, which is the same list the adapter was constructed with.
			Zone zone = mList.get(position);
			name.setText(zone.getZone_name());
			// Only rows flagged first show the section header with their letter in upper case.
			if (zone.isFirst())
			{
				layout.setVisibility(View.VISIBLE);
				String letter = zone.getLetter();
				if(StringUtil.isEmpty(letter)) 
				{
					key.setText("");
				}
				else 
				{
					key.setText(letter.toUpperCase(Locale.getDefault()));
				}
			}
			else
			{
				layout.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	private class ComparatorZone implements Comparator<Zone>
	{
		@Override
		public int compare(Zone lhs, Zone rhs) 
		{
			String l1 = lhs.getLetter();
			String l2 = rhs.getLetter();
			// A zone with an empty letter compares equal to any other zone.
			if(!StringUtil.isEmpty(l1) && !StringUtil.isEmpty(l2))
			{
				return lhs.getLetter().compareTo(rhs.getLetter());
			}
			else
			{
				return 0;
			}
		}
	}
	
}
