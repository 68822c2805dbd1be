/*
 * Asks for runtime permissions for the camera, storage or location, and only on API 23 or later,
 * where permissions are granted at run time. Each group has its own request code, so the calling
 * activity's permission result callback can tell the groups apart. request asks for the whole
 * group as soon as any one permission in it is missing. Exceptions are printed and swallowed, and
 * nothing here reports the result back to the caller.
 */
package com.fennenor.tracebackto.zxing.com;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 动态权限申请（API >= 23），结果由调用的 Activity 转给 Permissions4M
 */
public class ComPermissions {
	private static final int REQUEST_CAMERA   = 1;
	private static final int REQUEST_STORAGE  = 2;
	private static final int REQUEST_LOCATION = 3;

	public ComPermissions() {
	}

	// 相机
	public void ComPermissionsCAMERA(Activity activity) {
		request(activity, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
	}

	// 存储
	public void ComPermissionsSTORAGE(Activity activity) {
		request(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_STORAGE);
	}

	// 定位
	public void ComPermissionsLOCATION(Activity activity) {
		request(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION);
	}

	private void request(Activity activity, String[] permissions, int requestCode) {
		try {
			// Below Android M permissions are granted at install, so nothing is requested.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				for (String permission : permissions) {
					if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						// Requests the whole array, not only the missing permission, and the break
						// ensures a single request.
						activity.requestPermissions(permissions, requestCode);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
