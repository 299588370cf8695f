/*
 * Fetches the facility list from the server and shows one row per facility with its name, its open
 * days and hours, and a button that opens YyDetailAct. mList is shared with the adapter:
 * parseResult clears and refills it, then tells the adapter to redraw. Each row's button passes
 * the facility name, id and rule list as extras, which YyDetailAct reads back. YyDetailAct also
 * uses the nested WeekComparator to order day numbers.
 */
package com.elvivia.lido.ui.yytp;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Facility;
import com.elvivia.lido.entity.FacilityRule;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class YyListAct extends BaseAct implements View.OnClickListener {
	private ListView yy_list;

	private List<Facility> mList;
	private YyListAdapter mAdapter;


	@Override
	protected void initView() {
		setContentView(R.layout.activity_yy_list);

		((TextView) findViewById(R.id.top_title)).setText("公设预约");
		yy_list = (ListView) ViewHelper.get(this, R.id.yy_list);
	}


	@Override
	protected void initData() {
		mList = new ArrayList<Facility>();
		// Resource id 0 is passed because getView inflates its own row layout.
		mAdapter = new YyListAdapter(this, 0, mList);
		yy_list.setAdapter(mAdapter);
		queryFacilityList();
	}


	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private void queryFacilityList() {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/queryFacilityList", params, new BusinessResponseHandler(this, true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<Facility>>() {
		}.getType();
		// Cleared before parsing, so a missing or empty facility_list leaves the list empty after
		// the redraw.
		mList.clear();
		Gson gson = new Gson();
		List<Facility> list = gson.fromJson(resp.optString("facility_list"), listType);
		if (list != null)
			mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	public static class YyListAdapter extends ArrayAdapter<Facility> {
		Context mContext;
		private String[] weekdays;


		public YyListAdapter(Context context, int textViewResourceId, List<Facility> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			// Loaded once, so each getView call can map day numbers to names without reading
			// resources again.
			weekdays = mContext.getResources().getStringArray(R.array.weekdays);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.yy_list_item, parent, false);
			}

			TextView yy_item_name = (TextView) ViewHolderHelper.get(convertView, R.id.yy_item_name);
			ViewGroup yy_item_open = (ViewGroup) ViewHolderHelper.get(convertView, R.id.yy_item_open);
			// Rows are recycled through convertView, so rule lines added for an earlier facility
			// must be removed before this one's are added.
			yy_item_open.removeAllViews();
			Button btn_yy = (Button) ViewHolderHelper.get(convertView, R.id.btn_yy);

			final Facility facility = getItem(position);
			yy_item_name.setText(facility.getFacility_name());

			ArrayList<FacilityRule> rule_list = facility.getRule_list();

			// A rule with an empty week_enabled adds no line.
			for (int i = 0; i < rule_list.size(); i++) {
				FacilityRule rule = rule_list.get(i);
				String weeks = rule.getWeek_enabled();
				if (!StringUtil.isEmpty(weeks)) {
					try {
						String[] weekarr = weeks.split(",");
						List<String> list = new ArrayList<String>();

						for (int j = 0; j < weekarr.length; j++) {
							list.add(weekarr[j]);
						}
						// Ordering matches YyDetailAct, so both screens print the same day
						// summary.
						Collections.sort(list, new WeekComparator());

						String weekShow = getFormatWeeks(list);

						TextView textView = new TextView(mContext);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						textView.setTextColor(mContext.getResources().getColor(R.color.text_666));
						textView.setText(weekShow + "," + rule.getStart_time() + "-" + rule.getEnd_time());
						yy_item_open.addView(textView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			btn_yy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, YyDetailAct.class);
					intent.putExtra("facility_name", facility.getFacility_name());
					intent.putExtra("facility_id", facility.getFacility_id());
					// rule_list is sent as a Serializable extra and read back by
					// YyDetailAct.initData.
					intent.putExtra("rule_list", facility.getRule_list());
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Collapses runs of consecutive days the same way as YyDetailAct. For 1,2,3,6,7: 1 to 3
		 * form W1至W3, 6 closes it with 、 and starts W6, and 7 extends that to W6至W7, giving
		 * W1至W3、W6至W7.
		 */
		private String getFormatWeeks(List<String> list) {
			StringBuffer result = new StringBuffer();
			StringBuffer sb = null;
			int lastDay = 0;
			int day;
			try {
				for (int i = 0; i < list.size(); i++) {
					day = Integer.parseInt(list.get(i).trim());
					if (StringUtil.isEmpty(sb)) {
						sb = new StringBuffer();
						sb.append(weekdays[day - 1]);
					}

					if (lastDay == 0) {
						lastDay = day;
						if (i == list.size() - 1) {
							if (!sb.toString().contains(weekdays[lastDay - 1])) {
								sb.append(weekdays[day - 1]);
							}
							result.append(sb);
						}
					} else if (day == lastDay + 1) {
						if (!sb.toString().contains("至"))
							sb.append("至");
						lastDay = day;
						if (i == list.size() - 1) {
							sb.append(weekdays[day - 1]);
							result.append(sb);
						}
					} else {
						if (!sb.toString().contains(weekdays[lastDay - 1])) {
							sb.append(weekdays[lastDay - 1]);
						}
						result.append(sb).append("、");
						sb = new StringBuffer();
						sb.append(weekdays[day - 1]);
						lastDay = day;
						if (i == list.size() - 1) {
							result.append(sb);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			return result.toString();

		}

		/**
		 * Lexical order matches numeric order for the single-digit days 1 to 7; when either side
		 * is empty the pair counts as equal.
		 */
		public static class WeekComparator implements Comparator<String> {

			@Override
			public int compare(String lhs, String rhs) {
				if (!StringUtil.isEmpty(lhs) && !StringUtil.isEmpty(rhs)) {
					return lhs.compareTo(rhs);
				} else {
					return 0;
				}
			}
		}
	}
}
