/*
 * Shows one row per Info, with the poster's avatar, name, title and a display date. A dial button
 * calls the info's mobile number. Tapping the avatar opens OtherUserProfileAct for the poster's
 * resident id. The shared avatar listener finds its item through the position stored in the view's
 * tag.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.user.OtherUserProfileAct;
import com.elvivia.lido.util.EllipsizeUtil;
import com.elvivia.lido.util.StringUtil;

import java.util.List;

public class FlxxAdapter extends ArrayAdapter<Info> {
	private Context mContext;

	public FlxxAdapter(Context context, int resource, List<Info> objects) {
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.flxx_item, parent, false);
		} 

		final Info info = getItem(position);

		String icon = info.getIcon_url();
		if (!StringUtil.isEmpty(icon)) {
			// The rounded corner radius equals the full user_icon_w dimension.
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(getContext().getResources().getDimensionPixelSize(R.dimen.user_icon_w))).build();
			ViewHelper.imageLoader.displayImage(icon,(ImageView) ViewHolderHelper.get(convertView, R.id.user_icon), options);
		} else {
			// On a recycled row with no icon URL, this cancels any load still pending for the
			// ImageView and clears it, so the previous row's avatar neither stays nor arrives
			// late.
			ImageView emptyIcon = ViewHolderHelper.get(convertView, R.id.user_icon);
			ViewHelper.imageLoader.cancelDisplayTask(emptyIcon);
			emptyIcon.setImageDrawable(null);
		}
		
		TextView flxx_item_name = ViewHolderHelper.get(convertView, R.id.flxx_item_name);
		TextView flxx_item_content = ViewHolderHelper.get(convertView, R.id.flxx_item_content);
		TextView flxx_item_time = ViewHolderHelper.get(convertView, R.id.flxx_item_time);
		ImageView user_icon = ViewHolderHelper.get(convertView, R.id.user_icon);
		
		flxx_item_name.setText(info.getHuman_name());
		flxx_item_content.setText(info.getTitle());
		
		String time = ViewHelper.getDisplayData(info.getCreate_time());
		flxx_item_time.setText(time);
		
		ImageView flxx_item_tel = ViewHolderHelper.get(convertView, R.id.flxx_item_tel);
		// A new listener is created on each bind and captures this row's info, so the number
		// dialled follows the current item on a recycled view.
		flxx_item_tel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewHelper.toDialView(mContext, info.getMobile_no());
					}
				});
		
		// The position tag is rewritten on every bind so iconOnClickListener resolves the item now
		// shown in this row.
		user_icon.setTag(position);
		user_icon.setOnClickListener(iconOnClickListener);
		
		// Runs after setText, with the same name and time strings that were just set.
		EllipsizeUtil.getInstance().handleTextView(flxx_item_name, info.getHuman_name());
		EllipsizeUtil.getInstance().handleTextView(flxx_item_time, time);
		
		return convertView;
	}

	private View.OnClickListener iconOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Info info = getItem(position);

			// mContext must be an Activity, since it is cast here to start the profile screen with
			// the resident id and info_type_id "03".
			Activity act=(Activity) mContext;
			Bundle bundle=new Bundle();
			Intent loginIntent = new Intent(act, OtherUserProfileAct.class);
			loginIntent.putExtra("info_type_id", "03");
			loginIntent.putExtra("user_id", info.getResident_id());
			
			loginIntent.putExtras(bundle);
			act.startActivity(loginIntent);
		}
	};

}
