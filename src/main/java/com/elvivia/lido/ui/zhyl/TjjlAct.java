/*
 * Switches a health-info screen between three tabs by changing view visibility and swapping
 * drawables in two image views. The btn_xy and btn_xt tabs show the top image and hide the three
 * expandable heart items; the btn_xz tab hides the top image and shows those items, restoring each
 * item's open or closed state from show1 to show3. Tapping an item flips its flag, its selected
 * state and the visibility of its content image.
 */
package com.elvivia.lido.ui.zhyl;

import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.widget.AspectRatioImageView;

public class TjjlAct extends BaseAct implements View.OnClickListener{
	private AspectRatioImageView tjjl_top_img, tjjl_text_img;
	private AspectRatioImageView xz_img1, xz_img2, xz_img3;
	private AspectRatioImageView xz_img1_context, xz_img2_context, xz_img3_context;

	/**
	 * Open state of each heart item, kept across tab switches; the first starts open and the other
	 * two closed.
	 */
	private boolean show1 = true;
	private boolean show2 = false;
	private boolean show3 = false;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_tjjl);
		((TextView)findViewById(R.id.top_title)).setText("健康屋");
		tjjl_top_img = (AspectRatioImageView) findViewById(R.id.tjjl_top_img);
		tjjl_text_img = (AspectRatioImageView) findViewById(R.id.tjjl_text_img);
		xz_img1 = (AspectRatioImageView) findViewById(R.id.xz_img1);
		xz_img1_context = (AspectRatioImageView) findViewById(R.id.xz_img1_context);
		xz_img2_context = (AspectRatioImageView) findViewById(R.id.xz_img2_context);
		xz_img3_context = (AspectRatioImageView) findViewById(R.id.xz_img3_context);
		xz_img2 = (AspectRatioImageView) findViewById(R.id.xz_img2);
		xz_img3 = (AspectRatioImageView) findViewById(R.id.xz_img3);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_xy).setOnClickListener(this);
		findViewById(R.id.btn_xz).setOnClickListener(this);
		findViewById(R.id.btn_xt).setOnClickListener(this);
		xz_img1.setOnClickListener(this);
		xz_img2.setOnClickListener(this);
		xz_img3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回
		case R.id.btn_back:
			finish();
			break;
		//血压
		case R.id.btn_xy:
			// tjjl_text_img is never hidden; every tab only swaps its drawable.
			tjjl_top_img.setVisibility(View.VISIBLE);
			xz_img1.setVisibility(View.GONE);
			xz_img1_context.setVisibility(View.GONE);
			xz_img2_context.setVisibility(View.GONE);
			xz_img3_context.setVisibility(View.GONE);
			xz_img2.setVisibility(View.GONE);
			xz_img3.setVisibility(View.GONE);
			tjjl_top_img.setImageResource(R.drawable.xy_top);
			tjjl_text_img.setImageResource(R.drawable.xy_text);
			break;
		//心脏
		case R.id.btn_xz:
			tjjl_top_img.setVisibility(View.GONE);
			xz_img1.setVisibility(View.VISIBLE);
			xz_img2.setVisibility(View.VISIBLE);
			xz_img3.setVisibility(View.VISIBLE);
			// Applies the stored flags instead of resetting them, so an item closed before leaving
			// this tab is still closed on return.
			xz_img1.setSelected(show1);
			xz_img1_context.setVisibility(show1 ? View.VISIBLE : View.GONE);
			xz_img2.setSelected(show2);
			xz_img2_context.setVisibility(show2 ? View.VISIBLE : View.GONE);
			xz_img3.setSelected(show3);
			xz_img3_context.setVisibility(show3 ? View.VISIBLE : View.GONE);
			tjjl_text_img.setImageResource(R.drawable.xz_text);
			break;
		// Same visibility layout as the blood-pressure tab, with its own pair of drawables.
		case R.id.btn_xt:
			tjjl_top_img.setVisibility(View.VISIBLE);
			xz_img1.setVisibility(View.GONE);
			xz_img1_context.setVisibility(View.GONE);
			xz_img2_context.setVisibility(View.GONE);
			xz_img3_context.setVisibility(View.GONE);
			xz_img2.setVisibility(View.GONE);
			xz_img3.setVisibility(View.GONE);
			tjjl_top_img.setImageResource(R.drawable.xt_top);
			tjjl_text_img.setImageResource(R.drawable.xt_text);
			break;
		case R.id.xz_img1:
			// Selected state follows the flag, so the item's look and its content's visibility
			// stay in step.
			show1 = !show1;
			xz_img1.setSelected(show1);
			xz_img1_context.setVisibility(show1 ? View.VISIBLE : View.GONE);
			break;
		case R.id.xz_img2:
			show2 = !show2;
			xz_img2.setSelected(show2);
			xz_img2_context.setVisibility(show2 ? View.VISIBLE : View.GONE);
			break;
		case R.id.xz_img3:
			show3 = !show3;
			xz_img3.setSelected(show3);
			xz_img3_context.setVisibility(show3 ? View.VISIBLE : View.GONE);
			break;
		
		}
	}
	
}
