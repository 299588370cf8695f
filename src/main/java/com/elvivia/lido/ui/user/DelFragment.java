/*
 * Lists SubCountEntity rows returned by a child-list query with child_state "0", refetching every
 * time the fragment becomes visible to the user. initData attaches DelSubCountAdapter to mList
 * once, and each successful response replaces mList's contents in place so that adapter sees them.
 * Paging is then marked finished, and an empty result shows a no-data message.
 */
package com.elvivia.lido.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.DelSubCountAdapter;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.SubCountEntity;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.PagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DelFragment extends BaseFragment {
	ListView         listView;
	PagingView       pageview;
	/**
	 * Created once and never reassigned; the adapter holds this same list, so responses clear and
	 * refill it rather than assigning a new one.
	 */
	List<SubCountEntity> mList=new ArrayList<>();
	DelSubCountAdapter  adapter;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.i(TAG, "setUserVisibleHint");
		// Every time the page becomes visible the whole list is fetched again.
		if(isVisibleToUser){
			getData();
		}
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_sub, container,false);
		pageview= (PagingView) view.findViewById(R.id.pageview);
		listView=(ListView) view.findViewById(R.id.listView);



		return view;
	}

	@Override
	protected void initData() {
		adapter=new DelSubCountAdapter(getActivity(),mList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initEvent() {

	}

	private void getData(){
		RequestParams  params= RequestParamsBuilder.begin().addToken().addUserInfo().add("child_state","0").end();
		HttpUtil.post("https://203.0.113.10/community/rest/friends/queryChildList", params, new BusinessResponseHandler(getActivity(),false,false,true) {


			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				Gson gson=new Gson();
				Type listType=new TypeToken<List<SubCountEntity>>(){}.getType();
				List<SubCountEntity> list=gson.fromJson(response.optString("data"), listType);
				// A null parse, as from a missing or empty "data" key, leaves the current list and
				// display as they were.
				if(list!=null){
					mList.clear();
					mList.addAll(list);
					adapter.notifyDataSetChanged();
					// The whole list arrives in one response, so paging is marked done after every
					// successful load.
					pageview.setNoMore(true);
					// An empty result keeps the cleared list and shows the no-data text in the
					// paging view.
					if(mList.size()<=0){

						pageview.setNoData("暂无数据");

					}
				}
			}
		});
	}

}
