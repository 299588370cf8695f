/*
 * A slide-to-unlock bar: it inflates a layout holding a track background, a clipped progress fill,
 * a shimmering label and a SeekBar, then applies the optional label, thumb and track attributes.
 * The touch listener drops drags that do not start on the thumb, and the SeekBar listener crops
 * the fill and fades the label as progress changes. Releasing at progress 100 calls
 * OnUnlockListener. Releasing earlier plays a slide-back animation, during which mInvalidMove
 * swallows every touch, and then resets progress to 0. reset() and setLabelText act on views that
 * init() creates.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elvivia.lido.R;
import com.elvivia.lido.util.StringUtil;

/**
 * 滑动解锁控件
 */
public class SlideUnlockView extends RelativeLayout {

	/**
	 * Receives the callback when the thumb is released at full progress; it may be null, and then
	 * a full slide does nothing.
	 */
	private OnUnlockListener listener;

	private View background;
	private ImageView slider_bg_2;// 进度条的进度背景
	private ShimmerTextView label;// 显示的文字
	private SeekBar seekbar;// 可滑动的进度条
	private Resources res;

	private Drawable track;

	/**
	 * Intrinsic width of the chosen thumb drawable; an ACTION_DOWN whose x is beyond it starts no
	 * drag.
	 */
	private int thumbWidth;
	/**
	 * Chosen in onStartTrackingTouch: false when a new drag starts while the slide-back animation
	 * is still running, so the release then snaps straight to 0.
	 */
	private boolean doAnimation = true;
	private boolean mInvalidMove;// 回弹动画进行中时，拦截所有触摸事件。

	public SlideUnlockView(Context context) {
		super(context);

		init(context, null);
	}

	public SlideUnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public SlideUnlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}
	// 监听器，在滑动到最后时，调用下面的onUnlock方法
	public void setOnUnlockListener(OnUnlockListener listener) {
		this.listener = listener;
	}
	// 重置为0
	public void reset() {
		// Also fires onProgressChanged, which clears the fill and restores the label's colour and
		// alpha.
		seekbar.setProgress(0);
	}
	// 设置进度条的文字
	public void setLabelText(String text) {
		if (StringUtil.isNotEmpty(text) && label != null) {
			label.setText(text);
		}
	}

	private void init(Context context, AttributeSet attrs) {

		// In the layout editor nothing is inflated, so every child field stays null.
		if (isInEditMode()) {
			return;
		}

		res = getResources();

		LayoutInflater.from(context).inflate(R.layout.slide_unlock_lt, this, true);

		// 获得滑动之后显示的文字，api不小于11时启动闪光效果。
		label = (ShimmerTextView) findViewById(R.id.slider_label);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Shimmer shimmer = new Shimmer();
			shimmer.start(label);
		}

		// 设置可滑动的进度条对象
		seekbar = (SeekBar) findViewById(R.id.slider_seekbar);

		background = findViewById(R.id.slider_bg);// 进度条背景
		slider_bg_2 = (ImageView) findViewById(R.id.slider_bg_2);// 进度条的进度，随着滑动而改变
		ClipDrawable clipDrawable = (ClipDrawable) slider_bg_2.getBackground();
		// Level 0 shows none of the fill until the user drags.
		clipDrawable.setLevel(0);

		// 获取属性：0 文字，1 滑块，2 轨道背景
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideUnlockView);

		String lb = ta.getString(0);
		Drawable thumb = ta.getDrawable(1);
		if (thumb == null) {
			thumb = getResources().getDrawable(R.drawable.slide_unlock_ico);
		}

		track = ta.getDrawable(2);

		ta.recycle();

		// Read before setThumb so the touch gate matches the drawable actually used, whether it
		// came from the attribute or the default.
		thumbWidth = thumb.getIntrinsicWidth();

		// 设置可滑动的进度条的背景
		if (track != null) {
			background.setBackgroundDrawable(track);
		}

		if (lb != null) {
			label.setText(lb);
		}

		// Set SeekBar parameters
		int offset = seekbar.getThumbOffset();
		seekbar.setThumb(thumb); // 替代android:thumb=""方法，设置seekbar的滑块
		seekbar.setThumbOffset(offset);

		seekbar.setOnTouchListener(new OnTouchListener() {
			private boolean isInvalidMove;// 如果不是在滑块上面拖动，就不响应事件。

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The slide-back animation is running; consuming the event keeps the SeekBar from
				// moving under it.
				if (mInvalidMove) {
					return true;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 点击的x坐标不大于thumbWidth才能拖动。
					isInvalidMove = event.getX() > SlideUnlockView.this.thumbWidth;
					return isInvalidMove;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					return isInvalidMove;
				}
				return false;
			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				if (!doAnimation) {
					reset();
				} else {
					if (seekBar.getProgress() < 100) {
						// Roll back anim
						TranslateAnimation anim = new TranslateAnimation(0, -seekBar.getThumb().getBounds().left, 0, 0);
						anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
						// Holds the thumb at the start position until onAnimationEnd clears the
						// animation and the real progress is set to 0.
						anim.setFillAfter(true);
						anim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								mInvalidMove = true;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								seekBar.clearAnimation();
								mInvalidMove = false;
								reset();
							}
						});
						seekBar.startAnimation(anim);

					} else {
						// This path leaves the bar at full progress; only reset() returns it to 0.
						if (listener != null) {
							listener.onUnlock(SlideUnlockView.this);// 滑动到最后，调用方法。
						}
					}
				}
			}
			// 开始拖动时，若回弹动画尚未结束，则松手时不再执行动画
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				Animation a = seekBar.getAnimation();
				if (a != null && !a.hasEnded()) {
					doAnimation = false;// disable user-triggered animation if any
				} else {
					doAnimation = true;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ClipDrawable clipDrawable = (ClipDrawable) slider_bg_2.getBackground();// 按进度裁剪进度背景。
				// ClipDrawable levels run from 0 to 10000, so progress 0 to 100 maps onto the full
				// range; for example, progress 25 gives level 2500 and shows a quarter of the
				// fill.
				clipDrawable.setLevel(progress * 100);
				if (progress < 100) {
					label.setTextColor(res.getColor(R.color.darker_gray));
					// Fades the label by 0.02 per step; for example, progress 25 gives alpha 0.5
					// and progress 50 gives 0.
					label.setAlpha(1.0f - progress * 0.02f);
				} else {
					label.setAlpha(1.0f);
					label.setTextColor(res.getColor(R.color.white));
				}

			}
		});

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isInEditMode()) {
		}
	}

	/**
	 * Converts dp to pixels with the display density; for example, 10 dp at density 2.0 gives 20.
	 */
	public int fromDpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	// 返回可滑动的进度条textview
	public ShimmerTextView getShimmerTextView() {
		return label;
	}

	public interface OnUnlockListener {
		void onUnlock(View v);
	}
}
