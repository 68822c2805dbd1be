/*
 * Shows one picture enlarged in a dialog that covers 90% of the screen's width and height; tapping
 * the content closes it. All setup happens in the constructor, so the dialog can be shown as soon
 * as it is created.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadUtil;

/** 显示大图片  **/
public class ImageDialogView extends Dialog {
	private Context mContext;

	/**
	 * The path or URL goes through ReadUtil.CheckImg before loading. On a 1080 by 1920 screen the
	 * window is 972 by 1728. Any exception is caught, which can leave an empty dialog.
	 */
	public ImageDialogView(Context context, String picture) {
		super(context, R.style.dialog_style);
		try {
			mContext = context;
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_images_view, null);
			ImageView iuta_iv = (ImageView) view
					.findViewById(R.id.iuta_iv);
			setContentView(view);

			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸

			lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕0.9倍
			lp.height = (int) (d.heightPixels * 0.9); // 高度为屏幕0.9倍

			dialogWindow.setAttributes(lp);
			// 设置正方形图片
			ComFunction.setImageViewSquare(iuta_iv, ReadUtil.CheckImg(picture));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ImageDialogView.this.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

}
