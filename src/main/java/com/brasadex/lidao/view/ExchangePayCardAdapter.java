/*
 * Renders a list of payment methods, each a map read by its "bankId" and "payMethod" keys, as rows
 * with a label and an icon. getView picks one of three row styles: an add-card row when bankId is
 * absent, a wallet row whose balance is checked against the amount given at construction, or a
 * bank row whose icon is found from a resource name built from the bank id. refresh replaces the
 * whole list and redraws.
 */
package com.brasadex.lidao.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;

import java.util.List;
import java.util.Map;

public class ExchangePayCardAdapter extends BaseAdapter {
	private List<Map<String, String>> datalist;
	private Context mContext;

	/**
	 * Amount to pay, as text. Only the three-argument constructor sets it, so with the other
	 * constructor wallet rows are never greyed out.
	 */
	private String amt;

	public ExchangePayCardAdapter(Context context,List<Map<String, String>> datalist,String amt) {
		mContext = context;
		this.datalist = datalist;
		this.amt = amt;
	}

	public ExchangePayCardAdapter(Context context,
			List<Map<String, String>> datalist) {
		mContext = context;
		this.datalist = datalist;
	}

	public void refresh(List<Map<String, String>> datalist) {
		this.datalist = datalist;
		notifyDataSetChanged();
	}

	public int getCount() {
		return datalist.size();
	}

	public Object getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		float myAmt = 0;
		float rest = 0;
		// A row is inflated only when no recycled view is offered. Recycled rows carry their
		// holder in the tag, which is why both branches below reset the text colour and icon
		// visibility.
		if (convertView == null) {
			holder = new ViewHolder();
			int contentID = ResUtil.getLayoutID(mContext,
					"brasadex_exchangepaymethodlist_item");
			convertView = LayoutInflater.from(mContext).inflate(contentID, null);
			holder.cardinfo = (TextView) convertView.findViewById(ResUtil.getWidgetID(mContext, "exchangedpaymethod_item"));
			holder.exchangedpaymethod_itemimg = (ImageView) convertView
					.findViewById(ResUtil.getWidgetID(mContext, "exchangedpaymethod_itemimg"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String id = datalist.get(position).get("bankId");
		String method = datalist.get(position).get("payMethod");
		if (id == null) {
			holder.cardinfo.setText("添加银行卡");
			holder.cardinfo.setTextColor(Color.parseColor("#666666"));
			holder.exchangedpaymethod_itemimg.setImageDrawable(ResUtil
					.getDrawable(mContext, "brasadex_wallet_pay_ion_disable"));
			holder.exchangedpaymethod_itemimg.setVisibility(View.INVISIBLE);
		} else {
			holder.cardinfo.setTextColor(Color.parseColor("#666666"));
			holder.exchangedpaymethod_itemimg.setVisibility(View.VISIBLE);
			if ("wallet".equals(id)) {
				if (amt != null && amt.length() > 0) {
					try {
						myAmt = Float.parseFloat(amt);
						
						// The balance is read from the label itself: commas are stripped, then the
						// characters from index 6 up to but not including the last one are parsed.
						// For example, "abcdef12.5)" gives 12.5, and with amt "20" the row is
						// greyed because 12.5 < 20. A label of six characters or fewer leaves rest
						// at 0, so any positive amount greys the row.
						if (method != null &&method.length() > 6) {
							String myMethod = method.replaceAll(",", "");
							rest = Float.parseFloat(myMethod.substring(6,
									myMethod.length() - 1));
						}
						if (rest < myAmt) {
							holder.cardinfo.setText(method);
							holder.cardinfo.setTextColor(Color
									.parseColor("#e0e0e0"));
							holder.exchangedpaymethod_itemimg
									.setImageDrawable(ResUtil.getDrawable(
											mContext,
											"brasadex_wallet_pay_ion_disable"));
						} else {
							holder.cardinfo.setText(method);
							holder.exchangedpaymethod_itemimg
									.setImageDrawable(ResUtil.getDrawable(
											mContext, "brasadex_wallet_pay_ion"));
						}
					} catch (NumberFormatException e) {
						// A non-numeric amount or balance lands here, and only the label is set.
						holder.cardinfo.setText(method);
						e.printStackTrace();
					}
				} else {
					holder.exchangedpaymethod_itemimg
							.setImageDrawable(ResUtil.getDrawable(mContext,
									"brasadex_wallet_pay_ion"));
					holder.cardinfo.setText(method);
				}
			} else {

				holder.cardinfo.setText(method);
				findBankicon(holder.exchangedpaymethod_itemimg, id == null ? "add"
						: datalist.get(position).get("bankId"));
			}

		}
		return convertView;
	}

	public int findBankIcon(String bankId) {

		// For bank id "7" the name is "brasadex_icon7bank". The caller treats a result of 0 as "no
		// icon" and hides the image.
		String iconName = "brasadex_icon" + bankId + "bank";

		int icon = ResUtil.getDrawableID(mContext,iconName);
		return icon;
	}

	private void findBankicon(ImageView img, String id) {
		if (id.equals("wallet")) {
			img.setImageResource(ResUtil.getDrawableID(mContext,
					"brasadex_wallet_pay_ion"));
			img.setVisibility(View.VISIBLE);
		} else {
			if (findBankIcon(id) != 0) {
				img.setImageResource(findBankIcon(id));
			} else {
				img.setVisibility(View.INVISIBLE);
			}
		}
	}

	private final class ViewHolder {
		public TextView cardinfo;
		public ImageView exchangedpaymethod_itemimg;
	}
}
