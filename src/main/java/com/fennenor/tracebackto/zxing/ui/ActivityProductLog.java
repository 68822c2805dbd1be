/*
 * Shows the production log of one trace record in a single fragment. onCreate reads the record
 * from the intent extra "StruTraceinfo" and sets the title "产品日志" with a back button and a hidden
 * right button. It then places a ProductFragmentLogNew holding the record in R.id.fragment. When
 * an editing page returns request 1000 with result 1001, the returned record replaces the held one
 * and is passed to the fragment.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ui.fragment.ProductFragmentLogNew;

/**
 * 生产日志查看
 */
public class ActivityProductLog extends FragmentActivity {
	private Context mContext; // 当前窗体
	private Activity mActivity; // 当前窗体
	public StruTraceinfo mStruTraceinfo = null;

	/**
	 * Kept so onActivityResult can push an updated record to the fragment already shown.
	 */
	private ProductFragmentLogNew mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		setContentView(R.layout.activity_product_log);

		try {
			mContext = this;
			mActivity = this;
			// 保持屏幕常亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// 取得Intent资料
			try {
				mStruTraceinfo = (StruTraceinfo) this.getIntent().getSerializableExtra("StruTraceinfo");
			} catch (Exception e) {
				e.printStackTrace();
			}
			initTitle();
			initFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		try {
			mFragment = new ProductFragmentLogNew();
			Bundle b3 = new Bundle();
			b3.putSerializable("StruTraceinfo", mStruTraceinfo);
			mFragment.setArguments(b3);
			// replace removes any fragment already in R.id.fragment before adding this one.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, mFragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化抬头
	 */
	private void initTitle() {
		try {
			View titleview = this.findViewById(R.id.title);
			TextView view = (TextView) titleview.findViewById(R.id.title_text);
			view.setText("产品日志");
			Button title_bt_left = (Button) titleview.findViewById(R.id.title_bt_left);
			title_bt_left.setText("返回");
			title_bt_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			Button title_bt_right = (Button) titleview.findViewById(R.id.title_bt_right);
			title_bt_right.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收编辑日志页返回的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Only request 1000 with the custom result code 1001, rather than RESULT_OK, carries a
			// new record; other results leave the fragment unchanged.
			if (requestCode == 1000
					&& resultCode == 1001) {
				mStruTraceinfo = (StruTraceinfo) data.getSerializableExtra("StruTraceinfo");
				mFragment.setStruTraceinfo(mStruTraceinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
