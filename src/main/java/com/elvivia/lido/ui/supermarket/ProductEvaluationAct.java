/*
 * Shows a product's reviews as a paged list, using the "product_id" intent extra. initData binds
 * an empty list to the adapter and requests the first page. The load-more listener asks for the
 * next page, starting at the number of rows already loaded. parseResult replaces the list on the
 * first page, appends on later pages, and shows the footer while fewer rows than the server's
 * total are loaded. Each row calls back into the activity's showImgView to lay out up to four
 * thumbnails; tapping one opens ImageDialog at that image. getView casts the adapter's context to
 * this activity, so the adapter only works when created here.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.ImageDialog;
import com.elvivia.lido.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductEvaluationAct extends BaseAct implements View.OnClickListener {

	// 分页起始
	private int mStart;
	/**
	 * Total review count reported by the last response; it stays 0 until a response arrives and is
	 * compared with the loaded count to decide whether more pages exist.
	 */
	private int total_count;

	private String product_id;
	private ListViewMore product_evaluation;
	private EvaluationAdapter evaluationAdapter;
	private List<Evaluation> evaluationList;
	
	private ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Used for review thumbnails: a stub drawable shows while loading, and images are cached in
	 * memory and on disc.
	 */
	private DisplayImageOptions mOptions=new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_def)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_evaluation);
		
		((TextView) findViewById(R.id.top_title)).setText("商品评价");
		
		product_evaluation = (ListViewMore) ViewHelper.get(this, R.id.product_evaluation);
	}

	@Override
	protected void initData() {

		// Sent to the server as-is; it is null if the extra is absent.
		product_id = getIntent().getStringExtra("product_id");

		// 初始化评论列表
		product_evaluation.addFooterView();
		// The adapter wraps this same list, so parseResult mutates it and only calls
		// notifyDataSetChanged.
		evaluationList = new ArrayList<Evaluation>();
		// The resource argument is 0 because getView inflates its own row layout.
		evaluationAdapter  = new EvaluationAdapter(this, 0, evaluationList);
		product_evaluation.setAdapter(evaluationAdapter);
		
		queryEvaluationList();
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		
		product_evaluation.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// Example: 20 rows loaded and total_count 45 gives mStart 20 and a request for
				// rows 20 to 39; at 45 of 45 it only logs.
				int size = evaluationAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data");
				} else {
					mStart = size;
					queryEvaluationList();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	// 查询评论
	private void queryEvaluationList() {
		// Page size is fixed at 20, and start is the offset of the first row wanted.
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo()
				.add("product_id", product_id)
				.add("start", mStart)
				.add("count", 20)
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryEvaluationList", params,
				new BusinessResponseHandler(this, mStart == 0, false, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					}
				});
	}
	
	// 查询评论回调
	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<Evaluation>>() {
		}.getType();
		// optString returns "" when the key is missing, and Gson returns null for empty input,
		// which the null check below handles.
		List<Evaluation> list = new Gson().fromJson(resp.optString("evaluation_list"), listType);

		// A missing total yields 0, which hides the footer.
		total_count = resp.optInt("total_count");
		// Only a first-page response discards old rows; later pages append.
		if (mStart == 0) {
			evaluationList.clear();
		}
		if (list != null) {
			evaluationList.addAll(list);
		}

		evaluationAdapter.notifyDataSetChanged();

		// Example: 40 rows loaded of 45 keeps the footer visible for another load.
		if (evaluationList.size() < total_count) {
			product_evaluation.showFooterView();
		} else {
			product_evaluation.hideFooterView();
		}
	}
	
	/**
	 * Static, but getView still depends on the context being a ProductEvaluationAct.
	 */
	public static class EvaluationAdapter extends ArrayAdapter<Evaluation> {
		
		private Context mContext;

		private DisplayImageOptions options;
		{
			// Avatar options: a default user icon replaces an empty or failed icon URL.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.user_icon_def)
					.showImageOnFail(R.drawable.user_icon_def)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		}

		public EvaluationAdapter(Context context, int resource, List<Evaluation> objects) {
			super(context, resource, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every view below is reset for each item.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_evaluation_item, parent, false);
			}
			Evaluation evaluation = getItem(position);

			ImageView evaluation_item_icon = ViewHelper.get(convertView, R.id.evaluation_item_icon);
			ImageLoader.getInstance().displayImage(evaluation.getIcon_url(), evaluation_item_icon, options);

			TextView evaluation_item_nick = ViewHelper.get(convertView, R.id.evaluation_item_nick);
			TextView evaluation_item_content = ViewHelper.get(convertView, R.id.evaluation_item_content);
			TextView evaluation_item_time = ViewHelper.get(convertView, R.id.evaluation_item_time);
			TextView evaluation_item_model = ViewHelper.get(convertView, R.id.evaluation_item_model);
			TextView evaluation_item_reply = ViewHelper.get(convertView, R.id.evaluation_item_reply);
			RatingBar evaluation_item_ratingBar = ViewHelper.get(convertView, R.id.evaluation_item_ratingBar);
			GridLayout img_root = ViewHelper.get(convertView, R.id.img_root);
			
			((ProductEvaluationAct) mContext).showImgView(img_root, evaluation.getEvaluation_imgs());
			evaluation_item_nick.setText(evaluation.getNick_name());
			evaluation_item_content.setText(evaluation.getEvaluation_content());
			// The raw time string is formatted by ViewHelper.getDisplayTime.
			evaluation_item_time.setText(ViewHelper.getDisplayTime(evaluation.getEvaluation_time()));
			evaluation_item_model.setText("型号："+evaluation.getModel_name());
			// Hiding the reply when it is empty also clears a reply left on a recycled row.
			if (StringUtil.isNotEmpty(evaluation.getReply_content())) {
				evaluation_item_reply.setVisibility(View.VISIBLE);
				evaluation_item_reply.setText("[卖家回复]："+evaluation.getReply_content());
			} else {
				evaluation_item_reply.setVisibility(View.GONE);
			}
			// The score arrives as a string and must parse as a float; Float.parseFloat throws on
			// null or non-numeric text.
			evaluation_item_ratingBar.setRating(Float.parseFloat(evaluation.getEvaluation_score()));

			return convertView;
		}
	}
	
	/**
	 * One listener serves every thumbnail; it reads the ImageWrapper tag to open the dialog on the
	 * full image array at the tapped index.
	 */
	private View.OnClickListener imgClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageWrapper imageWrapper = (ImageWrapper) v.getTag();
			ImageDialog dialog = new ImageDialog(ProductEvaluationAct.this, imageWrapper.imgs, imageWrapper.index);
			dialog.show();
		}
	};
	
	/**
	 * Pairs a thumbnail's position with the review's full URL array, including URLs beyond the
	 * four shown.
	 */
	private static class ImageWrapper {
		int index;
		String[] imgs;

		ImageWrapper(int index, String[] imgs) {
			this.index = index;
			this.imgs = imgs;
		}
	}

	@SuppressWarnings("deprecation")
	private void showImgView(GridLayout img_root, String imgStr) {
		// Cleared first because the GridLayout belongs to a recycled row.
		img_root.removeAllViews();
		if (!StringUtil.isEmpty(imgStr)) {
			// The image field is a comma-separated list of URLs.
			String[] imgs = imgStr.split(",");
			// At most four thumbnails are drawn, e.g. 6 URLs still show 4.
			int showSize = imgs.length > 4 ? 4 : imgs.length;
			int gap = getResources().getDimensionPixelSize(R.dimen.imgs_gap);
			// Four equal squares fill the screen width minus three gaps and 10dp padding on each
			// side; e.g. width 1080px, gap 10px and 10dp = 30px gives (1080 - 30 - 60) / 4 =
			// 247px.
			int w = (App.getInstance().appData.getWidth() - 3 * gap - 2 * AppUtil.dip2px(this, 10)) / 4;
			for (int i = 0; i < showSize; i++) {
				ImageView imageView = new ImageView(this);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.height = w;
				params.width = w;
				// Only thumbnails after the first get a left gap, so four squares use exactly
				// three gaps.
				if (i != 0) {
					params.leftMargin = gap;
				}
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(imgs[i], imageView, mOptions);
				img_root.addView(imageView);
				imageView.setTag(new ImageWrapper(i, imgs));
				imageView.setOnClickListener(imgClickListener);
			}
			img_root.setVisibility(View.VISIBLE);
		} else {
			img_root.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Gson target for one entry of "evaluation_list"; field names must match the JSON keys, and
	 * the score and image list are kept as strings.
	 */
	public static class Evaluation {
		private String evaluation_content;
		private String icon_url;
		private String nick_name;
		private String evaluation_time;
		private String model_name;
		private String reply_content;
		private String evaluation_score;
		private String evaluation_imgs;
		public String getEvaluation_imgs() {
			return evaluation_imgs;
		}

		public void setEvaluation_imgs(String evaluation_imgs) {
			this.evaluation_imgs = evaluation_imgs;
		}

		public String getEvaluation_time() {
			return evaluation_time;
		}

		public void setEvaluation_time(String evaluation_time) {
			this.evaluation_time = evaluation_time;
		}

		public String getIcon_url() {
			return icon_url;
		}

		public void setIcon_url(String icon_url) {
			this.icon_url = icon_url;
		}

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getEvaluation_content() {
			return evaluation_content;
		}

		public void setEvaluation_content(String evaluation_content) {
			this.evaluation_content = evaluation_content;
		}

		public String getModel_name() {
			return model_name;
		}

		public void setModel_name(String model_name) {
			this.model_name = model_name;
		}

		public String getReply_content() {
			return reply_content;
		}

		public void setReply_content(String reply_content) {
			this.reply_content = reply_content;
		}

		public String getEvaluation_score() {
			return evaluation_score;
		}

		public void setEvaluation_score(String evaluation_score) {
			this.evaluation_score = evaluation_score;
		}
	}
}
