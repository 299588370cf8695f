/*
 * Checks a remote endpoint for a newer build of the app chosen by appKey, asks the user to
 * confirm, downloads the package on a worker thread and opens the system installer. checkUpdate
 * posts to UPDATE_CHECKURL, picks the entry under app_list keyed by appTypes.get(appKey), compares
 * its version_code with the caller's code and reports through CheckVersionListener. doUpdate then
 * posts to updateHandler, which calls appUpdateCallback on the thread that built this object to
 * show UpdateConfirmDialog. Confirming prepares a progress notification and starts
 * downloadPackage, whose thread reports progress, completion, error or cancel back through the
 * same handler. hasNewVersion, mDownloadUrl, appName and force_update are filled by the check
 * response and read afterwards, so a check must finish before doUpdate or a download.
 */
package com.elvivia.lido.help;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateManager {
	/*更新相关*/
	private static final String TAG = "UpdateManager";
	/**
	 * Posts the progress notification under id 0; the same id is cancelled when the download ends.
	 */
	private NotificationManager mNfManager;
	private Notification mNotification;
	private RemoteViews mRemoteViews;
	/**
	 * The app's external files directory plus a separator; both the temp file and the final
	 * package live here.
	 */
	private String savefolder = null;
	private Context mContext;
	private String mDownloadUrl;
	/**
	 * Set only by cancelDownload and read by the download loop between reads.
	 */
	private boolean canceled;// 是否取消下载
	/**
	 * Set by the worker once the byte count matches the content length; it ends the read loop.
	 */
	private boolean downloadComplete;
	private boolean mShowToast;// 当没有最新版本时,是否显示toast提示
	private boolean hasNewVersion;
	/**
	 * True when the response's force_update is 1; passed to UpdateConfirmDialog, which then hides
	 * its cancel button.
	 */
	private boolean force_update;
	/**
	 * Display name followed directly by the new version name, built in checkUpdate and used as the
	 * notification title.
	 */
	private String appName;
	// 下载包安装路径
	private static final String FILE_NAME = "bundleapp.apk";
	/**
	 * Bytes go to this temp name first and are renamed to FILE_NAME only when the full length
	 * arrived, so the installer path never holds a partial file.
	 */
	private static final String TEMP_FILE_NAME = "bundleapp.temp";

	/**
	 * Message codes for updateHandler. doUpdate sends the literal 1 and the worker the literal 2,
	 * so these two values must stay 1 and 2 unless those literals change too.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;

	/**
	 * 判读最新版本的接口地址
	 *
	 */
	public static final String UPDATE_CHECKURL = "https://203.0.113.10/community/rest/community/getBundleAppInfo";
	private CheckVersionListener checkVersionListener;
	private String newVersionName;
	private String updateInfo;
	/**
	 * appTypes maps appKey to the key inside app_list; appNames maps appKey to the display name
	 * put before the version.
	 */
	private Map<String,String> appTypes;
	private Map<String,String> appNames;
	private String appKey;

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWNLOADING:// 没有下载完成
				appUpdateCallback.downloadProgressChanged(msg.arg1);
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				// 在这里可以弹出安装提示框，提示安装
				appUpdateCallback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_ERROR:
				// msg.obj must be non-null here; every error message sent in this file carries a
				// string.
				appUpdateCallback.downloadCompleted(false, msg.obj.toString());
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				appUpdateCallback.downloadCanceled();
				break;
			case UPDATE_CHECKCOMPLETED:
				// hasNewVersion is read when the message is handled, not when it was sent.
				appUpdateCallback.checkUpdateCompleted(hasNewVersion,
						msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	private UpdateCallback appUpdateCallback = new UpdateCallback() {
		@Override
		public void downloadProgressChanged(int progress) {
			refreshNotification(progress);
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (sucess) {
				LogUtil.i(TAG, "download complete and set pending intent.");
				// Removes the progress notification posted by refreshNotification under the same
				// id 0.
				mNfManager.cancel(0);
				mContext.startActivity(getInstallIntent());
			} else {
				ToastUtil.show(mContext, "下载失败");
				mNfManager.cancel(0);

			}
		}

		@Override
		public void downloadCanceled() {
			LogUtil.i(TAG, "用户取消下载");
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, String updateInfo) {
			if (hasUpdate) {
				// onCancel reports noNewVersion to the listener from the last checkUpdate;
				// onConfirm builds the notification before the download starts so progress updates
				// have views to fill.
				UpdateConfirmDialog dialog = new UpdateConfirmDialog(mContext, new UpdateConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							showDownloadNotification();
							downloadPackage();
						}

						@Override
						public void onCancel() {
							if (checkVersionListener != null) {
								checkVersionListener.noNewVersion();
							}
						}

					}, force_update);
				// show() comes first because the dialog finds its TextViews in onCreate, which
				// runs on the first show; setting text before that would use null views.
				dialog.show();
			 	dialog.setTitle("提示");
			 	dialog.setContentText(updateInfo);
			} else {
				// The "already latest" toast appears only if the constructor got toast true.
				if (mShowToast)
					ToastUtil.show(mContext, "当前已是最新版本！");
			}
		}
	};

	/**
	 *
	 * 构造函数
	 *
	 * @param context
	 * @param toast:当没有最新版本时,是否显示toast提示
	 */
	public UpdateManager(Context context,String appKey, boolean toast) {
		this.mContext = context;
		this.appKey = appKey;
		this.canceled = false;
		this.mShowToast = toast;
		mNfManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both package files are resolved against this folder in downloadPackage and
		// getInstallIntent.
		savefolder = context.getExternalFilesDir(null) + File.separator;
		appTypes = new HashMap<>();
		// The community key comes from a string resource; the other two keys are fixed.
		appTypes.put("community",mContext.getString(R.string.app_update_key));
		appTypes.put("smart_home","2");
		appTypes.put("food_user","3");
		appNames = new HashMap<>();
		appNames.put("community",context.getString(R.string.app_name));
		appNames.put("smart_home","智能家居");
		appNames.put("food_user","点餐用户端");
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * versionCode is the installed build's code; with doUpdate true the confirm dialog is queued
	 * right after listener.hasNewVersion.
	 */
	public void checkUpdate(final CheckVersionListener listener, final int versionCode,
			final  boolean doUpdate) {
		// Cleared first so a true left by an earlier check cannot make doUpdate show a dialog
		// while this request is pending.
		hasNewVersion = false;
		this.checkVersionListener = listener;
		HttpUtil.post(UPDATE_CHECKURL, null, new BusinessResponseHandler(mContext, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				JSONObject app_list = response.optJSONObject("app_list");
				// A response without app_list ends the check without telling the listener.
				if (app_list == null) {
					LogUtil.i(TAG, "app_list is null");
					return;
				}
				JSONObject jsonObject = app_list.optJSONObject(appTypes.get(appKey));
				// No entry for this app counts as no new version.
				if (jsonObject == null) {
					LogUtil.i(TAG, "jsonObject is null");
					if (listener != null) {
						listener.noNewVersion();
					}
					return;
				}
				newVersionName = jsonObject.optString("version_name");
				mDownloadUrl = jsonObject.optString("app_url");
				int versionCode_new = jsonObject.optInt("version_code");
				// Installed 12 and server 13 gives true; equal codes give false; a missing
				// version_code reads as 0.
				hasNewVersion = versionCode_new > versionCode;
				if (listener != null) {
					if (hasNewVersion) {
						LogUtil.i(TAG, "有新版本");
						// String.valueOf turns a missing name into "null"; name "A" and version
						// "2.1" give "A2.1" with no space.
						appName = new StringBuilder(String.valueOf(appNames.get(appKey))).append(newVersionName).toString();
						StringBuffer sb = new StringBuffer();
						sb.append("下载安装" + appName + "？");
						String content = jsonObject.optString("content");
						if (StringUtil.isNotEmpty(content)) {
							sb.append("\n").append("更新内容：").append("\n")
									.append(content);
						}
						// Only the value 1 forces the update; a missing field reads as 0.
						force_update = jsonObject.optInt("force_update") == 1;
						listener.hasNewVersion(sb.toString());
						if (doUpdate)
							doUpdate(sb.toString());
					} else {
						listener.noNewVersion();
					}
				}
			}
		});

	}

	/**
	 * 有新版本时弹出更新确认框
	 */
	public void doUpdate(String updateInfo) {

		if (hasNewVersion) {
			// What 1 is UPDATE_CHECKCOMPLETED; obj is the prompt text the dialog shows.
			Message msg = updateHandler.obtainMessage(1, updateInfo);
			msg.sendToTarget();
		}
	}

	/**
	 * 下载包
	 */
	private void downloadPackage() {

		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(mDownloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Only the read timeout is set, 10 s per read; the connect timeout keeps its
					// default.
					conn.setReadTimeout(1000 * 10);// 10秒收不到到数据就报超时异常
					conn.setDoInput(true);
					conn.connect();
					// -1 when the server sends no length; completion below needs count to equal
					// this value.
					final int length = conn.getContentLength();// 获得数据长度

					LogUtil.i(TAG, "file size is " + length);

					is = conn.getInputStream();// 获得数据的连接流对象
					File file = new File(savefolder, FILE_NAME);// 保存文件
					File file_temp = new File(savefolder, TEMP_FILE_NAME);// 保存文件
					
					// Old files are removed so neither a previous package nor a partial temp file
					// remains.
					if (file.exists()) {
						file.delete();
					}
					if (file_temp.exists()) {
						file_temp.delete();
					}
					fos = new FileOutputStream(file_temp);
					int count = 0;
					int tmp_count = 0;
					byte[] buf = new byte[512];
					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream and never 0 for a non-empty buffer, so
						// this branch is the end of the body.
						if (numread <= 0) {
							// For length 1048576 the download succeeds only when exactly 1048576
							// bytes were read.
							if (count == length) {
								// The completion message is delayed 1000 ms and the rename runs
								// right after sending it.
								updateHandler.sendEmptyMessageDelayed(UPDATE_DOWNLOAD_COMPLETED,1000);
								LogUtil.i(TAG, "numread " + numread + " success");
								file_temp.renameTo(file);
								downloadComplete = true;
								LogUtil.i(TAG, "download complete");
							} else {
								LogUtil.i(TAG,"download error, downloaded size is " + count);
								updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, "下载失败"));
							}
							break;// 下载完成
						}
						count += numread;
						fos.write(buf, 0, numread);
						// 262144 of 1048576 bytes gives 0.25 × 100 = 25.
						int progress = (int) (((float) count / length) * 100);
						// 每读取512次更新一次进度
						if (tmp_count >= 512) {
							// What 2 is UPDATE_DOWNLOADING; arg1 carries the percent.
							Message msg = updateHandler.obtainMessage(2);
							msg.arg1 = progress;
							msg.sendToTarget();
							tmp_count = 0;
							LogUtil.i(TAG, "发一次更新通知");
						}
						tmp_count++;
					} while (!canceled && !downloadComplete);// 点击取消就停止下载.
					if(canceled){
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, "下载失败"));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, "下载失败"));
				} finally {
					// Each stream is closed on its own so a failure closing one still closes the
					// other.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							LogUtil.w(TAG, e.getMessage(), e);
						}
					}
					if (is != null){
						try {
							is.close();
						} catch (IOException e) {
							LogUtil.w(TAG, e.getMessage(), e);
						}
					}
				}
			}

		}.start();
	}

	// 取消下载
	public void cancelDownload() {
		// Only sets the flag; the worker stops at its next loop check and then sends
		// UPDATE_DOWNLOAD_CANCELED.
		canceled = true;
	}
	
	/**
	 * 创建下载进度通知
	 */
	private void showDownloadNotification() {
		// Built here but first posted only by refreshNotification on the first progress message.
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.when = System.currentTimeMillis();
		PendingIntent tempPendingIntent = PendingIntent.getActivity(mContext,
				0, new Intent(), 0);
		mNotification.contentIntent = tempPendingIntent;
		mRemoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_update);
		// Uses appName from the last check that found a new version.
		mRemoteViews.setTextViewText(R.id.notification_title,
				appName);
	}

	/**
	 * 安装应用
	 */
	private Intent getInstallIntent() {
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because mContext may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(savefolder, FILE_NAME)),
				"application/vnd.android.package-archive");
		return intent;
	}

	/**
	 *
	 * 刷新下载通知
	 *
	 * @param progress
	 */
	private void refreshNotification(int progress) {
		// Progress bar max is 100 to match the percent from the worker.
		mRemoteViews.setProgressBar(R.id.notification_progress, 100,
				progress, false);
		mNotification.contentView = mRemoteViews;
		// 100 replaces the percent text with the install prompt.
		if (progress < 100) {
			mRemoteViews.setTextViewText(R.id.notification_percent, new StringBuilder(String.valueOf(progress)).append("%").toString());
		} else {
			mRemoteViews.setTextViewText(R.id.notification_percent, "点击安装");
		}
		mNfManager.notify(0, mNotification);
	}

	// 自定义回调接口
	public interface UpdateCallback {
		public void downloadProgressChanged(int progress);

		public void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		public void downloadCanceled();

		public void checkUpdateCompleted(Boolean hasUpdate, String updateInfo);
	}

	public interface CheckVersionListener {
		/**
		 * Receives the full prompt: "download and install" line plus the update content if
		 * present.
		 */
		public void hasNewVersion(String versionInfo);
		public void noNewVersion();
	}


	/**
	 * Progress dialog that cannot be cancelled, two thirds of screen width; 1080 px gives 720 px.
	 */
	public static class UpdateDialog extends Dialog{
		private ProgressBar notification_progress;
		private TextView notification_title;
		private String text;
		private TextView notification_percent;

		public UpdateDialog(Context context, String text) {
			super(context);
			this.text = text;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_update);
			Window dialogWindow = getWindow();
			dialogWindow.setBackgroundDrawableResource(R.color.transparent);
			int width = App.getInstance().appData.getWidth();
			int w = width * 2/ 3;
			dialogWindow.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			notification_title = (TextView) findViewById(R.id.notification_title);
			notification_percent = (TextView) findViewById(R.id.notification_percent);
			notification_progress = (ProgressBar) findViewById(R.id.notification_progress);
			notification_title.setText(text);
		}

		/**
		 * Must be called after the dialog is shown, since the views are found in onCreate; 100 or
		 * more dismisses it.
		 */
		public void refreshProgress(int percent) {
			if (percent < 100) {
				notification_progress.setProgress(percent);
				notification_percent.setText(new StringBuilder(String.valueOf(percent)).append("%"));
			} else {
				dismiss();
			}

		}
	}

	/**
	 * Confirm dialog 80% of screen width (1080 px gives 864 px); with flag true its cancel button
	 * is hidden so only confirm remains.
	 */
	public static class UpdateConfirmDialog extends Dialog implements View.OnClickListener {

		private TextView dialog_confirm_title;
		private TextView dialog_confirm_text;
		private OnConfirmListener mListener;
		private boolean flag;

		public UpdateConfirmDialog(Context context, OnConfirmListener listener, boolean flag) {
			super(context);
			this.mListener = listener;
			this.flag = flag;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_update_confirm);
			Window dialogWindow = getWindow();
			dialogWindow.setBackgroundDrawableResource(R.color.transparent);
			int width = App.getInstance().appData.getWidth();
			int w = (int) (width * 0.8);
			dialogWindow.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			setCanceledOnTouchOutside(false);
			dialog_confirm_title = (TextView) findViewById(R.id.dialog_confirm_title);
			dialog_confirm_text = (TextView) findViewById(R.id.dialog_confirm_text);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.btn_ok).setOnClickListener(this);
			if (flag) {
				findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			}
		}

		@Override
		public void setTitle(CharSequence title) {
			dialog_confirm_title.setText(title);
		}

		public void setContentText(CharSequence title) {
			dialog_confirm_text.setText(title);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Cancel dismisses before notifying; OK notifies before dismissing.
			if (id == R.id.btn_cancel) {
				dismiss();
				if (mListener != null) {
					mListener.onCancel();
				}
			} else if (id == R.id.btn_ok) {
				if (mListener != null) {
					mListener.onConfirm();
				}
				dismiss();
			}
		}

		public interface OnConfirmListener {
			void onConfirm();
			void onCancel();
		}
	}

}
