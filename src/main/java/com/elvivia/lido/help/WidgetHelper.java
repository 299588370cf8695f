/*
 * Helpers for picking images. They launch the gallery, camera and crop intents; show chosen images
 * as ImageViewDel tiles in a container, four per row, placed before its AddImgBtn, with
 * long-press-then-tap deletion; and pack image bytes into one length-prefixed stream for upload.
 * The strings returned by showChooseImg are the same paths or URIs that readFully and the merge
 * methods later accept.
 */
package com.elvivia.lido.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvivia.lido.R;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.AddImgBtn;
import com.elvivia.lido.widget.ImageViewDel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 选图、拍照、裁剪与图片上传
 */
public class WidgetHelper {

	private static final String TAG = "WidgetHelper";

	/** 相册选图、裁剪、拍照的requestCode */
	private static final int REQUEST_GALLERY = 11;
	private static final int REQUEST_CROP = 12;
	private static final int REQUEST_CAMERA = 13;

	/** 删除已选图片的回调，index为图片在已选图片中的序号 */
	public interface ImgDelListener {
		void deleteImg(int index);
	}

	public static void getImageFromGallery(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		act.startActivityForResult(intent, REQUEST_GALLERY);
	}

	public static void startTakePhoto(Activity act, Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		act.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 按aspectX:aspectY裁剪in，结果写入out */
	public static void cropImageUri(Activity act, Uri in, int aspectX, int aspectY, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		act.startActivityForResult(intent, REQUEST_CROP);
	}

	public static void setLimitLength(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * 在img_root中显示选中的图片，返回其路径(file为文件路径，其余为uri)
	 */
	public static String showChooseImg(Activity act, Uri uri, ViewGroup img_root, ImgDelListener listener) {
		return showChooseImg(act, uri, img_root, listener, true);
	}

	/**
	 * @param consumeLongClick false时长按图片也交给img_root的长按监听(如评价页据此确定图片组)
	 */
	public static String showChooseImg(Activity act, Uri uri, ViewGroup img_root, ImgDelListener listener,
			boolean consumeLongClick) {
		addImageView(act, new ImageViewDel(act, uri.toString()), img_root, listener, consumeLongClick);
		return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
	}

	/** 显示已上传的网络图片，返回其url */
	public static String showChooseImg(Activity act, String url, ViewGroup img_root, ImgDelListener listener) {
		addImageView(act, new ImageViewDel(act, url), img_root, listener, true);
		return url;
	}

	/**
	 * 图片每行4张，加在添加按钮之前；长按显示删除标志，再点击删除
	 */
	private static void addImageView(Activity act, final ImageViewDel imageView, final ViewGroup img_root,
			final ImgDelListener listener, final boolean consumeLongClick) {
		int count = 0;
		// Insert position defaults to the end. It is moved to the first AddImgBtn found, so new
		// images always go in front of the add button. Only existing ImageViewDel children are
		// counted for the grid position.
		int position = img_root.getChildCount();
		for (int i = 0; i < img_root.getChildCount(); i++) {
			View child = img_root.getChildAt(i);
			if (child instanceof ImageViewDel) {
				count++;
			} else if (child instanceof AddImgBtn && position == img_root.getChildCount()) {
				position = i;
			}
		}
		int gap = act.getResources().getDimensionPixelSize(R.dimen.imgs_gap);
		// Tile width fits four tiles, three gaps and 10dp of padding on each side. For example, a
		// 1080px screen with a 10px gap and 10dp equal to 30px gives (1080 − 30 − 60) / 4 = 247px,
		// after integer division.
		int w = (ViewHelper.getScreenWidth(act) - gap * 3 - AppUtil.dip2px(act, 10) * 2) / 4;
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(w, w);
		// No left margin for the first tile of each row, and no top margin for the first row.
		// count is the number of images already present, so the fifth image (count 4) starts row
		// two with only a top margin.
		if (count % 4 != 0) {
			params.leftMargin = gap;
		}
		if (count >= 4) {
			params.topMargin = gap;
		}
		img_root.addView(imageView, position, params);

		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press on any image puts every image in the container into delete mode,
				// not just the pressed one.
				for (int i = 0; i < img_root.getChildCount(); i++) {
					View child = img_root.getChildAt(i);
					if (child instanceof ImageViewDel) {
						((ImageViewDel) child).setCanDel(true);
					}
				}
				if (!consumeLongClick) {
					// Lets the container's own long-click listener run as well. This is how the
					// caller can learn which image group was pressed.
					img_root.performLongClick();
				}
				// Always returns true, so the press is not also handled as a normal click.
				return true;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!imageView.getCanDel()) {
					return;
				}
				// index counts only the ImageViewDel tiles before this one. It is the tile's
				// position among the images, skipping other children such as the add button, and
				// it is computed before the tile is removed.
				int index = 0;
				for (int i = 0; i < img_root.getChildCount(); i++) {
					View child = img_root.getChildAt(i);
					if (child == imageView) {
						break;
					}
					if (child instanceof ImageViewDel) {
						index++;
					}
				}
				img_root.removeView(imageView);
				// Called after removal, so the caller should drop the entry at index from its own
				// list, which is kept in the same order.
				listener.deleteImg(index);
			}
		});
	}

	/**
	 * 合并图片：张数(int)，再每张的长度(int)与内容
	 */
	public static InputStream mergeStream(Context context, List<String> paths) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			writeImages(context, out, paths);
		} catch (IOException e) {
			LogUtil.w(TAG, e.getMessage(), e);
			return null;
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 合并多组图片：组数(int)，再每组按mergeStream的格式
	 */
	public static InputStream mergeAllStream(Context context, List<List<String>> pathLists) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(baos);
		try {
			out.writeInt(pathLists.size());
			for (List<String> paths : pathLists) {
				writeImages(context, out, paths);
			}
		} catch (IOException e) {
			LogUtil.w(TAG, e.getMessage(), e);
			return null;
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private static void writeImages(Context context, DataOutputStream out, List<String> paths) throws IOException {
		out.writeInt(paths.size());
		for (String path : paths) {
			byte[] buffer = readFully(context, path);
			out.writeInt(buffer.length);
			out.write(buffer);
		}
	}

	/**
	 * 读取图片内容，path为文件路径或content/file uri
	 */
	public static byte[] readFully(Context context, String path) throws IOException {
		InputStream in;
		// URIs go through the ContentResolver, so both content and file URIs work. Anything else
		// is treated as a file system path.
		if (path.startsWith("content:") || path.startsWith("file:")) {
			in = context.getContentResolver().openInputStream(Uri.parse(path));
		} else {
			in = new FileInputStream(path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closed in finally so the stream is released even when a read fails. The IOException
			// still reaches the caller.
			in.close();
		}
		return out.toByteArray();
	}
}
