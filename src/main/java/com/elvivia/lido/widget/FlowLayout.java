/*
 * Lays out children in rows from left to right, starting a new row when the next child would pass
 * the right padding edge. onMeasure and onLayout delegate to two static helpers that must apply
 * the same wrap rule, or the measured height would not match the rows actually placed. Both
 * helpers skip GONE children and count margins. That is why the layout-param overrides always
 * supply MarginLayoutParams.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，放不下时换行
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = measureFlow(this, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutFlow(this, r - l);
	}

	/**
	 * 量出按行排列全部子 View 所需的宽高(ProductRadioGroup 也用它)
	 */
	static int[] measureFlow(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width means there is no limit, so all children stay on one row.
		int maxLine = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// Each child is measured against the parent's spec minus the parent's padding and the
			// child's own margins.
			child.measure(
					getChildMeasureSpec(widthMeasureSpec, parent.getPaddingLeft() + parent.getPaddingRight()
							+ lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(heightMeasureSpec, parent.getPaddingTop() + parent.getPaddingBottom()
							+ lp.topMargin + lp.bottomMargin, lp.height));
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A row breaks only when it already holds a child, so a child wider than maxLine gets
			// a row to itself. Example: maxLine 300 and three children 120 wide give rows of 240
			// and 120, a content width of 240 and the sum of both row heights.
			if (lineWidth > 0 && lineWidth + childWidth > maxLine) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row is never closed inside the loop, so it is added here together with the
		// padding; resolveSize then fits the result to the spec.
		width = Math.max(width, lineWidth) + parent.getPaddingLeft() + parent.getPaddingRight();
		height += lineHeight + parent.getPaddingTop() + parent.getPaddingBottom();
		return new int[] { resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec) };
	}

	/**
	 * 从左到右摆放子 View，超出宽度 width 时换行
	 */
	static void layoutFlow(ViewGroup parent, int width) {
		int maxRight = width - parent.getPaddingRight();
		int x = parent.getPaddingLeft();
		int y = parent.getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the same rule as measureFlow. x starts at the left padding, so x +
			// childWidth > maxRight equals lineWidth + childWidth > maxLine.
			if (x > parent.getPaddingLeft() && x + childWidth > maxRight) {
				x = parent.getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// Margins shift the child inside its slot, while x advances by the full width
			// including margins.
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams pass, so foreign params are converted and the
		// MarginLayoutParams casts in the helpers hold.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
