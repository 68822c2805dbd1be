/*
 * Static wrappers around the OCR SDK: obtain an access token from a key pair, open the SDK camera
 * to shoot the front of an ID card, and release the SDK singleton. Each call catches and prints
 * its own exceptions, so failures never reach the caller.
 */
package com.fennenor.tracebackto.zxing.ocr;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.FileUtil;
import com.baidu.ocr.ui.camera.CameraActivity;

/**
 * 百度身份证识别
 */
public class Ocr {
	// 百度OCR的 API Key / Secret Key（未配置）
	private static final String AK = "";
	private static final String SK = "";

	/**
	 * 初始化 AccessToken
	 */
	public static void initAccessTokenWithAkSk(Activity activity) {
		try {
			// Asynchronous: the result arrives later in the listener; success is ignored here and
			// an error is only logged under the tag "Ocr".
			OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
				@Override
				public void onResult(AccessToken result) {
				}

				@Override
				public void onError(OCRError error) {
					Log.w("Ocr", "initAccessTokenWithAkSk: " + error);
				}
			}, activity.getApplicationContext(), AK, SK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍摄身份证正面，请求码 102
	 */
	public static void startActivityCamera(Activity activity) {
		try {
			Intent intent = new Intent(activity, CameraActivity.class);
			// The camera writes its picture to the SDK's save file, so the caller's
			// onActivityResult for request code 102 reads the image from that same path.
			intent.putExtra("outputFilePath", FileUtil.getSaveFile(activity.getApplicationContext()).getAbsolutePath());
			intent.putExtra("contentType", "IDCardFront");
			activity.startActivityForResult(intent, 102);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放OCR资源
	 */
	public static void onDestroy() {
		try {
			OCR.getInstance().release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
