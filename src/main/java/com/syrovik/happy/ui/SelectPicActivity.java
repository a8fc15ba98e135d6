/*
 * Lets the user take a photo or pick one from the gallery and turns the result into a file path.
 * onClick starts the camera or the picker for a result. onActivityResult turns a camera thumbnail
 * into a JPEG through saveBitmap, or a picked Uri into a path through getPath, then posts the path
 * on EventBus and closes. A failure leaves a toast and keeps the screen open.
 */
package com.syrovik.happy.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.syrovik.happy.R;
import com.syrovik.happy.interfaces.SelectPhotoEvent;
import com.syrovik.happy.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

/**
 * 选择图片：拍照或从相册选择。选好后发出 SelectPhotoEvent，其 Intent 带图片文件路径 "photo_path"，然后关闭
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
	/**
	 * These request codes let onActivityResult tell a camera result from a picker result.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
				break;
			case R.id.btn_pick_photo:
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
				break;
			case R.id.btn_cancel:
				finish();
				break;
			}
		} catch (ActivityNotFoundException e) {
			// This is raised when no installed app handles the camera or picker intent; the screen
			// stays open so the user can choose again.
			ToastUtil.showToast(this, "没有可用的应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result returns silently, with no toast, and the screen stays open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			// 没有指定输出文件时，相机把照片放在 "data" 里返回
			Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			if (bitmap != null) {
				path = saveBitmap(bitmap);
			}
		} else if (requestCode == PICK_PHOTO && data.getData() != null) {
			path = getPath(data.getData());
		}
		// Reached when the thumbnail was missing, saving failed or the Uri could not be resolved.
		if (path == null) {
			ToastUtil.showToast(this, "获取图片失败");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("photo_path", path);
		// The event is posted before finish, so subscribers receive the path while this screen is
		// still alive; only subscribers registered at that moment get it.
		EventBus.getDefault().post(new SelectPhotoEvent(intent));
		finish();
	}

	private String saveBitmap(Bitmap bitmap) {
		// The timestamped name keeps earlier photos from being overwritten; the files stay in the
		// cache directory.
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality is 90 on the JPEG 0 to 100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Any write failure yields null, which onActivityResult reports as a failed picture.
			return null;
		}
	}

	/**
	 * 相册返回的 Uri 转成可读的文件路径；查不到路径时把图片复制到缓存目录
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the media store for the DATA column. Providers without it throw or return no
			// row, and both cases fall through to copying.
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The queried path is used only if that file can actually be read; otherwise the content
		// is copied.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				// A provider that gives no stream makes the whole lookup fail.
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			// A copy that fails partway returns null, so the caller shows its failure toast.
			return null;
		}
	}
}
