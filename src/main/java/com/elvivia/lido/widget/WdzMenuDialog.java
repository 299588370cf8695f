package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.wdz.WdzHomeAct;
import com.elvivia.lido.util.AppUtil;

import java.util.List;

/**
 * 微店主底部菜单的二级菜单：在菜单项上方、左边距 left 处弹出，点选后由 WdzHomeAct 打开对应页面
 */
public class WdzMenuDialog extends Dialog {

	private Context mContext;
	private List<PopItem> mList;
	private int mLeft;

	public WdzMenuDialog(Context context, List<PopItem> list, int left) {
		super(context);
		mContext = context;
		mList = list;
		mLeft = left;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wdz_menu);
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = mLeft;
		params.y = AppUtil.dip2px(mContext, 50);// 底部菜单的高度
		window.setAttributes(params);
		setCanceledOnTouchOutside(true);

		ListView listView = (ListView) findViewById(R.id.wdz_menu_list);
		listView.setAdapter(new ArrayAdapter<PopItem>(mContext, 0, mList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.wdz_menu_item, parent, false);
				}
				((TextView) convertView).setText(getItem(position).getName());
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mContext instanceof WdzHomeAct) {
					((WdzHomeAct) mContext).loadUrl(mList.get(position));
				}
				dismiss();
			}
		});
	}

	public static class PopItem {
		private String name;
		private String url;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
