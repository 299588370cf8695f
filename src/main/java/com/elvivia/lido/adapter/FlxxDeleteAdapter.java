/*
 * Lists Info posts with an avatar, name, title, date and dial button, plus an optional delete mode
 * set through showDeleteBtn. In delete mode each row shows a delete button in place of the dial
 * button. Tapping delete opens a confirmation dialog. Confirming posts the info_id with the token
 * and user info, and on business success the OnDeleteListener is notified so the owner can reload.
 * Avatar taps open OtherUserProfileAct as in FlxxAdapter.
 */
package com.elvivia.lido.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.user.OtherUserProfileAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.SupermarketConfirmDialog;

import java.util.List;

import org.json.JSONObject;

public class FlxxDeleteAdapter extends ArrayAdapter<Info> {
	private Context mContext;
	/**
	 * Called only after a delete succeeds on the server; it may be null, in which case only
	 * BusinessResponseHandler's own success handling runs.
	 */
	private OnDeleteListener mListener;

	public FlxxDeleteAdapter(Context context, int resource, List<Info> objects, OnDeleteListener listener) {
		super(context, resource, objects);
		mContext = context;
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.flxx_delete_item, parent, false);
		} 

		final Info info = getItem(position);
		String icon = info.getIcon_url();
		if (!StringUtil.isEmpty(icon)) {
			// The radius here is half of user_icon_w.
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(getContext().getResources().getDimensionPixelSize(R.dimen.user_icon_w)/2)).build();
			ViewHelper.imageLoader.displayImage(icon, (ImageView) ViewHolderHelper.get(convertView, R.id.user_icon), options);
		} else {
			// Clearing and cancelling on a recycled view keeps an earlier row's avatar from
			// showing or arriving late on a row without an icon.
			ImageView recycledIcon = ViewHolderHelper.get(convertView, R.id.user_icon);
			ViewHelper.imageLoader.cancelDisplayTask(recycledIcon);
			recycledIcon.setImageDrawable(null);
		}
		
		TextView flxx_item_name = ViewHolderHelper.get(convertView, R.id.flxx_item_name);
		TextView flxx_item_content = ViewHolderHelper.get(convertView, R.id.flxx_item_content);
		TextView flxx_item_time = ViewHolderHelper.get(convertView, R.id.flxx_item_time);
		ImageView user_icon = ViewHolderHelper.get(convertView, R.id.user_icon);
		
		flxx_item_name.setText(info.getHuman_name());
		flxx_item_content.setText(info.getTitle());
		flxx_item_time.setText(ViewHelper.getDisplayData(info.getCreate_time()));
		
		ImageView flxx_item_tel = ViewHolderHelper.get(convertView, R.id.flxx_item_tel);
		flxx_item_tel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewHelper.toDialView(mContext, info.getMobile_no());
					}
		});
		
		ImageView flxx_item_delete = ViewHolderHelper.get(convertView, R.id.flxx_item_delete);
		
		// The delete and dial buttons swap: in delete mode the delete button shows and the dial
		// button is gone, otherwise the reverse.
		flxx_item_delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		flxx_item_tel.setVisibility(showDelete ? View.GONE : View.VISIBLE);
		
		// The delete listener is shared by all rows and finds the item through this position tag,
		// so the tag must be refreshed on every bind.
		flxx_item_delete.setTag(position);
		flxx_item_delete.setOnClickListener(deleteOnClickListener);
		
		user_icon.setTag(position);
		user_icon.setOnClickListener(iconOnClickListener);
		
		return convertView;
	}

	
	private View.OnClickListener iconOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Info info = getItem(position);

			// mContext must be an Activity because of this cast; the same holds for the delete
			// dialog and the response handler.
			Activity act=(Activity) mContext;
			Bundle bundle=new Bundle();
			Intent loginIntent = new Intent(act, OtherUserProfileAct.class);
			loginIntent.putExtra("user_id", info.getResident_id());
			loginIntent.putExtra("info_type_id", "03");
			loginIntent.putExtras(bundle);
			act.startActivity(loginIntent);
		}
	};

	/**
	 * The flag is static, so it is shared by every instance of this adapter. getView reads it on
	 * each bind, so rows already on screen change only when they are bound again.
	 */
	private static boolean showDelete = false;
	public void showDeleteBtn(boolean b) {
		showDelete = b;
	}
	
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Activity act = (Activity) mContext;
			// The id is read now, so the confirm callback deletes the post that was tapped even if
			// the list changes before confirmation.
			final Info info = getItem(position);
			final String id = info.getInfo_id();
			
			SupermarketConfirmDialog dialog = new SupermarketConfirmDialog(act,new SupermarketConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					deletePost(id);
				}
			});
			dialog.show();
			
		}
	};


	public interface OnDeleteListener {
		public void onDelete();
	}
	
	private void deletePost(String id) {
		// The request carries the token and user info from RequestParamsBuilder plus the info_id
		// of the post to remove.
		final RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("info_id", id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/info/deleteInfo", params, new BusinessResponseHandler((Activity) mContext, true) {
			
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				// The base handler's success handling runs first, then the listener is told the
				// delete went through.
				super.onBusinessSuccess(response, extra);
				if (mListener != null) {
					mListener.onDelete();
				}
				
			}
			
		});
	}
}
