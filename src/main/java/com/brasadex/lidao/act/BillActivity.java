/*
 * Shows a paged list of the user's transaction log with a category filter. onCreate builds the
 * views and sends the first request, and every request sends the current page and transType to the
 * queryTransLogPageThreeDes service. onSucess passes the response to
 * dealWithQueryTransLogPageThreeDes, which appends rows to data and calls onFinish to bind or
 * refresh the list. The fields page, isLoading, data and resArray are shared state: choosing a
 * filter or pulling to refresh resets page to 1 and clears data, while load-more reuses the page
 * number that onFinish has already advanced. Tapping a row opens BillDetailActivity with that
 * row's map.
 */
package com.brasadex.lidao.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.brasadex.lidao.adapter.BillAdapter;
import com.brasadex.lidao.adapter.BillClassifiAdapter;
import com.brasadex.lidao.util.DateUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;
import com.brasadex.lidao.view.XListView;
import com.brasadex.lidao.view.XListView.IXListViewListener;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends BaseActivity implements OnClickListener, OnItemClickListener, IXListViewListener {
	private LinearLayout accountBookLinearLayoutTop;
	private ImageView accountBookImageViewTop;
	private LinearLayout classifiLayout;
	private GridView gridView;
	private List<Map<String, String>> classifiList = new ArrayList<Map<String, String>>();
	private XListView listView;
	private BillAdapter adapter;
	private BillClassifiAdapter classifiAdapter;
	private RelativeLayout noDataView;
	
	private String transType;//交易类型
	private int page = 1;//页数
	/**
	 * Set while a request is in flight so that onRefresh and onLoadMore cannot start a second,
	 * overlapping one.
	 */
	private boolean isLoading = false;
	/**
	 * Rows from all loaded pages. This list is handed to BillAdapter on page 1 and afterwards is
	 * only cleared or appended to, never reassigned.
	 */
	private ArrayList<LinkedTreeMap<String, String>> data = new ArrayList<LinkedTreeMap<String,String>>();
	/**
	 * Holds only the last response's rows; onFinish checks its size to decide whether another page
	 * may exist.
	 */
	private ArrayList<LinkedTreeMap<String, String>> resArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		queryTransLogPageThreeDes(true);
	}
	
	private void initView(){
		setContentView(ResUtil.getLayoutID(this,"brasadex_activity_bill"));
		accountBookLinearLayoutTop = (LinearLayout) findViewById(ResUtil.getWidgetID(this,"accountBookLinearLayoutTop"));
		accountBookImageViewTop = (ImageView) findViewById(ResUtil.getWidgetID(this,"accountBookImageViewTop"));
		classifiLayout = (LinearLayout) findViewById(ResUtil.getWidgetID(this,"classifiLayout"));
		
		// Labels and codes are paired by index, and the first pair becomes the starting filter.
		String[] arr = new String[]{"全部","充值","取现","扫码付款"};
		String[] transTypes = new String[]{"","06","07","19"};
		transType = transTypes[0];
		for (int i = 0; i < arr.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("transType", transTypes[i]);
			map.put("billDesc", arr[i]);
			classifiList.add(map);
		}
		
		
		
		classifiLayout = (LinearLayout) findViewById(ResUtil.getWidgetID(this,"classifiLayout"));
		gridView = (GridView) findViewById(ResUtil.getWidgetID(this,"gridView"));
		noDataView = (RelativeLayout) findViewById(ResUtil.getWidgetID(this,"noDataView"));
		
		// Alpha 80 out of 255 leaves the filter panel's background mostly see-through.
		classifiLayout.getBackground().setAlpha(80);
		
		classifiAdapter = new BillClassifiAdapter(this, classifiList);
		gridView.setAdapter(classifiAdapter);
		gridView.setOnItemClickListener(listener);
		
		accountBookLinearLayoutTop.setOnClickListener(this);
		listView = (XListView) findViewById(ResUtil.getWidgetID(this,"bill_listView"));
		// Load-more stays off until onFinish sees a full page.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}
	
	/**
	 * Sends the current page and filter; isLoading stays set until onFinish, tokenFailure or
	 * httpError clears it.
	 */
	private void queryTransLogPageThreeDes(boolean isShowLoading) {
		isLoading = true;
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("pageNum", ""+page);
		request.put("transType", transType);
		request.put("transStat", "");
		request.put("token", UserInfo.getInstance().getToken());
		if (isShowLoading)
			showLoading("加载中，请稍候", false);
		LogUtil.w(JsonUtil.objetcToJson(request));
		ZZAllService.sharedInstance().toService("queryTransLogPageThreeDes", request, serviceHelperDelegate, HttpHelperTag.QUERYTRANSLOGPAGETHREEDES);
	}

	@Override
	public void onSucess(HttpHelperTag tag, Object responseObj) {
		super.onSucess(tag, responseObj);
		LogUtil.w(response.toString());
		switch (tag) {
		case QUERYTRANSLOGPAGETHREEDES:
			dealWithQueryTransLogPageThreeDes();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void dealWithQueryTransLogPageThreeDes() {
		// Rows are used only when transStat is "S". Any other status shows respMsg and clears the
		// loading state without touching data or page.
		if ("S".equals(response.get("transStat"))) {
			try {
				resArray = (ArrayList<LinkedTreeMap<String, String>>) response.get("transEntryLogs");
     			data.addAll(resArray);
     			refreshDismiss();
     			onFinish();
			} catch (Exception e) {
				showDialogOK("网络或系统异常");
				LogUtil.w(e);
			}			
		} else {
			refreshDismiss();
			isLoading = false;
			listView.setmUpReflushing(false);
			showDialogOK(""+response.get("respMsg"));
		}
	}
	
	@Override
	public void tokenFailure() {
		super.tokenFailure();
		// Load-more is turned back on so the user can retry after the token problem is handled.
		listView.setPullLoadEnable(true);
		listView.setmUpReflushing(false);
		isLoading = false;
	}
	
	@Override
	protected void httpError() {
		refreshDismiss();
		isLoading = false;
	}

	public void back(View v) {
		finish();
	}
	
	/**
	 * Hides the filter panel and shows the same off icon that the toggle in onClick uses.
	 */
	public void onClassifiCancel(View v) {
		classifiLayout.setVisibility(View.GONE);
		accountBookImageViewTop.setBackgroundResource(ResUtil.getDrawableID(this,"brasadex_iconaccountoff"));
	}
	

	@Override
	public void onClick(View v) {
		if (v == accountBookLinearLayoutTop) {
			// The grid is notified on every tap, so it redraws before the panel is shown.
			classifiAdapter.notifyDataSetChanged();
			if (classifiLayout.isShown()) {
				classifiLayout.setVisibility(View.GONE);
				accountBookImageViewTop.setBackgroundResource(ResUtil.getDrawableID(this,"brasadex_iconaccountoff"));
			} else {
				classifiLayout.setVisibility(View.VISIBLE);
				accountBookImageViewTop.setBackgroundResource(ResUtil.getDrawableID(this,"brasadex_iconaccounton"));
			}
		}
	}


	private OnItemClickListener listener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			accountBookImageViewTop.setBackgroundResource(ResUtil.getDrawableID(BillActivity.this,"brasadex_iconaccountoff"));
			// Takes the tapped category's code as the new filter, then reloads from page 1 with
			// the loading dialog.
			transType = classifiList.get(position).get("transType");
			classifiLayout.setVisibility(View.GONE);
			page = 1;
			reflush();
		}
	};
	
	
	/**
	 * Ends both the pull-down and load-more indicators and stamps the current time as the refresh
	 * time.
	 */
	private void refreshDismiss() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtil.getString(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	private void reflush() {
		page = 1;
		// Clearing and notifying first removes the old rows before the new page arrives.
		data.clear();
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		listView.setPullLoadEnable(false);
		queryTransLogPageThreeDes(true);
	}

	@Override
	public void onRefresh() {
		if (!isLoading)
			reflush();
	}

	@Override
	public void onLoadMore() {
		// Guard keeps a second request from starting while one is in flight; onFinish,
		// tokenFailure and httpError clear the flag.
		if (!isLoading)
			queryTransLogPageThreeDes(false);
	}

	@Override
	public void onFinish() {
		
		// Page 1 gets a new adapter. Later pages only need a notify, because their rows were
		// appended to the same data list.
		if (page == 1) {
			adapter = new BillAdapter(this, data);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		
		if (data.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// A full page of 20 rows means more may follow, so page goes from 1 to 2 and the next
		// onLoadMore requests page 2. A reply of 13 rows turns load-more off. If the last page has
		// exactly 20 rows, the next request returns 0 rows and turns it off then.
		if (resArray.size() == 20) {
			listView.setPullLoadEnable(true);
			page++;
		} else {
			listView.setPullLoadEnable(false);
		}
		isLoading = false;
		listView.setmUpReflushing(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.w("position:"+position);
		LogUtil.w("data.size():"+data.size());
		// Positions are offset by one: position 0 is ignored and position n opens data.get(n-1).
		// With 3 rows, positions 1 to 3 open items 0 to 2.
		if (position == 0) {
			return;
		}
		// Taps are ignored while a refresh is running, and on position data.size()+1, the slot
		// just past the last row, while load-more is enabled.
		if (listView.isReflushing() || (position == data.size()+1&&listView.isPullLoadEnable())) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data.get(position-1));
		toPage(BillDetailActivity.class, bundle);
	}

}
