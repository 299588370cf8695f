/*
 * ListView that fires a load-next-page callback when scrolling comes to rest with the last item in
 * view. onScroll keeps mLastItem current, and onScrollStateChanged compares it with the adapter
 * count once the state turns idle. An optional footer view can be added, then shown or hidden by
 * the caller around a page load.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.util.LogUtil;

/**
 * <ListView的滚动监听  最后一个ItemView的显示和消失>
 */

public class ListViewMore extends ListView implements AbsListView.OnScrollListener {
    //定义一个View是用来在底部显示的
    private View footerView;
    //当前最后一个可见Item的位置
    private int mLastItem;

    //加载下一页的回调接口
    public interface onLoadListener {
        public void loadNextPage();
    }

    //提供一个加载接口的对象
    private onLoadListener mListener;

    public void setLoadListener(onLoadListener listener) {
        this.mListener = listener;
    }

    public ListViewMore(Context context) {
        super(context);
    }

    /**
     * Only this constructor registers the list as its own scroll listener, so a list built with
     * the one-argument constructor never reaches loadNextPage.
     */
    public ListViewMore(Context context, AttributeSet attrs) {
        super(context, attrs);

        //当列表自身的状态发生了改变
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListAdapter adapter = getAdapter();
        // Example: with adapter count 20, the callback fires when scrolling goes idle while
        // mLastItem is 19 or more. A null adapter or null listener skips it.
        if (null != adapter) {
            //滚动到最后一个且已停止滚动
            if (mLastItem >= adapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                //开始加载下面更多内容了
                LogUtil.i("ListViewMore", "加载下一页数据...");
                if (null != mListener) {
                    mListener.loadNextPage();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //获取当前最后一个Item的位置
        mLastItem = (firstVisibleItem + visibleItemCount - 1);
    }

    //添加底部View
    public void addFooterView() {
        // Must run before hideFooterView or showFooterView, which dereference footerView. The
        // footer is added non-selectable and with no data object.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.foot_view, this, false);
        addFooterView(footerView, null, false);

        //默认在添加的时候，将当前的View给隐藏了
        hideFooterView();
    }

    //隐藏底部更多的功能
    public void hideFooterView() {
        footerView.setVisibility(View.GONE);
        // Negative top padding equal to the current height pulls the footer up out of view; before
        // the footer is measured, its height is 0 and the padding is zero.
        footerView.setPadding(0, -footerView.getHeight(), 0, 0);

    }

    //显示底部更多的功能
    public void showFooterView() {
        footerView.setVisibility(View.VISIBLE);
        // Restores zero padding so the footer takes its full measured height again.
        footerView.setPadding(0, 0, 0, 0);
    }


}
