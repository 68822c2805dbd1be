/*
 * Groups the shared helpers for image display, the network check and the GPS prompt.
 * initImageLoader must run before any of the setImageView methods, because each one calls
 * ImageLoader.getInstance().displayImage. The three option sets come from options(), which gives
 * each a single placeholder with memory and disk caching, and they differ only in bitmap config,
 * circle display or placeholder. The square and people views pass animateFirstListener, which
 * fades an image in only the first time its URI is shown. isConnNet and initGPS give their
 * feedback through a toast or a dialog on the given context.
 */
package com.fennenor.tracebackto.zxing.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 公共方法：图片加载、网络检查、GPS检查
 */
public class ComFunction {

	// 方形图片
	public static DisplayImageOptions options_square = options(R.drawable.ic_error)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 圆形图片（头像、logo）
	private static DisplayImageOptions options_circular = options(R.drawable.ic_error)
			.displayer(new CircleBitmapDisplayer())
			.build();

	// 证件照
	private static DisplayImageOptions options_people = options(R.drawable.card_auth_no).build();

	// 占位图片, 内存和磁盘缓存
	private static DisplayImageOptions.Builder options(int placeholder) {
		// One placeholder covers loading, an empty URI and a failure; EXIF orientation is applied
		// to the decoded image.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true);
	}

	// 第一次显示时淡入
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * A static, synchronized list shared by every use of the listener; entries are added per
		 * new URI and nothing here removes them.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI already in the list is shown without the fade, even in another view.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 初始化图片加载
	 */
	public static void initImageLoader(Context context) {
		try {
			// Loader threads run at NORM_PRIORITY-2; only one size per URI is kept in memory; the
			// disk cache is 50 MiB with MD5 file names; LIFO loads the newest requests first.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setImageViewSquare(ImageView imageView, String url) {
		try {
			ImageLoader.getInstance().displayImage(url, imageView, options_square, animateFirstListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setImageViewCircular(ImageView imageView, String url) {
		try {
			// No listener is passed, so circular images never fade in.
			ImageLoader.getInstance().displayImage(url, imageView, options_circular);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setImageViewSquarePeople(ImageView imageView, String url) {
		try {
			ImageLoader.getInstance().displayImage(url, imageView, options_people, animateFirstListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断网络是否连接，没有连接时提示
	 */
	public static boolean isConnNet(Context context) {
		// Stays false when the service lookup throws as well, so the toast is shown on any
		// failure.
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!result) {
			Toast.makeText(context, "网络未连接,请检查网络设置!", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * GPS没有打开时，提示打开
	 */
	public static void initGPS(final Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider is checked; "设置" opens the location settings screen and "取消"
			// just closes the dialog.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(null);
				dialog.setMessage("GPS未打开,是否打开GPS定位?");
				dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
