/*
 * Listens for DownloadManager completion broadcasts and installs the update only when the finished
 * download's id matches UpdateManager.downloadId. Broadcasts with any other action or id are
 * logged and ignored.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fennenor.tracebackto.zxing.updata.UpdateManager;

/**
 * 广播接收器
 */
public class LocalBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A broadcast with a null action would throw on equals; the catch keeps the receiver from
		// crashing.
		try {
			Log.i("BroadcastReceiver", "后台 广播接收器 onReceive:"
					+ intent.getAction());
			// 下载完成 之后 会发来广播 DownloadManager.ACTION_DOWNLOAD_COMPLETE
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				Log.i("BroadcastReceiver", "后台 广播接收器 DownloadManager.ACTION_DOWNLOAD_COMPLETE");
				// 获取下载完成的 downloadId
				long completeDownloadId = intent
						.getLongExtra(
								DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// The id defaults to -1 when the extra is absent, so such a broadcast only matches
				// if downloadId is also -1.
				if (completeDownloadId == UpdateManager.downloadId) {
					// 开始安装
					UpdateManager.installApk(context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
