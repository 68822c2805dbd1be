/*
 * Lets the user pick a location on a map and hands it back to the calling activity. onCreate asks
 * for location permission and reads a StruTraceinfo from the "StruTraceinfo" extra, or starts an
 * empty one. initTitle then wires the title bar and the MapLayout, and seeds the map from the
 * stored coordinates. The right title button copies latitude, longitude and address from the
 * MapLayout into the StruTraceinfo and returns it with RESULT_OK. The left button finishes without
 * setting a result, so the caller sees RESULT_CANCELED. The lifecycle callbacks are passed on to
 * the MapLayout.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComPermissions;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.joker.api.Permissions4M;

public class ActivityMap extends Activity {

	public static final int FLG_MAP = 911;
	private Activity mActivity;
	private StruTraceinfo mStruTraceinfo = null;
	private EditText ttbm_tv_address;
	private MapLayout am_maplayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mActivity=ActivityMap.this;
		permission();
		try {
			mStruTraceinfo = (StruTraceinfo) getIntent().getSerializableExtra(
					"StruTraceinfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or wrongly typed extra leaves the field null, and an empty StruTraceinfo keeps
		// the getter calls in initTitle from hitting null.
		if (mStruTraceinfo == null) {
			mStruTraceinfo = new StruTraceinfo();
		}

		initTitle();
	}

	/**
	 * The forwarding calls below use am_maplayout, which is assigned only inside initTitle during
	 * onCreate.
	 */
	@Override
	protected void onPause() {
		am_maplayout.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		am_maplayout.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		am_maplayout.onDestroy();
		super.onDestroy();
	}

	private void initTitle() {
		try {
			View titleview = findViewById(R.id.title);
			// 地址
			ttbm_tv_address = (EditText) titleview
					.findViewById(R.id.ttbm_tv_address);
			setEditText(ttbm_tv_address, mStruTraceinfo.getAddress());
			Button buttton_left = (Button) titleview
					.findViewById(R.id.ttbm_bt_left);
			Button buttton_right = (Button) titleview
					.findViewById(R.id.ttbm_bt_right);

			buttton_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			buttton_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The "" + prefix turns each CharSequence from the MapLayout views into a
						// String; if any step here throws, no result is set and the activity stays
						// open.
						mStruTraceinfo.setLatitude(""
								+ am_maplayout.textview_latitude.getText());
						mStruTraceinfo.setLongitude(""
								+ am_maplayout.textview_longitude.getText());
						mStruTraceinfo
								.setAddress(""
										+ am_maplayout.textview_address
												.getText());
						// 数据是使用Intent返回
						Intent intent = new Intent();

						// 把返回数据存入Intent
						intent.putExtra("StruTraceinfo", mStruTraceinfo);

						// 设置返回数据
						mActivity.setResult(RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			am_maplayout = (MapLayout) findViewById(R.id.am_maplayout);
			am_maplayout.setTextview_address(ttbm_tv_address);

			// Double.valueOf throws if a stored coordinate is null, empty or not a number; the
			// outer catch then skips initLocation.
			if (mStruTraceinfo != null) {
				am_maplayout.initLocation(
						Double.valueOf(mStruTraceinfo.getLatitude()),
						Double.valueOf(mStruTraceinfo.getLongitude()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long text gets a smaller size: a 20-character address is shown at 12, one of 18 or fewer at
	 * 14. A null string throws at length() and the catch leaves the field as it was.
	 */
	private void setEditText(EditText mEditText, String mString) {
		try {
			if (mString.length() > 0) {
				mEditText.setText(mString);
				if (mString.length() > 18) {
					mEditText.setTextSize(12);
				} else {
					mEditText.setTextSize(14);
				}
			} else {
				mEditText.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		try {
			// Permissions4M gets the grant results before the framework method runs.
			Permissions4M.onRequestPermissionsResult(mActivity, requestCode,
					grantResults);
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A failure here is only printed, so onCreate goes on to build the map anyway.
	 */
	private void permission() {
		try {
			new ComPermissions().ComPermissionsLOCATION(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
