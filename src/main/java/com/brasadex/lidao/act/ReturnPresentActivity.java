/*
 * Shows the user's cashback history as a paged pull-to-refresh list and opens a detail screen for
 * a tapped row. queryMyDisList sends a page request; onSucess routes the reply by tag to
 * dealWithQueryMyDisList, which appends the page's resultList rows to data and calls onFinish to
 * decide whether another page exists. A row tap stores its data index in position and calls
 * queryMyDisDetail, whose reply is copied into an Intent for ReturnPresentDetailActivity. Replies
 * are read from the inherited response map, and onRefresh and onLoadMore do nothing while
 * isLoading is set.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.lidao.adapter.ReturnPresentHistoryAdapter;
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

import org.json.JSONArray;

/**
 * 返现历史记录
 */
public class ReturnPresentActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	// 返回按钮
	private ImageView back;
	
	// 返现历史记录列表
	private XListView listView;
	
	// 返现历史记录列表的数据
	private List<Map<String, String>> data;
	
	// 返现历史记录适配器
	private ReturnPresentHistoryAdapter adapter;

	// 返现历史记录listview节点数组
	private JSONArray array;
	
	// 返现总金额
	private TextView textViewReturnPresentMoney;
	
	/**
	 * Page to request next; onFinish advances it only after a full page of 20 rows, and onRefresh
	 * resets it to 1.
	 */
	private int pageNum = 1;//获取数据的第几页
	/**
	 * Index into data of the tapped row, set by onItemClick and read by queryMyDisDetail; -1 until
	 * a row is tapped.
	 */
	private int position = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this,
				"brasadex_activity_return_present"));
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(ResUtil.getWidgetID(this, "back"));
		textViewReturnPresentMoney = (TextView) findViewById(ResUtil.getWidgetID(this, "textViewReturnPresentMoney"));
		listView = (XListView) findViewById(ResUtil.getWidgetID(this,
				"returnpresent_history_listView"));
		back.setOnClickListener(this);

		data = new ArrayList<Map<String, String>>();
		// The first page is requested before the adapter exists; onFinish binds a fresh adapter
		// whenever pageNum is 1.
		queryMyDisList(pageNum);
		adapter = new ReturnPresentHistoryAdapter(this, data);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
	}

	/**
	 * 查询交易返现申请记录
	 * @param pageNum 页号
	 */
	private void queryMyDisList(int pageNum){
		// Blocks onRefresh and onLoadMore from starting another request. onFinish, httpError and
		// a reply whose transStat is not "S" clear it.
		isLoading = true;
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("pageNum", pageNum + "");
		request.put("token", UserInfo.getInstance().getToken());
		LogUtil.w(JsonUtil.objetcToJson(request));
		ZZAllService.sharedInstance().toService("queryMyDisListThreeDes",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYMYDISLISTTHREEDES);
	}

	/** 交易返现申请记录详情 */
	private void queryMyDisDetail() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		// position was already shifted past the list header in onItemClick, so it indexes data
		// directly.
		request.put("transDate", data.get(position).get("transDate"));
		request.put("transSeqId", data.get(position).get("transSeqId"));
		request.put("token", UserInfo.getInstance().getToken());
		LogUtil.w(JsonUtil.objetcToJson(request));
		ZZAllService.sharedInstance().toService("queryMyDisDetailThreeDes",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYMYDISDETAILTHREEDES);
	}
	
	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		LogUtil.w(response.toString());
		super.onSucess(tag, responseObj);
		switch (tag) {
		case QUERYMYDISLISTTHREEDES:
			//交易返现申请记录
			dealWithQueryMyDisList();
			break;
		case QUERYMYDISDETAILTHREEDES:
			dealWithQueryMyDisDetail();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Header total, shown as "0.00" until a reply arrives and taken only from the page-1 reply, so
	 * loading later pages never changes it.
	 */
	String totalAmt = "0.00";
	
	/**
	 * Rows of the most recent page; onFinish compares its size with the page size of 20.
	 */
	ArrayList<Map<String,String>> resArray;
	
	/**
	 * 返现交易申请记录的数据
	 */
	private void dealWithQueryMyDisList() {
		if ("S".equals(response.get("transStat"))) {
			String totalAmtDis = "" + response.get("totalAmtDis");//总金额
			if(pageNum == 1){//第一页，就保存
				totalAmt = totalAmtDis;
			}
			textViewReturnPresentMoney.setText(totalAmt);
			resArray = (ArrayList<Map<String,String>>) response.get("resultList");//交易数据
			// Pages accumulate in data; only onRefresh clears it.
			data.addAll(resArray);//添加数据
			istviewOnloadStateCancel();//停止刷新和加载
			adapter.notifyDataSetChanged();
			
			onFinish();//是否显示底部加载
		} else {
			// On a failed reply the spinners stop and isLoading is cleared so the user can retry,
			// and pageNum stays the same.
			istviewOnloadStateCancel();
			isLoading = false;
			showToast(ReturnPresentActivity.this, "" + response.get("respMsg"),Toast.LENGTH_SHORT);
		}
	}
	/**
	 * 返现历史订单详情的数据
	 */
	private void dealWithQueryMyDisDetail() {
		if ("S".equals(response.get("transStat"))) {
			Intent intent = new Intent(this,
					ReturnPresentDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			@SuppressWarnings("unchecked")
			Map<String, String> array = (Map<String, String>) response
					.get("myDisDetail");// 返现详情
			intent.putExtra("disAmt", array.get("disAmt"));// 返现金额
			intent.putExtra("bizType", array.get("bizType"));// 业务类型代码
			intent.putExtra("bizTypeDesc", array.get("bizTypeDesc"));// 业务类型说明
			intent.putExtra("transAmt", array.get("transAmt"));// 消费金额
			intent.putExtra("orderId", array.get("orderId") + "");// 订单编号
			intent.putExtra("transDesc", array.get("transDesc"));// 交易信息(商户描述)
			intent.putExtra("transTime", array.get("transTime"));// 交易时间
			startActivity(intent);
		} else {
			showToast(ReturnPresentActivity.this, "" + response.get("respMsg"),Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void httpError() {
		super.httpError();
		istviewOnloadStateCancel();
		isLoading = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// 跳过列表头和底部加载项
		if (position != 0 && !listView.isReflushing() && !(position == data.size() + 1 && listView.isPullLoadEnable()) && data != null && data.size() > 0) {
			// Position 0 is the header, so with 3 rows loaded taps at 1 to 3 become indexes 0 to
			// 2, and position 4 is the load-more footer, ignored while pull-load is on; taps
			// during a pull-down refresh are ignored too.
			this.position = position - 1;
			// 查询交易返现申请记录详情
				queryMyDisDetail();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the back image registers this listener.
		finish();
	}
	
	/**
	 * Shared by success, failure and network-error paths so both list spinners always stop and the
	 * refresh time updates.
	 */
	private void istviewOnloadStateCancel(){
		listView.stopRefresh();//停止下拉刷新
		listView.stopLoadMore();//停止上拉加载
		//设置时间
		listView.setRefreshTime(DateUtil.getString(new Date(), "yyyy-MM-dd HH:mm:ss"));

	}
	
	/**
	 * Set by queryMyDisList; cleared by onFinish, httpError and a non-"S" list reply.
	 */
	private boolean isLoading = false;
	@Override
	public void onRefresh() {
		if(!isLoading){
			data.clear();
			pageNum = 1;
			// Pull-load stays off until onFinish sees how many rows page 1 returned.
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
			queryMyDisList(pageNum);
		}
	}

	@Override
	public void onLoadMore() {
		if(!isLoading){
			// Uses the pageNum that onFinish already advanced after the previous full page.
			queryMyDisList(pageNum);
		}
	}

	/**
	 * 加载完成，是否显示上拉加载
	 */
	@Override
	public void onFinish(){
		istviewOnloadStateCancel();
		// Page 1 rebinds a new adapter over data; later pages only notify the existing one.
		if(pageNum == 1){
			adapter = new ReturnPresentHistoryAdapter(this, data);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		// A full page of 20 rows means more may exist: pageNum goes 1 to 2 and pull-load stays on.
		// A page of 7 rows is the last one and turns pull-load off; if the total is a multiple of
		// 20, the extra request that returns fewer rows does this.
		if(resArray.size() == 20){//需要加载下一页
			listView.setPullLoadEnable(true);
			pageNum ++;
		}else{//解除上拉加载
			listView.setPullLoadEnable(false);
		}
		
		isLoading = false;
		listView.setmUpReflushing(false);
	}
	
}
