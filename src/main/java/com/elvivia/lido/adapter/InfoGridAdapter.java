/*
 * Fills a three-column grid with InfoType cells, each showing a name and an icon loaded by URL
 * with memory and disk caching. Cell and icon sizes come from the stored screen width. The divider
 * to the right of each cell is hidden for the last cell of every row.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.StringUtil;

import java.util.List;

public class InfoGridAdapter extends ArrayAdapter<InfoType> {
	/**
	 * Both sizes are computed once when the adapter is built; with a width of 1080, cells are 360
	 * square and icons 1080/7 = 154 square.
	 */
	private int width = App.getInstance().appData.getWidth()/3;
	private int img_w = App.getInstance().appData.getWidth()/7;

	public InfoGridAdapter(Context context, int resource, List<InfoType> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.info_grid_item, parent, false);
		} 

		TextView info_grid_name = ViewHolderHelper.get(convertView, R.id.info_grid_name);
		
		ImageView info_grid_img = ViewHolderHelper.get(convertView, R.id.info_grid_img);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w, img_w);
		info_grid_img.setLayoutParams(lp);
		
		View right_line = ViewHolderHelper.get(convertView, R.id.right_line);
		// Positions 2, 5, 8 and so on end a row of three, since (position + 1) % 3 == 0, so their
		// right divider is hidden.
		if(((position + 1) % 3 == 0)) {
			right_line.setVisibility(View.GONE);//右侧无边线
		} else {
			right_line.setVisibility(View.VISIBLE);
		}
		
		final InfoType infoType = getItem(position);
		info_grid_name.setText(infoType.getType_name());
		
		String imgUrl = infoType.getIcon_url();
		if (StringUtil.isNotEmpty(imgUrl)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
			ViewHelper.imageLoader.displayImage(imgUrl, info_grid_img, options);
		}
		
		// The cell is set to width x width on every bind, overriding the layout's own size.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width);
		convertView.setLayoutParams(layoutParams);
		
		return convertView;
	}
	
}
