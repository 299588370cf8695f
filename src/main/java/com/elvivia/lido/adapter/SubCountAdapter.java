/*
 * Lists sub-accounts with a nickname, a phone number and a role label, and deletes one after the
 * user confirms. getView reuses a ViewHolder kept in the view tag and binds a delete listener that
 * captures the row's entity. Confirming the dialog calls requestData, which posts the child id. On
 * success it shows a toast, removes the entity from the list getCount reads and redraws.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.entity.SubCountEntity;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ConfirmDialog;

import java.util.List;

import org.json.JSONObject;

public class SubCountAdapter extends BaseAdapter{
	Context context;
	List<SubCountEntity> list;
	public SubCountAdapter(Context ctx,List<SubCountEntity> l){
		context = ctx;
		list=l;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0; nothing here looks rows up by id.
		return 0;
	}

	@Override
	public View getView(final int arg0, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			view=LayoutInflater.from(context).inflate(R.layout.fragment_sub_item, null);
			viewHolder=new ViewHolder(view);
			view.setTag(viewHolder);
		}else{
			// A recycled view already holds its ViewHolder, so findViewById runs once per inflated
			// view.
			viewHolder=(ViewHolder) view.getTag();
		}
		final SubCountEntity item=list.get(arg0);
		viewHolder.nikeName.setText(item.getNick_name());
		viewHolder.phone.setText(item.getMobile_no());
		viewHolder.role.setText(getRole(item.getIdentity()));
		// A new listener is set on every bind so the captured item matches the current position,
		// not the entity the recycled view showed before.
		viewHolder.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						requestData(item);
					}
					
					@Override
					public void onCancel() {
					}
				});
				dialog.show();
				dialog.setContentText("该账户将被放在“已删除账户”中，“激活”才能再次使用");
					
			}
		});
		return view;
	}
	/**
	 * Maps the identity codes "1", "2" and "3" to three fixed labels and anything else to an empty
	 * string; a null code throws NullPointerException from equals.
	 */
	private String getRole(String s){
		if(s.equals("1")){
    		return "业主";
    	} else if(s.equals("2")){
    		return"亲属";
    	} else if(s.equals("3")){
    		return "租客";
    	} else {
    		return "";
    	}
	}
	void requestData(final SubCountEntity item){
		RequestParams params = RequestParamsBuilder
				.begin()
				.addToken()
				.addUserInfo()
				.add("child_id", item.getChild_id())
				.add("type", "0")
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/friends/reEffective", params, new BusinessResponseHandler(
				context, true,false,true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				ToastUtil.show(context, "删除成功");
				// Removes by object from the list given to the constructor, so
				// notifyDataSetChanged shows one row fewer.
				list.remove(item);
				notifyDataSetChanged();
			}
		});
	}
	
	class ViewHolder{
		TextView nikeName;
		TextView tel;
		TextView role;
		TextView phone;
		Button del;
		public ViewHolder(View v){
			nikeName=(TextView) v.findViewById(R.id.nikename);
			tel=(TextView) v.findViewById(R.id.tel);
			role=(TextView) v.findViewById(R.id.role);
			phone=(TextView) v.findViewById(R.id.phone);
			del=(Button) v.findViewById(R.id.del);
			// The button label is set once per inflated view because it is the same on every row.
			del.setText("删除");
		}
	}
	
}
