/*
 * Shows the paged list of neighbourhood posts of type "02" and keeps it in step with the detail
 * and add screens. getList sends the current mStart with a page size of 20. parseResult appends
 * that page, or replaces the list when mStart is 0, then uses total_count to decide whether the
 * load-more footer shows. Reaching the footer moves mStart to the current size, and adding a post
 * resets it to 0 and reloads. Returning from a detail screen with RESULT_OK copies only the agree
 * and comment counts back into the tapped row.
 */
package com.elvivia.lido.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.SqltAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.ListViewMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 邻里
 */
public class SqltListAct extends BaseAct implements View.OnClickListener{
    
	private ListViewMore sqlt_list;
	private SqltAdapter mAdapter;
	private List<Info> mList;
	private int mStart;//查询的条目的起始位置
	private int total_count;// 服务器返回的总信息数量
	private static final int CODE_ADD = 1;
	public static final int CODE_REFRESH = 2;//代表列表项的内容信息有改变，如点赞信息和评论信息数量的改变
	public static final int CODE_USER_PROFILE = 3;
	private static final String INFO_TYPE = "02";
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_sqlt);
		
		((TextView)findViewById(R.id.top_title)).setText(R.string.sqlt);
		
		sqlt_list = (ListViewMore) ViewHelper.get(this, R.id.sqlt_list);
		
		View info_add = ViewHelper.get(this, R.id.info_add);
		info_add.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		//初始化底部更多条目
		sqlt_list.addFooterView();
		//初始化listView的数据
		mList = new ArrayList<>();
		mAdapter = new SqltAdapter(this, 0, mList);
		sqlt_list.setAdapter(mAdapter);
		//从服务器获取列表数据并显示
		getList();
	}

	/**
	 * Uses mStart as the caller set it: 0 for the first page and after a new post, or the current
	 * list size when loading more.
	 */
	private void getList() {
		LogUtil.i(TAG, "getList");
	    //封装请求参数
		RequestParams params = RequestParamsBuilder.begin()
						.addToken()
						.addUserInfo()
						.add("info_type_id", INFO_TYPE)
						.add("start", mStart)
						.add("count", 20)
						.end();
		//发送网络请求
		HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoList", params, new BusinessResponseHandler(this, mStart == 0){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				//服务器返回数据的解析
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		//获取数组转List
		Gson gson = new Gson();
		// If info_list is absent, optString gives an empty string and Gson returns null, hence the
		// null check below.
		List<Info> list = gson.fromJson(resp.optString("info_list"), ViewHelper.getInfoListType());
		// A first-page load replaces the rows; later pages append.
		if(mStart == 0){
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
		//更新列表
		mAdapter.notifyDataSetChanged();
		total_count = resp.optInt("total_count");
		
		if(mList.isEmpty()){
			ViewHelper.get(this, R.id.no_info).setVisibility(View.VISIBLE);
			sqlt_list.setVisibility(View.GONE);
		}else{
			ViewHelper.get(this, R.id.no_info).setVisibility(View.GONE);
			sqlt_list.setVisibility(View.VISIBLE);
		}
		
		// The footer shows while fewer rows are loaded than the server total: 20 of 45 shows it,
		// 45 of 45 hides it.
		if(mList.size() < total_count){//可以加载更多
			sqlt_list.showFooterView();
		}else {//已经是最后一条
			sqlt_list.hideFooterView();
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.info_add).setOnClickListener(this);
		
		// 列表项的点击事件
        sqlt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Bundle msg = new Bundle();
                //点击去详情一定是把info_id传过去
                msg.putString("info_id", mAdapter.getItem(position).getInfo_id());
                msg.putInt("index", position);
                Intent detail_intent = new Intent(SqltListAct.this,
                        SqltDetailAct.class);
                detail_intent.putExtras(msg);
                // The list position goes out as index so the detail screen can return it and
                // onActivityResult can update that row.
                startActivityForResult(detail_intent, CODE_REFRESH);
            }
        });
        // 设置加载更多
        sqlt_list.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                // The next request starts at the number of rows already held, such as 40 after two
                // pages of 20.
                int size = mList.size();
                // 已经加载了所有页
                if (size >= total_count) {// count总条数（http返回到的总条数）
                    LogUtil.i(TAG, "no more data");
                } else {
                    // 加载更多
                    mStart = size;
                    getList();
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:{
			finish();
		}break;	
		case R.id.info_add:{
			Intent intent = new Intent(this, SqltAddAct.class);
			startActivityForResult(intent, CODE_ADD);
		}break;	
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){
			return;
		}
		switch (requestCode) {
		
		case CODE_ADD:{//发布邻里之后
			//从第一条重新获取列表展示
			mStart = 0;
			getList();
		}break;
		
		case CODE_REFRESH:{//更新被点赞的与响应的数量
			// A result without index, such as the detail screen's post-deleted result, gives -1
			// and leaves the list untouched.
			int index = data.getIntExtra("index", -1);
			//从详情页传过来的info
			Info tempInfo = (Info) data.getSerializableExtra("info");
			if(index >= 0 && tempInfo != null){
				//只有以下几个数据需要置到要用于显示的mList中
				Info info = mList.get(index);
				info.setAgree_count(tempInfo.getAgree_count());
				info.setResponse_count(tempInfo.getResponse_count());
				info.setIs_agree(tempInfo.getIs_agree());
				//更新Adapter
				mAdapter.notifyDataSetChanged();
			}
		}break;
		
		}
		
	}

}
