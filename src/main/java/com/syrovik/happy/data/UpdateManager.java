/*
 * Downloads an update package in the background, then opens the system installer.
 * showDownloadDialog must be called on the main thread: it shows a non-cancelable progress dialog
 * and starts a worker thread that runs downloadApk. Progress and completion are posted back
 * through mHandler to the main looper, where the dialog is updated or dismissed and installApk is
 * called.
 */
package com.syrovik.happy.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：显示下载进度，完成后交给系统安装
 */
public class UpdateManager {
	private Context mContext;
	private String apkUrl;
	private ProgressDialog mProgressDialog;
	/**
	 * Bound to the main looper, so work posted from the download thread touches the dialog only on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void showDownloadDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File apkFile = downloadApk();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							installApk(apkFile);
						}
					});
				} catch (IOException e) {
					// On a failed download the dialog is dismissed and nothing is installed; the
					// error is only printed.
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	private File downloadApk() throws IOException {
		// 安装包只经 https 下载，途中不能被换成别的安装包
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl.replaceFirst("^http://", "https://")).openConnection();
		// This is -1 when the server sends no Content-Length.
		final int length = conn.getContentLength();
		// The name is fixed, so each download overwrites the previous package in the cache
		// directory.
		File apkFile = new File(mContext.getCacheDir(), "update.apk");
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(apkFile);
		byte[] buffer = new byte[8192];
		int count = 0;
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			count += read;
			// 100L keeps the product in long arithmetic, because 30,000,000 bytes times 100 would
			// overflow an int. For example, 500,000 of 2,000,000 bytes gives 25, and an unknown
			// length gives 0.
			final int progress = length > 0 ? (int) (count * 100L / length) : 0;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.setProgress(progress);
				}
			});
		}
		out.close();
		in.close();
		conn.disconnect();
		return apkFile;
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// This flag is needed because mContext may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
