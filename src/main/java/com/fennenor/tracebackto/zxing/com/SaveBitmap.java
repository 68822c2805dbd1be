/*
 * Starts camera, gallery and crop intents and shrinks the resulting image files. The intents use
 * request codes 102, 103 and 104, so the caller's onActivityResult must tell them apart. The files
 * go to the external cache directory, or to the internal cache when there is none. startZoom
 * stores its output path in the static ZoomPath, so getImageZoomPath is meaningful only after a
 * startZoom call. CropFileFromPath halves the image size until both sides fit within 1280 px, then
 * writes a JPEG at quality 80 next to the source.
 */
package com.fennenor.tracebackto.zxing.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照、相册、裁剪、压缩
 * 请求码：102 拍照，103 相册，104 裁剪
 */
public class SaveBitmap {
	private static final int MAX_SIZE = 1280;	// 压缩后最长边
	private static String ZoomPath = "";		// 裁剪后的图片

	private static File getDir(Context context) {
		// Null when external storage is not available, in which case the internal cache is used.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir;
	}

	/**
	 * 拍照保存的图片
	 */
	public static Uri getImageCaptureUri(Context context) {
		// A fixed name, so each capture overwrites the previous one.
		return Uri.fromFile(new File(getDir(context), "capture.jpg"));
	}

	/**
	 * 裁剪保存的图片
	 */
	public static String getImageZoomPath() {
		return ZoomPath;
	}

	/**
	 * 拍照
	 */
	public static void startCapture(Activity activity) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageCaptureUri(activity));
			activity.startActivityForResult(intent, 102);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相册
	 */
	public static void startPick(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, 103);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 裁剪，任意比例
	 */
	public static void startZoom(Activity activity, Uri uri) {
		startZoom(activity, uri, 0, 0);
	}

	/**
	 * 裁剪，aspectX,aspectY 为 0 时任意比例
	 */
	public static void startZoom(Activity activity, Uri uri, int aspectX, int aspectY) {
		try {
			// Kept in a static field so the path is still known when the crop result comes back.
			ZoomPath = new File(getDir(activity), "zoom.jpg").getAbsolutePath();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("crop", "true");
			// The aspect extras are sent only when both values are positive; otherwise the crop is
			// free-form.
			if (aspectX > 0 && aspectY > 0) {
				intent.putExtra("aspectX", aspectX);
				intent.putExtra("aspectY", aspectY);
			}
			intent.putExtra("scale", true);
			// The crop result is written to the EXTRA_OUTPUT file instead of being returned inside
			// the intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ZoomPath)));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			activity.startActivityForResult(intent, 104);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 压缩图片，失败时返回原文件
	 */
	public static File CropFileFromPath(String path) {
		File file = new File(path);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the dimensions without allocating any pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// The sample doubles until both sides fit; e.g. 4000x3000 gives 2000 at 2, then
			// 1000x750 at 4, so the sample is 4.
			while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// An undecodable file returns the original file untouched.
			if (bitmap == null) {
				return file;
			}
			// The output is named "crop_" plus the source name, in the same folder, and is
			// re-encoded as JPEG whatever the source format was.
			File fileNew = new File(file.getParentFile(), "crop_" + file.getName());
			FileOutputStream out = new FileOutputStream(fileNew);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			bitmap.recycle();
			return fileNew;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
}
