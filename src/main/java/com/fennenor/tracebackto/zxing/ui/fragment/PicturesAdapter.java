/*
 * Read-only grid adapter over a list of picture paths: each cell shows one picture, and tapping it
 * opens an ImageDialogView for that path.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadUtil;
import com.fennenor.tracebackto.zxing.data.StruProductionRecord;
import com.fennenor.tracebackto.zxing.ui.ImageDialogView;

import java.util.ArrayList;

/**
 * 日志图片九宫格（只读），点击查看大图
 */
public class PicturesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> pictures;

	// record、activity 只为调用方的签名，本类不使用
	public PicturesAdapter(Context context, ArrayList<String> pictures, StruProductionRecord record, Activity activity) {
		this.context = context;
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still call pictures.get, so they
		// assume a non-null list and a position below its size.
		return (pictures != null) ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A new cell is inflated on each call and convertView is ignored, so recycled views
			// are never reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_img, null);
			ImageView ii_iv_image = (ImageView) convertView.findViewById(R.id.ii_iv_image);
			String picture = pictures.get(position);
			// CheckImg turns a relative path into a full URL for loading, while the tag keeps the
			// raw path that the click handler passes to ImageDialogView.
			ComFunction.setImageViewSquare(ii_iv_image, ReadUtil.CheckImg(picture));
			ii_iv_image.setTag(picture);
			ii_iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						String picture = (String) view.getTag();
						ImageDialogView mImageDialogView = new ImageDialogView(context, picture);
						mImageDialogView.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
