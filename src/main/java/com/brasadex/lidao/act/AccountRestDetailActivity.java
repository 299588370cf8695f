/*
 * Shows the user's account transaction records as a paged pull-to-refresh list. onCreate requests
 * page 1, and each successful response adds the returned records to a shared list that the inner
 * adapter renders and advances pageNum. onFinish then uses the page size to decide whether
 * load-more stays enabled. Refresh resets to page 1, and the isLoading flag stops a second request
 * from starting while one is pending. Every response path (success, service error, token failure,
 * HTTP error) clears isLoading and stops the list's refresh and load-more indicators.
 */
package com.brasadex.lidao.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.brasadex.lidao.util.DateUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;
import com.brasadex.lidao.view.XListView;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountRestDetailActivity extends BaseActivity         
									   implements View.OnClickListener,XListView.IXListViewListener {
	private ImageView accountRestDetailImageViewBack;
	private XListView accountRestDetailListView;
	private List<Map<String, String>> list;
	private MyAdapter myAdapter;
	protected int lastIndex01;
	/**
	 * Page number sent with the next request; it starts at 1, is incremented only after a
	 * successful response and is reset to 1 by onRefresh.
	 */
	private int pageNum = 1;
	/**
	 * Records of the most recent page; onFinish reads its size to decide whether another page may
	 * exist.
	 */
	private ArrayList<LinkedTreeMap<String, String>> transRecodes = null;
	private boolean isLoading=false;//判断正在请求数据
	/**
	 * Made visible only when the first page comes back empty, and hidden on any other successful
	 * page.
	 */
	private RelativeLayout noDataView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this, "brasadex_activity_account_rest_detail"));
		accountRestDetailImageViewBack = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "accountRestDetailImageViewBack"));
		accountRestDetailListView = (XListView) findViewById(ResUtil
				.getWidgetID(this, "accountRestDetailListView"));
		noDataView = (RelativeLayout) findViewById(ResUtil.getWidgetID(this, "acccountRestDetailTextViewBottom"));
		accountRestDetailImageViewBack.setOnClickListener(this);
		list = new ArrayList<Map<String, String>>();
		myAdapter = new MyAdapter();
		accountRestDetailListView.setPullLoadEnable(true);
		accountRestDetailListView.setAdapter(myAdapter);
		accountRestDetailListView.setXListViewListener(this);
		queryTransRecode(pageNum + "");
	}
	/**
	 * Sets isLoading before sending, so refresh and load-more gestures are ignored until onFinish,
	 * tokenFailure or httpError clears it.
	 */
	private void queryTransRecode(String pageNum){
		isLoading=true;
		Map<String,Object>map= new HashMap<String, Object>();
		map.put("usrMp", HttpConfig.UsrMp);
		map.put("pageNum", pageNum);
		map.put("token", UserInfo.getInstance().getToken());
		// 日志中不输出token
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("token");
		LogUtil.w(JsonUtil.objetcToJson(logMap));
		showLoading("数据获取中，请稍候", false);
		ZZAllService.sharedInstance().toService(
				"queryTransRecodeThreeDes", map, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYTRANSRECODETHREEDES);
	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		LogUtil.w(response.toString());
		super.onSucess(tag, responseObj);
		// pageNum is still 1 only while the first page is being answered, so an initial load or
		// refresh replaces the old rows instead of appending to them.
		if(pageNum==1){
			list.clear();
		}
		if (response != null) {
			switch (tag) {
			case QUERYTRANSRECODETHREEDES:
				if ("S".equals(response.get("transStat"))) {
					// Advancing before the checks means pageNum is already 2 when the first page
					// is examined below; the empty-first-page test depends on this.
					pageNum++;
					transRecodes = (ArrayList<LinkedTreeMap<String, String>>) response.get("transRecodes");
					if(transRecodes.size()==0&&pageNum==2){//如果到了最底,但是第一页值为0，就提示无账单记录
						istviewOnloadStateCancel();
						// That branch skips onFinish, so it disables load-more and clears
						// isLoading itself.
						accountRestDetailListView.setPullLoadEnable(false);
						noDataView.setVisibility(View.VISIBLE);
						myAdapter.notifyDataSetChanged();
						isLoading=false;
						break;
					}else{ 
						noDataView.setVisibility(View.GONE);
					}
					// An empty later page means the previous page was the last; after the toast,
					// onFinish disables load-more because the size is not 20.
					if(transRecodes.size()==0){//显示已加载完毕！
						showToast(this, "加载完毕！", 0);
					}
					list.addAll(transRecodes);
					
					istviewOnloadStateCancel();
					myAdapter.notifyDataSetChanged();
					onFinish();
				} else {
					// On a non-S status the server message is shown and pageNum is not advanced,
					// but a first-page request has already cleared the list above.
					showToast(this, response.get("respMsg")+"", 0);
					istviewOnloadStateCancel();
					isLoading=false;
				}
				break;
			}
		}
	}

	@Override
	public void tokenFailure() {
		super.tokenFailure();
		// Load-more is re-enabled and the pull-up state reset, with pageNum unchanged, so the same
		// page can be requested again.
		accountRestDetailListView.setPullLoadEnable(true);
		accountRestDetailListView.setmUpReflushing(false);
		isLoading=false;
	}
	@Override
	public void onClick(View v) {
		finish();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row for every position without reusing convertView, then fills in the
		 * record's description, accounting date, available balance and amount.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(AccountRestDetailActivity.this, ResUtil
					.getLayoutID(AccountRestDetailActivity.this,
							"brasadex_activity_account_rest_detail_item"), null);
			TextView accountRestDetailTextViewtransDesc = (TextView) view
					.findViewById(ResUtil.getWidgetID(
							AccountRestDetailActivity.this,
							"accountRestDetailTextViewtransDesc"));
			TextView accountRestDetailTextViewtransacctDate = (TextView) view
					.findViewById(ResUtil.getWidgetID(
							AccountRestDetailActivity.this,
							"accountRestDetailTextViewtransacctDate"));
			TextView accountRestDetailTextViewtransavlBal = (TextView) view
					.findViewById(ResUtil.getWidgetID(
							AccountRestDetailActivity.this,
							"accountRestDetailTextViewtransavlBal"));
			TextView accountRestDetailTextViewtranstransAmt = (TextView) view
					.findViewById(ResUtil.getWidgetID(
							AccountRestDetailActivity.this,
							"accountRestDetailTextViewtranstransAmt"));
			accountRestDetailTextViewtransDesc.setText(list.get(position).get(
					"transDesc"));
			accountRestDetailTextViewtransacctDate.setText(list.get(position)
					.get("acctDate"));
			accountRestDetailTextViewtransavlBal.setText(list.get(position).get("avlBal"));
			// Amounts containing a plus sign are drawn green and all others red, e.g. "+100.00" is
			// green and "-100.00" red.
			if (list.get(position).get("transAmt").contains("+")) {
				accountRestDetailTextViewtranstransAmt.setTextColor(Color
						.parseColor("#00ff00"));
			} else {
				accountRestDetailTextViewtranstransAmt.setTextColor(Color
						.parseColor("#ff0000"));
			}
			accountRestDetailTextViewtranstransAmt.setText(list.get(position)
					.get("transAmt"));
			return view;
		}

	}
	@Override
	protected void httpError() {
		super.httpError();
		istviewOnloadStateCancel();
		isLoading=false;
	}
	/**
	 * Stops both indicators and stamps the current time, in yyyy-MM-dd HH:mm:ss form, as the last
	 * refresh time.
	 */
	private void istviewOnloadStateCancel() {
		accountRestDetailListView.stopRefresh();
		accountRestDetailListView.stopLoadMore();
		accountRestDetailListView.setRefreshTime(DateUtil.getString(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	@Override
	public void onRefresh() {
		if(!isLoading){
			pageNum=1;
			// The adapter is set again and load-more is turned off while page 1 loads; onFinish
			// turns it back on if that page is full.
			accountRestDetailListView.setAdapter(myAdapter);
			accountRestDetailListView.setPullLoadEnable(false);//下拉加载不可用 
			queryTransRecode(pageNum+"");
		}
	}
	@Override
	public void onLoadMore() {
		if(!isLoading){
			// pageNum already points to the page after the last one loaded, so it is sent
			// unchanged.
			queryTransRecode(pageNum+"");
		}
	}
	@Override
	public void onFinish() {
		istviewOnloadStateCancel();
		// Reached after pageNum has been advanced; a fresh adapter is installed only when pageNum
		// is still 1, and otherwise the existing one is notified.
		if(pageNum==1){
			myAdapter=new MyAdapter();
			accountRestDetailListView.setAdapter(myAdapter);
		}else{
			myAdapter.notifyDataSetChanged();
		}
		// For example, 20 records keep load-more enabled, while 13 disable it because a short page
		// is taken as the last.
		if(transRecodes.size()==20){//每页最多20条，满20条则可能还有下一页
			accountRestDetailListView.setPullLoadEnable(true);
		}else{
			accountRestDetailListView.setPullLoadEnable(false);
		}
		isLoading=false;
		accountRestDetailListView.setmUpReflushing(false);
	}
}
