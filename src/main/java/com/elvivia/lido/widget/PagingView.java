/*
 * Wraps a child ListView with a footer-based load-more trigger and a centered placeholder text for
 * the empty state. initTargetView must run once the layout holding the child with id listView is
 * attached, because it registers this view as the scroll listener and adds the footer. onScroll
 * records whether the list end is visible, and onScrollStateChanged, once scrolling stops there,
 * shows the footer and asks the listener for more data. The isLoading and isNoMore flags block
 * repeat requests until onLoadComplete or setNoMore clears them.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivia.lido.R;

public class PagingView extends RelativeLayout implements AbsListView.OnScrollListener {
	
	private LoadingListener listener;
	private View mFooterView;
	private Context context;
	private ListView listView;
	private boolean isok;
	private boolean isLoading;
	private boolean isNoMore = false;
	private int firstVisibleItem;
	private int visibleItemCount;
	
	public PagingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PagingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public PagingView(Context context) {
		this(context, null);
		this.context = context;
	}
	
	/**
	 * Each call inflates a new footer and replaces mFooterView, so later visibility changes apply
	 * only to the most recently inflated one.
	 */
	public View getLoadView(){
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		return mFooterView;
	}

	public AbsListView initTargetView() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		listView.addFooterView(getLoadView());
		listView.setFooterDividersEnabled(false);
		// The footer stays attached but takes no space until a load starts.
		mFooterView.setVisibility(View.GONE);
		return listView;
	}
	
	/**
	 * 没有数据的占位UI
	 * @param res
	 */
	public void setNoData(int res) {
		TextView tipText = getTipsView();
		tipText.setText(res);
		// Marking the list as finished stops further load requests while the placeholder is shown.
		setNoMore(true);
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			// Every child, the list included, is hidden with INVISIBLE, so the layout keeps its
			// size while only the tips view shows.
			getChildAt(i).setVisibility(View.INVISIBLE);
		}
		View v = findViewWithTag("tips");
		if(v == null) {
			addView(tipText);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	public void setNoData(String res){
		TextView tipText = getTipsView();
		tipText.setText(res);
		setNoMore(true);
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			getChildAt(i).setVisibility(View.INVISIBLE);
		}
		View v = findViewWithTag("tips");
		if(v == null) {
			addView(tipText);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 清除占位UI
	 */
	public void reset() {
		View v = findViewWithTag("tips");
		 if(v != null) {
			 removeView(v);
		 }
	}
	
	/**
	 * 占位UI
	 * @return 占位的TextView
	 */
	private TextView getTipsView() {
		TextView tipText = new TextView(getContext());
		tipText.setTag("tips");
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(15, 15, 15, 15);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		tipText.setLayoutParams(lp);
		tipText.setGravity(Gravity.CENTER);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipText.setTextColor(getContext().getResources().getColor(android.R.color.black));
		
		return tipText;
	}
	
	public void onLoadComplete() {
		reset();
		listView.setVisibility(View.VISIBLE);
		if (isLoading) {
			// INVISIBLE rather than GONE keeps the footer's space after a page finishes loading.
			mFooterView.setVisibility(View.INVISIBLE);
			isLoading = false;
		}
	}
	
	/**
	 * 是否已全部加载完成
	 * @param flag
	 */
	public void setNoMore(boolean flag){
		isNoMore = flag;
	}
	
	/**
	 * 回调
	 * @param loadingListener
	 */
	public void setOnLoadListener(LoadingListener loadingListener) {
		this.listener = loadingListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling settles while the last row is on screen, no load is
		// running, and more data may exist.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isok && !isLoading && !isNoMore) {
			isLoading = true;
			if (mFooterView != null) {
				mFooterView.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onLoadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// totalItemCount includes the footer row. For example, first 10 plus visible 5 against a
		// total of 15 marks the end as reached, while 10 plus 4 against 15 clears it.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			isok = true;
		} else {
			isok = false;
		}
	}
	
	public interface LoadingListener {
		public void onLoadData();
	}
	
}
