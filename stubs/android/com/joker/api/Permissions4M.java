// Stand-in for Permissions4M's com.joker.api.Permissions4M: handles the result of a permission request.
package com.joker.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Permissions4M {
    /** Tells the user when a request was denied; a granted request needs nothing. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "权限申请被拒绝（请求 " + requestCode + "），相关功能无法使用",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
