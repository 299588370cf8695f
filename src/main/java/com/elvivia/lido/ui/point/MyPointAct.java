/*
 * Points screen with three radio tabs, each shown by a new MyPointFragment whose "type" argument
 * picks what it loads. initView gives each tab a third of the width stored in appData and checks
 * the first, initData gets the support FragmentManager and shows the first tab, and initEvent
 * routes clicks to onClick. chickTab keeps mIndex, the checked buttons and the shown fragment in
 * step. The nested JfAdapter and YhqAdapter draw the Coupon lists that MyPointFragment fills, and
 * JfAdapter also posts a coupon id to the server when its exchange button is tapped.
 */
package com.elvivia.lido.ui.point;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.entity.Coupon;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 我的积分
 */
public class MyPointAct extends BaseFragmentAct implements View.OnClickListener {
	/**
	 * Assigned in initData, so setTab works only after initData has run.
	 */
	private FragmentManager fragmentManager;

	private RadioButton btn_jfdh;
	private RadioButton btn_yhq;
	private RadioButton btn_mrcj;

	/**
	 * Holds the type constant of the tab on screen. chickTab compares against it so that tapping
	 * the current tab does not reload it.
	 */
	private int mIndex;     // 当前选中的tab

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_point);
		btn_jfdh = (RadioButton) ViewHelper.get(this, R.id.btn_jfdh);
		btn_yhq = (RadioButton) ViewHelper.get(this, R.id.btn_yhq);
		btn_mrcj = (RadioButton) ViewHelper.get(this, R.id.btn_mrcj);
		// The width from appData is divided by three, so 1080 gives 360 per button. Integer
		// division drops any remainder.
		int w = App.getInstance().appData.getWidth() / 3;
		btn_jfdh.setWidth(w);
		btn_yhq.setWidth(w);
		btn_mrcj.setWidth(w);
        btn_jfdh.setChecked(true);      // 默认第一个选中
	}

	@Override
	protected void initData() {
		fragmentManager = getSupportFragmentManager();
        // setTab runs while mIndex is still 0, which matches no type. mIndex then becomes
        // TYPE_JFDH, so a tap on the first tab is ignored.
        setTab(MyPointFragment.TYPE_JFDH);
        mIndex = MyPointFragment.TYPE_JFDH;
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.top_text).setOnClickListener(this);

		btn_jfdh.setOnClickListener(this);
		btn_yhq.setOnClickListener(this);
		btn_mrcj.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.top_text:
				break;
			case R.id.btn_jfdh:
				chickTab(MyPointFragment.TYPE_JFDH);
				break;
			case R.id.btn_yhq:
                chickTab(MyPointFragment.TYPE_YHQ);
				break;
			case R.id.btn_mrcj:
                chickTab(MyPointFragment.TYPE_MRCJ);
				break;
		}
	}

    /**
     * A different type replaces the fragment and checks only the matching button, and a repeat of
     * the current type does nothing.
     */
    private void chickTab(int type) {
        if (mIndex != type) {
            mIndex = type;
            setTab(type);
            btn_jfdh.setChecked(type == MyPointFragment.TYPE_JFDH);
            btn_yhq.setChecked(type == MyPointFragment.TYPE_YHQ);
            btn_mrcj.setChecked(type == MyPointFragment.TYPE_MRCJ);
        }
    }
	/**
	 * Each call builds a new fragment with the index stored under "type", which
	 * MyPointFragment.initData reads, and replaces whatever jfdh_context holds.
	 * commitAllowingStateLoss lets the commit run even after state is saved, but the change may
	 * then be lost on restore.
	 */
	private void setTab(int index) {
		MyPointFragment fragment = new MyPointFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", index);
		fragment.setArguments(bundle);

		fragmentManager
				.beginTransaction()
				.replace(
						R.id.jfdh_context,
						fragment).commitAllowingStateLoss();
	}

	/**
	 * 积分兑换列表适配器
	 *
	 */
	public static class JfAdapter extends ArrayAdapter<Coupon> {

		/**
		 * Used as the context for the exchange request and its success toast.
		 */
		Context mContext;

		/**
		 * This is the same list passed to super, so getView reads the rows the adapter counts.
		 * MyPointFragment adds to this list and then calls notifyDataSetChanged.
		 */
		private List<Coupon> mList;

		public JfAdapter(Context context,int textViewResourceId,
				List<Coupon> objects) {
			super(context, textViewResourceId, objects);
			mList = objects;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and only a new one is inflated. The children are then
			// looked up through ViewHolderHelper for every row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.jf_list_item, parent, false);
			}

			TextView merchant_name = (TextView) ViewHolderHelper.get(
					convertView, R.id.merchant_name);
			TextView discount_price = (TextView) ViewHolderHelper.get(
					convertView, R.id.discount_price);
			TextView exchange_point = (TextView) ViewHolderHelper.get(
					convertView, R.id.exchange_point);
			TextView start_price = (TextView) ViewHolderHelper.get(
					convertView, R.id.start_price);
			Button exchange_btn = (Button) ViewHolderHelper.get(
					convertView, R.id.exchange_btn);

			Coupon coupon = mList.get(position);
			merchant_name.setText(coupon.getMerchant_name());
			discount_price.setText(coupon.getDiscount_price() + "");
			// A start price of 100 yields "订单满100元可使用(不包含邮费)".
			start_price.setText("订单满" + coupon.getStart_price() + "元可使用(不包含邮费)");

			exchange_point.setText("兑换所需积分： " + coupon.getExchange_point());

			// The tag carries the coupon id, so the one shared listener knows which row was
			// tapped. It is cast back to String in onClick.
			exchange_btn.setTag(coupon.getCoupon_id());
			exchange_btn.setOnClickListener(exchangeListener);

			return convertView;
		}


		/**
		 * One listener per adapter serves every row's exchange button.
		 */
		private android.view.View.OnClickListener exchangeListener  = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String coupon_id = (String) v.getTag();

				RequestParams params = RequestParamsBuilder.begin()
						.addToken()
						.addUserInfo()
						.add("coupon_id", coupon_id)
						.end();
				// On success it only shows a toast. The list is not reloaded, so the row stays on
				// screen.
				HttpUtil.post("https://203.0.113.10/community/rest/coupon/exchangeCoupon", params, new BusinessResponseHandler(mContext, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						ToastUtil.show(mContext, "优惠券兑换成功!");
					}
				});
			}
		};
	}

	/**
	 * 优惠券列表适配器
	 *
	 */
	public static class YhqAdapter extends ArrayAdapter<Coupon> {

		/**
		 * This is the same list given to super, which MyPointFragment fills for the TYPE_YHQ tab.
		 */
		private List<Coupon> mList;

		public YhqAdapter(Context context,int textViewResourceId,
							List<Coupon> objects) {
			super(context, textViewResourceId, objects);
			mList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.yhq_list_item, parent, false);
			}

			TextView merchant_name = (TextView) ViewHolderHelper.get(
					convertView, R.id.merchant_name);
			TextView discount_price = (TextView) ViewHolderHelper.get(
					convertView, R.id.discount_price);
			TextView start_price = (TextView) ViewHolderHelper.get(
					convertView, R.id.start_price);
			TextView coupon_time = (TextView) ViewHolderHelper.get(
					convertView, R.id.coupon_time);

			Coupon coupon = mList.get(position);
			merchant_name.setText(coupon.getMerchant_name());
			discount_price.setText(coupon.getDiscount_price() + "");
			start_price.setText("订单满" + coupon.getStart_price() + "元可使用(不包含邮费)");
			// Start and end times are formatted by ViewHelper.getDisplayTime and joined with "至"
			// and a line break, so the validity period takes two lines.
			coupon_time.setText(ViewHelper.getDisplayTime(coupon.getUse_start_time())+"至\n"
					+ ViewHelper.getDisplayTime(coupon.getUse_end_time()));

			return convertView;
        }
    }
}
