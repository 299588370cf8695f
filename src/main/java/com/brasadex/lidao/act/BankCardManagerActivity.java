/*
 * Lists the user's bound bank cards, with an add-card row at the end. onCreate may copy the user
 * phone from the launching Intent into the shared HttpConfig.UsrMp and then queries the bound
 * cards. A successful response replaces cardList and refreshes the adapter, while a failure status
 * shows the server message in a dialog. Tapping a card opens the limits screen with its bankId,
 * payMethod and payId, tapping the last row opens the add-card flow, and any return from either
 * screen queries the cards again.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;
import com.brasadex.lidao.view.ScrollListView;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ScrollListView myCardListView;
	/**
	 * Cards in server order; the adapter shows one extra row after them.
	 */
	private List<Map<String, String>> cardList;
	private MyAdapter myAdapter;
	private ImageView myCardImageViewBack;
	/**
	 * Last successful response, kept so initCards can read queryBindCardResults from it.
	 */
	private Map<String, Object> data;
	private List<Map<String, String>> queryBindCardResults = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentID = ResUtil.getLayoutID(this, "brasadex_activity_mycard");
		setContentView(contentID);
		cardList = new ArrayList<Map<String, String>>();
		myCardImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(
				this, "myCardImageViewBack"));
		myCardListView = (ScrollListView) findViewById(ResUtil.getWidgetID(
				this, "myCardListView"));
		// A usrMp extra overwrites the static value that later requests read, including the
		// transaction query in the account detail screen.
		if (getIntent() != null&&getIntent().getStringExtra("usrMp") != null)
			HttpConfig.UsrMp = getIntent().getStringExtra("usrMp");
		queryBindCardThreeDes();
		myCardImageViewBack.setOnClickListener(this);
		myAdapter = new MyAdapter();
		myCardListView.setAdapter(myAdapter);
		myCardListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 查询绑定卡
	 */
	private void queryBindCardThreeDes() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("usrMp", HttpConfig.UsrMp);
		map.put("cardType", "");
		map.put("isAcctBalPay", "N");
		map.put("token", UserInfo.getInstance().getToken());
		showLoading("正在获取数据，请稍候...", false);
		// 日志中不输出token
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("token");
		LogUtil.w(JsonUtil.objetcToJson(logMap));
		ZZAllService.sharedInstance().toService("queryBindCardThreeDes", map,
				serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYBINDCARDTHREEDES);
	}

	// 网络访问返回
	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onSucess(tag, responseObj);
		LogUtil.w(response.toString());
		switch (tag) {
		case QUERYBINDCARDTHREEDES:
			if ("S".equals(response.get("transStat"))) {
				data = response;
				initCards();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		}
	}

	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onFailed(tag, responseObj);
	}

	@Override
	public void onClick(View v) {
		if (v == myCardImageViewBack)
			finish();
	}

	private void initCards() {
		// Clearing first makes repeated queries, such as after returning from a child screen,
		// replace the cards rather than duplicate them.
		cardList.clear();
		queryBindCardResults = (List<Map<String, String>>) data
				.get("queryBindCardResults");
		cardList.addAll(queryBindCardResults);
		myAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The extra position is the add-card row, so an empty result still shows one row.
			return cardList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Positions below cardList.size() are cards; the one remaining position is the
			// add-card row.
			if (position < cardList.size()) {
				view = View.inflate(
						BankCardManagerActivity.this,
						ResUtil.getLayoutID(BankCardManagerActivity.this,
								"brasadex_activity_mycard_item"), null);
				ImageView accountrecharge_Bankimg = (ImageView) view
						.findViewById(ResUtil.getWidgetID(
								BankCardManagerActivity.this,
								"myCardImageViewBankItem"));
				TextView myCardTextViewBankNameItem = (TextView) view
						.findViewById(ResUtil.getWidgetID(
								BankCardManagerActivity.this,
								"myCardTextViewBankNameItem"));
				TextView myCardTextViewUserInfoItem = (TextView) view
						.findViewById(ResUtil.getWidgetID(
								BankCardManagerActivity.this,
								"myCardTextViewUserInfoItem"));

				String id = cardList.get(position).get(
						"bankId");
				// If the icon lookup for this bankId throws, the exception is logged and the icon
				// hidden so the row still renders.
				try {
					findBankicon(accountrecharge_Bankimg, id);
					accountrecharge_Bankimg.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					LogUtil.w(e);
					accountrecharge_Bankimg.setVisibility(View.GONE);
				}
				String bankName = cardList.get(position).get(
						"payMethod");
				String payMethod = cardList.get(position).get(
						"payMethod");
				// Name and tail both come from payMethod: for "XBank(1234)" the name is the text
				// before "(" ("XBank") and the tail is the text between "(" and the last character
				// ("1234"), shown after the 尾号 prefix.
				myCardTextViewBankNameItem.setText(bankName.substring(0,
						bankName.indexOf("(")));
				myCardTextViewUserInfoItem
						.setText("尾号"
								+ payMethod.subSequence(
										payMethod.indexOf("(") + 1,
										payMethod.length() - 1));
			} else {
				view = View.inflate(BankCardManagerActivity.this,
						ResUtil.getLayoutID(BankCardManagerActivity.this,
								"brasadex_activity_mycard_addcard_item"), null);
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same split as getView: card positions open the limits screen, the last position opens
		// add-card.
		if (position < cardList.size()) {
			Intent intent = new Intent(BankCardManagerActivity.this,
					LimitsExplainActivity.class);
			intent.putExtra("bankId", cardList.get(position)
					.get("bankId"));
			intent.putExtra("payMethod", cardList.get(position)
					.get("payMethod"));
			intent.putExtra("payId", cardList.get(position).get("payId"));
			startActivityForResult(intent, 1);
		} else {
			// When permissionValiidate returns true, the add-card screen is not opened.
			if(permissionValiidate(true, true))
				return;
			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			intent.putExtra("step", 1);
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request and result code, so the list reloads after any child screen
		// closes, whether or not a card changed.
		queryBindCardThreeDes();
	}
}
