/*
 * Reports through the OnScrollEvent set on it whether a horizontal scroll sits at the left end, at
 * the right end or between them.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.elvivia.lido.base.App;

public class ShadowScrollView extends HorizontalScrollView {

    private OnScrollEvent scrollEvent;

    public void setScrollEvent(OnScrollEvent scrollEvent) {
        this.scrollEvent = scrollEvent;
    }

    public ShadowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollEvent != null) {
            // Only the first child is measured, because a HorizontalScrollView holds one. For
            // example, a 1500-pixel child in a 1080-pixel view gives a right end of 420.
            int maxWidth = getChildAt(0).getMeasuredWidth();
            int measuredWidth = getMeasuredWidth();
            int maxScrollX = maxWidth - measuredWidth;
            // Events fire only when the content is wider than the width stored in the app's data;
            // otherwise no callback runs.
            if (maxWidth > App.getInstance().appData.getWidth()) {
                if (l == 0) {
                    //左滑到头了
                    scrollEvent.scrollToLeft();
                } else {
                    if (l == maxScrollX) {
                        //右滑到头了
                        scrollEvent.scrollToRight();
                    } else {
                        scrollEvent.scrollToCenter();
                    }
                }
            }
        }
    }

    public interface OnScrollEvent {
        public void scrollToLeft();

        public void scrollToRight();

        public void scrollToCenter();
    }
}
