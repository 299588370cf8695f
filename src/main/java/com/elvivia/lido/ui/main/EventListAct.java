/*
 * Lists activities fetched from the server in a ListView through the inner EventAdapter, and opens
 * EventDetailAct with the tapped item's id. The list is held in mList, which the adapter shares;
 * each load clears and refills it in place, then notifies the adapter. When the detail screen
 * returns RESULT_OK the list is requested again, so enrollment counts stay current. EventAdapter
 * binds one Event per row and formats its time range according to whether start and end fall in
 * the same year, month and day.
 */
package com.elvivia.lido.ui.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Event;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class EventListAct extends BaseAct implements View.OnClickListener{

	private ListView event_list;
	/**
	 * The same list instance is given to the adapter, so it must be changed in place, never
	 * reassigned, for notifyDataSetChanged to show the new rows.
	 */
	private List<Event> mList;
	private EventAdapter mAdapter;
	private TextView empty_list;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_event_list);
		((TextView)ViewHelper.get(this, R.id.top_title)).setText("活动");
		empty_list = (TextView)ViewHelper.get(this, R.id.empty_list);
		event_list = (ListView)ViewHelper.get(this, R.id.event_list);
		mList = new ArrayList<Event>();
		mAdapter = new EventAdapter(this, R.layout.event_item, mList);
		event_list.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		getListData(true);
	}
	
	private void getListData(boolean loading){
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.addUserInfo(true)
				.end(true);
		
		HttpUtil.post("https://203.0.113.10/community/restV101/activity/queryActivityList", params, new BusinessResponseHandler(this,loading){
			@Override
			protected void onBusinessSuccess(JSONObject json,Object obj) {
				super.onBusinessSuccess(json,obj);
				Type tyep = new TypeToken<List<Event>>() {}.getType();
				List<Event> list = new Gson().fromJson(json.optString("data"), tyep);
				// Clearing first means rows from an earlier load disappear even when the new list
				// is empty.
				mList.clear();
				if(!list.isEmpty()){
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				// Set only after a response so the empty placeholder doesn't show while the first
				// load is still running.
				event_list.setEmptyView(empty_list);
			}
		});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions map directly into mList because the list has no header views.
				Event event = mList.get(position);
				Intent intent = new Intent(EventListAct.this,EventDetailAct.class);
				intent.putExtra("activity_id", event.getId());
				// Request code 1 is matched in onActivityResult to reload the list.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK, set by the detail screen after a successful enrollment, reloads; the
		// reload passes false for the loading flag.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				getListData(false);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	public class EventAdapter extends CommonAdapter<Event>{
		
		/**
		 * Images use a transparent drawable while loading, for an empty URI and on failure, and
		 * are cached in memory and on disc.
		 */
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions dio = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnFail(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent)
				.showStubImage(R.drawable.transparent)
				.build();

		public EventAdapter(Context context, int layoutId, List<Event> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Event t) {
			ImageView iv_event_pic = (ImageView) holder.getView(R.id.iv_event_pic);
			ImageView iv_hot = (ImageView) holder.getView(R.id.iv_hot);
			TextView tv_event_title = (TextView) holder.getView(R.id.tv_event_title);
			TextView  tv_event_c_peo= (TextView)holder.getView(R.id.tv_event_c_peo);
			TextView  tv_event_t_peo= (TextView)holder.getView(R.id.tv_event_t_peo);
			TextView  tv_event_time= (TextView)holder.getView(R.id.tv_event_time);
			
			imageLoader.displayImage("http://203.0.113.10/community/info_img_path/"+t.getActivity_img(), iv_event_pic, dio);
			tv_event_title.setText(t.getActivity_name());
			// The enrolled count and the limit go into two views, for example "12" and "/30".
			tv_event_c_peo.setText(t.getEnrollCount());
			// 活动热门暂时不显示
			iv_hot.setVisibility(View.GONE);
			tv_event_t_peo.setText("/"+t.getEnroll_limit());
			tv_event_time.setText(getShowTime(t));
		}
		
		/**
		 * 获取活动显示的时间
		 * 时间显示规则如下：<br>
		 * 不跨年，不跨月和不跨日: yyyy年MM月dd日HH:mm-HH:mm<br>
		 * 不跨年, 不跨月 : yyyy年MM月dd日HH:mm-MM月dd日HH:mm<br>
		 * 不跨年 : yyyy年MM月dd日HH:mm-MM月dd日HH:mm<br>
		 * 跨年: yyyy年MM月dd日HH:mm-yyyy年MM月dd日HH:mm<br>
		 * @param t 
		 * @return
		 */
		private String getShowTime(Event t){
			// Stays empty when parsing fails, so the row shows no time.
			String showTime = "";
			try{
				// 使用joda time 来格式化时间
				DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
				// Both times must match the pattern exactly; a mismatch or missing value throws
				// and is caught below.
				DateTime startDt = DateTime.parse(t.getBegin_time(), format);
				DateTime endDt = DateTime.parse(t.getEnd_time(), format);
				String ymdhmFormat = "yyyy年MM月dd日HH:mm";
				String mdhmFormat = "MM月dd日HH:mm";
				String hmFormat = "HH:mm";
				// Checks go from the coarsest field down, so each later branch can assume the
				// earlier fields are equal. For a start at 09:00 and an end at 17:30 on the same
				// day, the result is the full start followed by "-17:30". A different month or a
				// different day both give the end as month, day and time.
				if(startDt.getYear() != endDt.getYear()){
					// 跨年
					showTime = new StringBuilder().append(startDt.toString(ymdhmFormat))
							.append("-").append(endDt.toString(ymdhmFormat)).toString();
				}else if(startDt.getMonthOfYear() != endDt.getMonthOfYear()){
					// 不跨年，跨月
					showTime = new StringBuilder().append(startDt.toString(ymdhmFormat))
							.append("-").append(endDt.toString(mdhmFormat)).toString();
				}else if(startDt.getDayOfMonth() != endDt.getDayOfMonth()){
					// 不跨月，不跨年，跨日
					showTime  = new StringBuilder().append(startDt.toString(ymdhmFormat))
							.append("-").append(endDt.toString(mdhmFormat)).toString();
				}else {
					// 不跨年，不跨月，不跨日
					showTime = new StringBuilder().append(startDt.toString(ymdhmFormat))
							.append("-").append(endDt.toString(hmFormat)).toString();
				}
			}catch(Exception e){
				// Any parse failure only logs, and the method returns the empty string.
				LogUtil.e("EventAdapter", "活动时间格式错误");
				e.printStackTrace();
			}
			return showTime;
		}
		
	}
	
}
