/*
 * Shows weather for a city taken from an address passed in by the caller, and lets the user switch
 * to another city from the title bar. onCreate reads the "Address" extra and trims it to a city or
 * province name. initView then loads the saved config, asks the weather layout to fetch data for
 * ReadConfig.getCity(Address), and shows that city in the right title control. Picking a new city
 * there refreshes the layout and saves the choice to config.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.lbc.address.utils.Cga_CallBackListen;
import com.gk.lbc.address.view.Cga_TextView;
import com.gk.lbc.weather.view.Cgw_WeatherLayout;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.data.ReadConfig;

/**
 * 
 * 描    述：显示天气。点此页面是传输的当前地址，可以点更新切换城市，并更改当前地址信息。
 *
 */
public class ActivityWeather extends Activity {
	private Cgw_WeatherLayout layout;
	private Cga_TextView title_right;
	private String Address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_wasp_weather);

		try {
			Address = (String) getIntent().getSerializableExtra("Address");
			// Keeps the text before 市, then drops anything up to 省; with no 市 it keeps the text
			// before 省. For example, "广东省深圳市南山区" becomes "广东省深圳" and then "深圳", and "广东省xx"
			// becomes "广东". A mark at index 0 is ignored because the test is > 0. A missing extra
			// leaves Address null, and the NullPointerException is caught, so initView still runs.
			if (Address.indexOf("市") > 0) {
				Address = Address.substring(0, Address.indexOf("市"));
				if (Address.indexOf("省") > 0) {
					Address = Address.substring(Address.indexOf("省") + 1);
				}
			} else {
				if (Address.indexOf("省") > 0) {
					Address = Address.substring(0, Address.indexOf("省"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The back key finishes the activity and is still passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		try {
			ReadConfig.readConfig(this);

			layout = (Cgw_WeatherLayout) findViewById(R.id.viewweather);
			layout.getDate(" " + ReadConfig.getCity(Address) + " ");
			title_right = (Cga_TextView) findViewById(R.id.title_right);
			title_right.setText(ReadConfig.getCity(Address));
			// The callback shows org1 in the toast but uses org2 as the city for the title, the
			// weather request and the stored setting.
			title_right.setOnClickListenerForButtom(new Cga_CallBackListen() {
				@Override
				public void request(String org1, String org2) {
					try {
						Toast.makeText(ActivityWeather.this,
								"正在获取" + org1 + "天气...", Toast.LENGTH_SHORT)
								.show();
						title_right.setText(org2);
						layout.getDate(" " + org2 + " ");
						// The city is set in ReadConfig before saveSetting, so the saved settings
						// hold the newly chosen city.
						ReadConfig.setCity(org2);
						ReadConfig.saveSetting(ActivityWeather.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView title_left = (TextView) findViewById(R.id.title_left);
			title_left.setVisibility(View.VISIBLE);
			title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
