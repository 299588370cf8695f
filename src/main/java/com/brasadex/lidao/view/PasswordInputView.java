/*
 * An EditText limited to six numeric password characters that draws six boxes and a dot per typed
 * character in place of its text.
 */
package com.brasadex.lidao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6位交易密码输入框：6个格子，已输入的位显示圆点
 */
public class PasswordInputView extends EditText {
	private static final int LENGTH = 6;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The length filter stops input beyond six characters, so the dot loop never passes the
		// last box.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setCursorVisible(false);
		// Turning off long clicks removes the long-press text selection.
		setLongClickable(false);
		setBackgroundColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.parseColor("#CCCCCC"));
		dotPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw never calls super, so the typed characters themselves are never drawn. With a
		// width of 602 each cell is 100 pixels, and the 1-pixel inset keeps the 2-pixel stroke
		// inside the view.
		float cell = (getWidth() - 2) / (float) LENGTH;
		float height = getHeight() - 2;
		for (int i = 0; i < LENGTH; i++) {
			canvas.drawRect(1 + i * cell, 1, 1 + (i + 1) * cell, 1 + height, borderPaint);
		}
		int typed = getText() == null ? 0 : getText().length();
		for (int i = 0; i < typed; i++) {
			// Each dot is centred in its cell, with a radius of one eighth of the smaller of cell
			// width and height, so a 100 by 100 cell gives 12.5.
			canvas.drawCircle(1 + (i + 0.5f) * cell, 1 + height / 2, Math.min(cell, height) / 8, dotPaint);
		}
	}
}
