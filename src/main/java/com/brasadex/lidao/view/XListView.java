/*
 * A ListView with a header at position 0 that grows as the user drags down at the top, and a
 * footer that loads more. Letting go past refreshHeight sets the refreshing state and calls
 * onRefresh; the caller ends it with stopRefresh. Loading more starts from a footer click or when
 * scrolling stops on the last row; the caller ends it with stopLoadMore. pullRefreshing and
 * pullLoading keep the two from running together.
 */
package com.brasadex.lidao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.lidao.util.DipUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.Screen;

/**
 * 下拉刷新、上拉加载的ListView。表头占位置0，加载更多的表尾在最后一行之后。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onFinish();
	}

	/** 下拉超过此高度松手即刷新 */
	private final int refreshHeight;
	private final LinearLayout headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footerContent;
	private final TextView footerHint;
	private IXListViewListener listener;
	/**
	 * -1 means no gesture is being tracked; the first move after it takes its own position as the
	 * start, giving a delta of zero.
	 */
	private float lastY = -1;
	private boolean pullRefreshing;
	private boolean pullLoading;
	private boolean pullLoadEnable;
	/**
	 * Set with pullRefreshing when a refresh starts and cleared by stopRefresh. It can also be
	 * written from outside through setmUpReflushing, and isReflushing reports this flag rather
	 * than pullRefreshing.
	 */
	private boolean mUpReflushing;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Screen.initScreen(context);
		refreshHeight = DipUtil.dipToPixels(60);
		View header = inflate(context, ResUtil.getLayoutID(context, "brasadex_xlistview_header"), null);
		headerContent = (LinearLayout) header.findViewById(ResUtil.getWidgetID(context, "xlistview_header_content"));
		headerHint = (TextView) header.findViewById(ResUtil.getWidgetID(context, "xlistview_header_hint"));
		headerTime = (TextView) header.findViewById(ResUtil.getWidgetID(context, "xlistview_header_time"));
		addHeaderView(header);
		setVisibleHeight(0);
		View footer = inflate(context, ResUtil.getLayoutID(context, "brasadex_xlistview_footer"), null);
		footerContent = footer.findViewById(ResUtil.getWidgetID(context, "xlistview_footer_content"));
		footerHint = (TextView) footer.findViewById(ResUtil.getWidgetID(context, "xlistview_footer_hint"));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// Only the footer's content is hidden, so the footer row stays in the list and getCount
		// still counts it.
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			footerHint.setText("查看更多");
		}
	}

	public boolean isPullLoadEnable() {
		return pullLoadEnable;
	}

	/** 结束下拉刷新，收起表头 */
	public void stopRefresh() {
		pullRefreshing = false;
		mUpReflushing = false;
		// Collapsing to zero hides the header, so the next pull starts from nothing.
		setVisibleHeight(0);
		headerHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		pullLoading = false;
		footerHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
	}

	public void setmUpReflushing(boolean reflushing) {
		mUpReflushing = reflushing;
	}

	/** 正在下拉刷新 */
	public boolean isReflushing() {
		return mUpReflushing;
	}

	private void setVisibleHeight(int height) {
		// The cast needs the header content to sit inside a LinearLayout; negative heights from
		// upward drags are clamped to 0.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void startLoadMore() {
		// Disabled loading, a load or refresh in progress, or a missing listener all block this,
		// so repeated triggers call onLoadMore only once until stopLoadMore.
		if (pullLoadEnable && !pullLoading && !pullRefreshing && listener != null) {
			pullLoading = true;
			footerHint.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header resizes only with no refresh running and the first row on screen, and
			// only if it is already open or the finger moves down; dragging up while it is open
			// shrinks it.
			if (!pullRefreshing && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// The drag is damped by 1.8, so a 90-pixel move grows the header by 50 pixels.
				// Returning true stops the list from scrolling during the pull.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / 1.8f));
				headerHint.setText(getVisibleHeight() > refreshHeight ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Releasing past refreshHeight with a listener set starts a refresh and holds the
			// header at refreshHeight; a shorter pull, or no listener, closes the header.
			if (!pullRefreshing && getVisibleHeight() > 0) {
				if (getVisibleHeight() > refreshHeight && listener != null) {
					pullRefreshing = true;
					mUpReflushing = true;
					setVisibleHeight(refreshHeight);
					headerHint.setText("正在刷新...");
					listener.onRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so getCount() - 1 is the footer row, reached
		// only at the very end of the list.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
