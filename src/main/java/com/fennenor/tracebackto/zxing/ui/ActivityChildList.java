package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.ui.fragment.ProductFragment;

/**
 * 我的产品
 */
public class ActivityChildList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		setContentView(R.layout.activity_child_list);
		try {
			// 标题栏在 ProductFragment 的布局里
			if (savedInstanceState == null) {
				getFragmentManager().beginTransaction().replace(R.id.fragment, new ProductFragment()).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
