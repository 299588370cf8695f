/*
 * Builds one equal-width TextView tab per page from the pager's adapter. onDraw paints an
 * indicator, an underline and dividers from currentPosition and currentPositionOffset, which the
 * internal pageListener updates as the pager scrolls. The strip takes over the pager's page-change
 * listener, so other code must register through this class's setOnPageChangeListener to keep
 * receiving events. Tab text colors change only when chanagedTextColor is called; scrolling alone
 * never recolors them.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.util.AppUtil;

/**
 * ViewPager 的标签栏(衬在有色背景上)：标题取自适配器的 getPageTitle，均分宽度；当前页下方画指示条，标签间画分隔线。
 * chanagedTextColor(index) 把第 index 个标签的文字设为选中色。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;

	private int currentPosition;
	private float currentPositionOffset;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorColor;
	private int underlineColor;
	private int dividerColor;
	private int textColor;
	private int selectedTextColor;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int dividerWidth;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip's width so the weights can split it,
		// and setWillNotDraw(false) makes onDraw run for the indicator.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 标签栏衬在标题栏色上：选中为白色，其余为半透明白
		indicatorColor = getResources().getColor(R.color.white);
		selectedTextColor = indicatorColor;
		textColor = 0xB3FFFFFF;
		underlineColor = 0x1A000000;
		dividerColor = underlineColor;
		indicatorHeight = AppUtil.dip2px(context, 3);
		underlineHeight = AppUtil.dip2px(context, 1);
		dividerPadding = AppUtil.dip2px(context, 12);
		dividerWidth = AppUtil.dip2px(context, 1);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already set on the pager.
		pager.setOnPageChangeListener(pageListener);
		// Old tabs are removed, so calling setViewPager again rebuilds them for the current
		// adapter.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(textColor);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click only moves the pager; the indicator follows through pageListener.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 gives each tab an equal share of the container.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Places the indicator on the pager's current page before any scroll callback arrives.
		currentPosition = pager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * 第 index 个标签的文字设为选中色，其余恢复
	 */
	public void chanagedTextColor(int index) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == index ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		// With no tabs, drawing stops here so getChildAt is never called on an empty container.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();

		// 当前页的指示条，滑动时向下一页过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// While dragging, the indicator blends toward the next tab. With offset 0.25, current left
		// 0 and next left 100, lineLeft becomes 0.25 * 100 + 0.75 * 0 = 25. The last tab has no
		// next tab, so it is never blended.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);

		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		paint.setColor(dividerColor);
		// Dividers sit at the right edge of every tab except the last, inset by dividerPadding at
		// top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
		}
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Storing position and offset, then invalidating, is what animates the indicator. The
			// event is then passed on to the delegate if one is set.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};
}
