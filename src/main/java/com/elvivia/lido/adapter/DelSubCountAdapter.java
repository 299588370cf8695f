/*
 * Lists deleted sub-accounts with nickname, phone and role label, and lets the user reactivate one
 * through the row button, which the view holder relabels. A click opens a confirm dialog, and
 * confirming calls requestData, which posts the child id. Only after the server accepts does it
 * show a toast, remove the entry and refresh, so the row disappears only on success.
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

/**
 * 已删除的子账户，每行可“激活”恢复使用(SubCountAdapter 的反向操作)
 */
public class DelSubCountAdapter extends BaseAdapter{
	Context context;
	List<SubCountEntity> list;
	/**
	 * The adapter keeps the caller's list itself, so removals in requestData also shrink the
	 * caller's list.
	 */
	public DelSubCountAdapter(Context ctx,List<SubCountEntity> l){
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
		return 0;
	}

	@Override
	public View getView(final int arg0, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A new row stores its ViewHolder as the tag and recycled rows reuse it, so the lookups
		// and the button relabel run once per row view.
		if (view == null) {
			view=LayoutInflater.from(context).inflate(R.layout.fragment_sub_item, null);
			viewHolder=new ViewHolder(view);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		final SubCountEntity item=list.get(arg0);
		viewHolder.nikeName.setText(item.getNick_name());
		viewHolder.phone.setText(item.getMobile_no());
		viewHolder.role.setText(getRole(item.getIdentity()));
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
				dialog.setContentText("激活后该账户可再次使用");
			}
		});
		return view;
	}
	/**
	 * Maps identity codes "1", "2" and "3" to the owner, relative and tenant labels; any other
	 * value, null included, gives an empty label.
	 */
	private String getRole(String s){
		if("1".equals(s)){
			return "业主";
		} else if("2".equals(s)){
			return"亲属";
		} else if("3".equals(s)){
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
				.add("type", "1")
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/friends/reEffective", params, new BusinessResponseHandler(
				context, true,false,true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				// Toast, removal and redraw happen only in the success callback, so a failed
				// request leaves the row in place.
				super.onBusinessSuccess(response, extra);
				ToastUtil.show(context, "激活成功");
				list.remove(item);
				notifyDataSetChanged();
			}
		});
	}
	
	class ViewHolder{
		TextView nikeName;
		TextView role;
		TextView phone;
		Button del;
		public ViewHolder(View v){
			nikeName=(TextView) v.findViewById(R.id.nikename);
			role=(TextView) v.findViewById(R.id.role);
			phone=(TextView) v.findViewById(R.id.phone);
			del=(Button) v.findViewById(R.id.del);
			// The shared row layout's button becomes the activate action here, once for each newly
			// inflated row.
			del.setText("激活");
		}
	}
	
}
