/*
 * Binds a list of Info records to an expandable list in which each group row shows a type label, a
 * display time and a title. Each group has a single child row that holds the same Info's HTML
 * content, rendered with clickable links. Parsing that HTML triggers URLImageParser.getDrawable
 * once per img tag. Each call returns an empty URLDrawable placeholder at once and starts an
 * ImageGetterAsyncTask. When the download finishes, the task scales the bitmap to fit the screen
 * width, installs it in the placeholder and re-sets the TextView's text so the image is laid out
 * and drawn. Parsed content is cached per row position, so a row is parsed only once.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private List<Info> groupList;
	private LayoutInflater mInflater;
	/**
	 * Parsed content keyed by groupPosition*10 + childPosition; a cached Spanned keeps its
	 * URLDrawable placeholders, so images already loaded show again without a new download.
	 */
	private SparseArray<Spanned> sparseArray;
	private Context mContext;


	public ExpandableAdapter(Context context, List<Info> lists) {
		mContext = context;
		groupList = lists;
		mInflater = LayoutInflater.from(mContext);
		sparseArray = new SparseArray<Spanned>();
	}

	public int getGroupCount() {
		return groupList.size();
	}

	/**
	 * Each group has exactly one child, and getChild returns the group's own Info, so the child
	 * row is the expanded body of its group.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		Info data = groupList.get(groupPosition);
		return data;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item, parent, false);
		}
		
		TextView group_item_type = ViewHolderHelper.get(convertView, R.id.group_item_type);
		TextView group_item_time = ViewHolderHelper.get(convertView, R.id.group_item_time);
		TextView group_item_title = ViewHolderHelper.get(convertView, R.id.group_item_title);

		Info info = groupList.get(groupPosition);
		// The type is looked up by id in InfoTypeHelper.infoTypeMap and used without a null check,
		// so every info's type id must be present in that map.
		InfoType infoType = InfoTypeHelper.infoTypeMap.get(info.getInfo_type_id());

		
		group_item_type.setText("[" + infoType.getType_name() + "]");
		// Only the type with id "0101" gets the red color; every other type uses notice_label.
		if ("0101".equals(infoType.getInfo_type_id())) {//社区公告不用蓝色
			group_item_type.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			group_item_type.setTextColor(mContext.getResources().getColor(R.color.notice_label));
		}
		
		group_item_time.setText(ViewHelper.getDisplayTime(info.getCreate_time()));

		group_item_title.setText(info.getTitle());

		return convertView;
	}

	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.child_item, parent, false);
		}
		
		TextView child_item_content = ViewHolderHelper.get(convertView, R.id.child_item_content);
		child_item_content.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Example: group 3, child 0 gives key 30; getChildrenCount always returns 1, so
		// childPosition here is 0.
		int key = groupPosition*10 + childPosition; //缓存已解析的内容
		Spanned content = sparseArray.get(key);
		if(content == null) {
			Info info = groupList.get(groupPosition);
			
			// fromHtml does not wait for images: each img tag gets a placeholder that fills in
			// later, and the parser keeps a reference to this TextView so it can refresh it.
			URLImageParser p = new URLImageParser(child_item_content, mContext);
			content = Html.fromHtml(info.getContent(), p, null);
			
			child_item_content.setText(content);
			
			sparseArray.put(key,content);
		} else {
			child_item_content.setText(content);
		}
		
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public static class URLImageParser implements Html.ImageGetter {
		Context context;
		TextView container;

		public URLImageParser(TextView t, Context c) {
			this.context = c;
			this.container = t;
		}

		public Drawable getDrawable(String source) {
			URLDrawable urlDrawable = new URLDrawable(context.getResources(),null);

			// get the actual source
			ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
			asyncTask.execute(source);

			// return reference to URLDrawable which will asynchronously load the image specified in the src tag
			return urlDrawable;
		}

		/**
		 * Placeholder handed to Html: it draws nothing until onPostExecute sets its bounds and
		 * inner drawable, then delegates drawing to that drawable.
		 */
		private class URLDrawable extends BitmapDrawable {
			protected Drawable drawable;

			public URLDrawable(Resources res, String filePath) {
				super(res, filePath);
			}

			public void draw(Canvas canvas) {
				// override the draw to facilitate refresh function later
				if(drawable != null) {
					drawable.draw(canvas);
				}
			}
		}
		
		/**
		 * Background task to load image from given url without
		 * blocking UI thread.
		 */
		private class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>  {
			URLDrawable urlDrawable;
			private int width;

			public ImageGetterAsyncTask(URLDrawable d) {
				this.urlDrawable = d;
				
				// The maximum image width is the stored screen width minus the child margin on
				// both sides; for example, 1080 with a 16 px margin gives 1080 - 32 = 1048.
				int padding = context.getResources().getDimensionPixelSize(R.dimen.expandable_child_margin)*2;
				width = App.getInstance().appData.getWidth() - padding;
			}

			@Override
			protected Drawable doInBackground(String... params) {
				// Returns null when no URL was passed; onPostExecute then logs and leaves the
				// placeholder empty.
				if (params != null && params.length > 0) {
					String source = params[0];
					return fetchDrawable(source);
				} else {
					LogUtil.i("ImageGetterAsyncTask", "params is null");
					return null;
				}

			}

			@Override
			protected void onPostExecute(Drawable result) {
				if (result == null) {
					LogUtil.i("ImageGetterAsyncTask", "result is null");
					return;
				}

				// set the correct bound according to the result from HTTP call
				
				int w = result.getIntrinsicWidth();
				// Wide images are clamped to the maximum and narrower ones keep their width; for
				// example, 1200x600 with a maximum of 1048 gives w 1048 and h 600*1048/1200 = 524.
				if(w  > width) {
					w = width;
				}
				
				int h = (result.getIntrinsicHeight()*w)/result.getIntrinsicWidth(); //按比例缩放高度
				//适配屏幕宽度
				LogUtil.i("sqq", "w=" + w + "&h=" + h);
		        // The bounds set the space reserved for the image. Re-setting the container's text
		        // afterwards makes the TextView lay out again with them, and invalidate then
		        // redraws it with the loaded image.
		        urlDrawable.setBounds(0, 0,w ,h );

				// change the reference of the current drawable to the result from the HTTP call
				urlDrawable.drawable = result;

				// redraw the image by invalidating the container
				URLImageParser.this.container.setText(container.getText()); 
				URLImageParser.this.container.invalidate(); 
			}

			/***
			 * Get the Drawable from URL
			 */
			public Drawable fetchDrawable(String urlString) {
				// Any failure returns null, and the stream is closed in finally either way. This
				// includes a malformed URL, a network error, or data BitmapFactory cannot decode,
				// in which case bm is null and bm.getWidth throws.
				BufferedInputStream is = null;
				try {
					URL url = new URL(urlString);
					URLConnection conn = url.openConnection();
					conn.connect();

					// Get BufferedInputStream for the given URL.
					is = new BufferedInputStream(conn.getInputStream());
					
					//get bitmap
					Bitmap bm = BitmapFactory.decodeStream(is);
					
					// create Drawable from bitmap and add to wrapper
					BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(),bm);
					
					
					int w = bm.getWidth();
					if(w  > width) {
						w = width;
					}
					
					// Integer arithmetic keeps the aspect ratio, multiplying before dividing so
					// the result is not truncated to zero early.
					int h = (bm.getHeight()*w)/bm.getWidth(); //按比例缩放高度
					
					bmpDrawable.setBounds(0, 0, w, h);

					return bmpDrawable;
					
				} catch (Exception e) {
					return null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
