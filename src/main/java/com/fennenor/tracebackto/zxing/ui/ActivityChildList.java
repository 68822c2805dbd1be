/*
 * Hosts either a TemplateFragment or a ProductFragment in R.id.fragment, chosen by the boolean
 * Intent extra isTemplate, which defaults to false.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.ui.fragment.ProductFragment;
import com.fennenor.tracebackto.zxing.ui.fragment.TemplateFragment;

/**
 * 我的产品；启动参数 isTemplate 为 true 时显示产品模板
 */
public class ActivityChildList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		setContentView(R.layout.activity_child_list);
		try {
			// 标题栏在 Fragment 的布局里
			if (savedInstanceState == null) {
				// Reached only on a fresh start; on recreation the framework restores the existing
				// fragment with its state.
				boolean isTemplate = getIntent().getBooleanExtra("isTemplate", false);
				getFragmentManager().beginTransaction().replace(R.id.fragment,
						isTemplate ? new TemplateFragment() : new ProductFragment()).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
