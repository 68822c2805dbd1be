/*
 * Shows the vegetable price list by placing FragmentPrice into R.id.fragment on first creation.
 */
package com.fennenor.tracebackto.zxing.ui.hq;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.fennenor.tracebackto.zxing.R;

/**
 * 蔬菜行情，FragmentPrice 从本页的 Intent 读取 "Address"
 */
public class ActivityPrice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window feature requests made after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		setContentView(R.layout.activity_price);
		try {
			// 标题栏在 fragment_price 里
			if (savedInstanceState == null) {
				// Skipped when state is restored, since the framework brings back the existing
				// fragment.
				getFragmentManager().beginTransaction().replace(R.id.fragment, FragmentPrice.newInstance()).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
