/*
 * A custom LinearLayout that shows a weather screen. It fetches one city's weather over HTTP,
 * fills in today's summary, three forecast rows and six tip slots, and pops up a tip's details
 * when its icon is tapped. The constructors bind every view through initLayout. getDate starts an
 * asynchronous request whose onSuccess callback writes pm25 and models, then fills the views
 * through showView, setWeekDate and setPrometDate. Icon taps go through MyOnClickListener to
 * showPopupWindow, and while isTiming is on, the handler closes the shared popup 3000 ms later
 * unless isOK has been cleared.
 */
package com.gk.lbc.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.lbc.weather.R;
import com.gk.lbc.weather.model.Cgw_AboutCityModel;
import com.gk.lbc.weather.model.Cgw_PromptModel;
import com.gk.lbc.weather.model.Cgw_WeatherDataModel;
import com.gk.lbc.weather.net.Cgw_AsyncHttpClient;
import com.gk.lbc.weather.net.Cgw_AsyncHttpResponseHandler;
import com.gk.lbc.weather.net.Cgw_RequestParams;
import com.gk.lbc.weather.utils.Cgw_ApiInterface;
import com.gk.lbc.weather.utils.Cgw_BitmapChoose;
import com.gk.lbc.weather.utils.Cgw_JsonResolveUtil;

import java.net.URLEncoder;
import java.util.List;

@SuppressLint("HandlerLeak")
public class Cgw_WeatherLayout extends LinearLayout {
	/**
	 * Slots for the current conditions and for forecast entries 1 to 3. setWeekDate writes entry 0
	 * into contentTv instead.
	 */
	private TextView cityTv, weadtherTv, nowTempTv, weekTv, tempTv,
			weekLeftTv2, weekLeftTv3, weekLeftTv4, tempRightTv2, tempRightTv3,
			tempRightTv4;
	/**
	 * The t, c and p views form one triplet per tip slot 0 to 5 (title, description, zs value),
	 * filled by setPrometDateText.
	 */
	private TextView cgw_text_view_t_1, cgw_text_view_t_2, cgw_text_view_t_3,
			cgw_text_view_t_4, cgw_text_view_t_5, cgw_text_view_t_6;
	private ImageView weatherIv2, weatherIv3, weatherIv4;
	private ImageView prompIvI1, prompIvI2, prompIvI3, prompIvI4, prompIvI5,
			prompIvI6;
	private TextView cgw_text_view_c_1, cgw_text_view_c_2, cgw_text_view_c_3,
			cgw_text_view_c_4, cgw_text_view_c_5, cgw_text_view_c_6;
	private TextView cgw_text_view_p_1, cgw_text_view_p_2, cgw_text_view_p_3,
			cgw_text_view_p_4, cgw_text_view_p_5, cgw_text_view_p_6;
	/**
	 * Tip list from the last successful response, which MyOnClickListener reads by position; while
	 * it is null, icon taps do nothing.
	 */
	private List<Cgw_PromptModel> models = null;

	private TextView contentTv;
	/**
	 * Cleared at the start of each getDate so an older value is never appended, and set in
	 * onSuccess before setWeekDate reads it.
	 */
	private String pm25 = null;

	/**
	 * When true, a shown popup is closed by the handler after 3000 ms, and manual closes cancel
	 * that pending close.
	 */
	private boolean isTiming = true;
	/**
	 * Set true each time a timed popup is shown; a handler message whose what is not 0 clears it,
	 * so an already queued what 0 no longer dismisses.
	 */
	private boolean isOK = true;
	private LinearLayout layout_2, layout1, layout2;
	private ImageView lineIv1, lineIv2, lineIv3;
	private TextView todyTv;
	/**
	 * Popup content, inflated once on first use and reused for every tip.
	 */
	private View view;
	/**
	 * Created lazily by the first showPopupWindow and null until then, which the click handlers
	 * check before using it.
	 */
	private PopupWindow popup;

	@SuppressLint("NewApi")
	public Cgw_WeatherLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation or binding errors are only printed, so later fields may stay null and cause
		// caught exceptions in handlers.
		try {
			initLayout(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Cgw_WeatherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initLayout(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Cgw_WeatherLayout(Context context) {
		// Passes null attributes, so the two-argument constructor runs initLayout.
		this(context, null);
	}

	/**
	 * Stores the context first because toasts, resources and popup inflation all use it later.
	 * Inflating with attachToRoot true adds the layout to this view, and the lookups then search
	 * it.
	 */
	private void initLayout(Context context) throws Exception {
		this.context = context;
		View v = LayoutInflater.from(context).inflate(
				R.layout.cgw_weather_layout, this, true);
		cityTv = (TextView) v.findViewById(R.id.main_w_city_tv);
		weadtherTv = (TextView) v.findViewById(R.id.main_w_prompt_tv);
		nowTempTv = (TextView) v.findViewById(R.id.main_w_temp_tv);
		weekTv = (TextView) v.findViewById(R.id.main_w_xq_rel_tv);
		tempTv = (TextView) v.findViewById(R.id.main_w_min_rel_tv);

		weekLeftTv2 = (TextView) v.findViewById(R.id.main_w_left_week_rel_tv2);
		weekLeftTv3 = (TextView) v.findViewById(R.id.main_w_left_week_rel_tv3);
		weekLeftTv4 = (TextView) v.findViewById(R.id.main_w_left_week_rel_tv4);

		weatherIv2 = (ImageView) v.findViewById(R.id.main_w_content_rel_iv2);
		weatherIv3 = (ImageView) v.findViewById(R.id.main_w_content_rel_iv3);
		weatherIv4 = (ImageView) v.findViewById(R.id.main_w_content_rel_iv4);

		tempRightTv2 = (TextView) v
				.findViewById(R.id.main_w_right_week_rel_tv2);
		tempRightTv3 = (TextView) v
				.findViewById(R.id.main_w_right_week_rel_tv3);
		tempRightTv4 = (TextView) v
				.findViewById(R.id.main_w_right_week_rel_tv4);

		contentTv = (TextView) v.findViewById(R.id.cgw_main_cont_tv);

		layout_2 = (LinearLayout) v.findViewById(R.id.main_w_home_line);
		todyTv = (TextView) v.findViewById(R.id.cgw_tody_tv);
		lineIv1 = (ImageView) v.findViewById(R.id.cgw_line_iv1);
		lineIv2 = (ImageView) v.findViewById(R.id.cgw_line_iv2);
		lineIv3 = (ImageView) v.findViewById(R.id.cgw_line_iv3);

		// Tapping this area closes an open popup and, when timing is on, posts what 1 at once so
		// the queued auto-close is cancelled.
		layout_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
					if (isTiming) {
						handler.sendEmptyMessageDelayed(1, 0);
					}
				}
			}
		});

		// Each icon carries its tip index 0 to 5, which must match the position of the tip in
		// models.
		prompIvI1 = (ImageView) v.findViewById(R.id.cgw_image_view_i_1);
		prompIvI1.setOnClickListener(new MyOnClickListener(prompIvI1, 0));
		prompIvI2 = (ImageView) v.findViewById(R.id.cgw_image_view_i_2);
		prompIvI2.setOnClickListener(new MyOnClickListener(prompIvI2, 1));

		prompIvI3 = (ImageView) v.findViewById(R.id.cgw_image_view_i_3);
		prompIvI3.setOnClickListener(new MyOnClickListener(prompIvI3, 2));
		prompIvI4 = (ImageView) v.findViewById(R.id.cgw_image_view_i_4);
		prompIvI4.setOnClickListener(new MyOnClickListener(prompIvI4, 3));

		prompIvI5 = (ImageView) v.findViewById(R.id.cgw_image_view_i_5);
		prompIvI5.setOnClickListener(new MyOnClickListener(prompIvI5, 4));
		prompIvI6 = (ImageView) v.findViewById(R.id.cgw_image_view_i_6);
		prompIvI6.setOnClickListener(new MyOnClickListener(prompIvI6, 5));

		cgw_text_view_t_1 = (TextView) v.findViewById(R.id.cgw_text_view_t_1);
		cgw_text_view_t_2 = (TextView) v.findViewById(R.id.cgw_text_view_t_2);
		cgw_text_view_t_3 = (TextView) v.findViewById(R.id.cgw_text_view_t_3);
		cgw_text_view_t_4 = (TextView) v.findViewById(R.id.cgw_text_view_t_4);
		cgw_text_view_t_5 = (TextView) v.findViewById(R.id.cgw_text_view_t_5);
		cgw_text_view_t_6 = (TextView) v.findViewById(R.id.cgw_text_view_t_6);

		cgw_text_view_c_1 = (TextView) v.findViewById(R.id.cgw_text_view_c_1);
		cgw_text_view_c_2 = (TextView) v.findViewById(R.id.cgw_text_view_c_2);
		cgw_text_view_c_3 = (TextView) v.findViewById(R.id.cgw_text_view_c_3);
		cgw_text_view_c_4 = (TextView) v.findViewById(R.id.cgw_text_view_c_4);
		cgw_text_view_c_5 = (TextView) v.findViewById(R.id.cgw_text_view_c_5);
		cgw_text_view_c_6 = (TextView) v.findViewById(R.id.cgw_text_view_c_6);

		cgw_text_view_p_1 = (TextView) v.findViewById(R.id.cgw_text_view_p_1);
		cgw_text_view_p_2 = (TextView) v.findViewById(R.id.cgw_text_view_p_2);
		cgw_text_view_p_3 = (TextView) v.findViewById(R.id.cgw_text_view_p_3);
		cgw_text_view_p_4 = (TextView) v.findViewById(R.id.cgw_text_view_p_4);
		cgw_text_view_p_5 = (TextView) v.findViewById(R.id.cgw_text_view_p_5);
		cgw_text_view_p_6 = (TextView) v.findViewById(R.id.cgw_text_view_p_6);

		// Hidden by showView once a response has been displayed.
		layout1 = (LinearLayout) v.findViewById(R.id.cgw_lin_view_i_1);
		layout2 = (LinearLayout) v.findViewById(R.id.cgw_lin_view_i_2);
	}

	private Context context;

	/**
	 * Called on every successful response before the data is written: it reveals today's label,
	 * the separators and the six icons, and hides layout1 and layout2.
	 */
	private void showView() {
		todyTv.setVisibility(View.VISIBLE);
		lineIv1.setVisibility(View.VISIBLE);
		lineIv2.setVisibility(View.VISIBLE);
		lineIv3.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);

		prompIvI1.setVisibility(View.VISIBLE);
		prompIvI2.setVisibility(View.VISIBLE);
		prompIvI3.setVisibility(View.VISIBLE);
		prompIvI4.setVisibility(View.VISIBLE);
		prompIvI5.setVisibility(View.VISIBLE);
		prompIvI6.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the query from the URL-encoded city, output=json and the ak key, and appends it to
	 * WEATHER_URL. The GET runs asynchronously, so the views change only later, in onSuccess or
	 * onFailure.
	 */
	public void getDate(final String city) {
		try {
			pm25 = null;
			Cgw_AsyncHttpClient hc = new Cgw_AsyncHttpClient();
			Cgw_RequestParams requestParams = new Cgw_RequestParams();
			// A null city makes URLEncoder throw, which the outer catch prints, and no request is
			// sent.
			requestParams.put("location", URLEncoder.encode(city, "UTF-8"));
			requestParams.put("output", "json");
			requestParams.put("ak", Cgw_ApiInterface.AK);
			String url = Cgw_ApiInterface.WEATHER_URL
					+ requestParams.toString();
			hc.get(url, new Cgw_AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.i("", "lbc" + content);
					try {
						Cgw_AboutCityModel cityModel = Cgw_JsonResolveUtil
								.gainDate(content);
						// A null parse result is dropped without any message. A missing status
						// model counts as success; otherwise only the exact status "success" fills
						// the views.
						if (cityModel != null) {
							if (cityModel.getStatusModel() == null
									|| cityModel.getStatusModel().getStatus()
											.equals("success")) {

								// pm25 has to be assigned before setWeekDate, which appends it to
								// today's sentence.
								pm25 = cityModel.getPm25();
								cityTv.setText(cityModel.getCurrentCity());
								weadtherTv.setText(cityModel.getWeather());
								nowTempTv.setText(cityModel.getNowTemp());
								weekTv.setText(cityModel.getNowWeek());
								tempTv.setText(cityModel.getDateTemp());
								models = cityModel.getpList();
								showView();
								// An exception in setWeekDate jumps to the catch below, so
								// setPrometDate is then skipped and the tip slots keep their old
								// text.
								setWeekDate(cityModel.getDataModels());
								setPrometDate(cityModel.getpList());

								Log.i("", "lbc" + cityModel.toString());

							} else {
								// Shows the server message when present and otherwise falls back
								// to the raw status string.
								if (cityModel.getStatusModel().getMessage() != null) {
									Toast.makeText(
											context,
											cityModel.getStatusModel()
													.getMessage(),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											context,
											cityModel.getStatusModel()
													.getStatus(),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Toast.makeText(context, "数据请求失败，请检查网络是否正常",
							Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps list index 0 to 5 onto the six triplets. Entries past 5 are ignored, and with fewer
	 * entries the remaining slots keep their previous text. A null list throws inside the try and
	 * is only printed.
	 */
	private void setPrometDate(List<Cgw_PromptModel> dataModels)
			throws Exception {
		try {
			for (int i = 0; i < dataModels.size(); i++) {
				Cgw_PromptModel data = dataModels.get(i);
				switch (i) {
				case 0:
					setPrometDateText(cgw_text_view_t_1, cgw_text_view_c_1,
							cgw_text_view_p_1, data);
					break;
				case 1:
					setPrometDateText(cgw_text_view_t_2, cgw_text_view_c_2,
							cgw_text_view_p_2, data);
					break;
				case 2:
					setPrometDateText(cgw_text_view_t_3, cgw_text_view_c_3,
							cgw_text_view_p_3, data);
					break;
				case 3:
					setPrometDateText(cgw_text_view_t_4, cgw_text_view_c_4,
							cgw_text_view_p_4, data);
					break;
				case 4:
					setPrometDateText(cgw_text_view_t_5, cgw_text_view_c_5,
							cgw_text_view_p_5, data);
					break;
				case 5:
					setPrometDateText(cgw_text_view_t_6, cgw_text_view_c_6,
							cgw_text_view_p_6, data);
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setPrometDateText(TextView title, TextView message, TextView p,
			Cgw_PromptModel data) {
		try {
			title.setText(data.getTitle());
			message.setText(data.getDes());
			p.setText(data.getZs());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Index 0 becomes the sentence in contentTv. Indexes 1 to 3 fill a forecast row with its date,
	 * an icon chosen by Cgw_BitmapChoose from the day picture URL, and the temperature. Any later
	 * index is ignored, and exceptions propagate to onSuccess.
	 */
	private void setWeekDate(List<Cgw_WeatherDataModel> dataModels)
			throws Exception {
		Cgw_BitmapChoose choose = Cgw_BitmapChoose.getInstance(context);
		Resources resources = context.getResources();
		for (int i = 0; i < dataModels.size(); i++) {
			Cgw_WeatherDataModel data = dataModels.get(i);
			switch (i) {
			case 0:
				// With every field set and pm25 "75", the text reads cgw_tody + weather +
				// cgw_douhao + wind + cgw_max + max + cgw_min + min + "，PM2.5：75" + cgw_juhao.
				// Null fields are left out, and the comma string comes only after the weather.
				StringBuffer buffer = new StringBuffer();
				buffer.append(resources.getString(R.string.cgw_tody));
				if (data.getWeather() != null) {
					buffer.append(data.getWeather()).append(
							resources.getString(R.string.cgw_douhao));
				}
				if (data.getWind() != null) {
					buffer.append(data.getWind());
				}
				if (data.getMaxTemp() != null) {
					buffer.append(resources.getString(R.string.cgw_max)).append(
							data.getMaxTemp());
				}
				if (data.getMinTemp() != null) {
					buffer.append(resources.getString(R.string.cgw_min)).append(
							data.getMinTemp());
				}
				// Skips pm25 when it is null, empty or the literal text "null" in any letter case.
				if (pm25 != null && !"".equals(pm25)
						&& !"null".equalsIgnoreCase(pm25)) {
					buffer.append("，PM2.5：");
					buffer.append(pm25);
				}
				buffer.append(resources.getString(R.string.cgw_juhao));
				contentTv.setText(buffer.toString());
				break;
			case 1:
				weekLeftTv2.setText(data.getDate());
				weatherIv2.setImageDrawable(choose.getDrawable(data
						.getDayPictureUrl()));
				tempRightTv2.setText(data.getTemperature());
				break;
			case 2:
				weekLeftTv3.setText(data.getDate());
				weatherIv3.setImageDrawable(choose.getDrawable(data
						.getDayPictureUrl()));
				tempRightTv3.setText(data.getTemperature());
				break;
			case 3:
				weekLeftTv4.setText(data.getDate());
				weatherIv4.setImageDrawable(choose.getDrawable(data
						.getDayPictureUrl()));
				tempRightTv4.setText(data.getTemperature());
				break;

			default:
				break;
			}

		}

	}

	/**
	 * One view and one 400 px wide PopupWindow are shared by all tips, so showing a new tip
	 * replaces the old one's text. The title is tipt + ":" + zs.
	 */
	private void showPopupWindow(View v, Cgw_PromptModel prompt) {
		try {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.cgw_weather_popu_window, null);
			}

			if (popup == null) {
				popup = new PopupWindow(view, 400, LayoutParams.WRAP_CONTENT);
				popup.setOutsideTouchable(true);
			}

			TextView titleTv = (TextView) view
					.findViewById(R.id.cgw_popu_window_tv_title);
			TextView contTv = (TextView) view.findViewById(R.id.weather_popu_window_tv);
			titleTv.setText(prompt.getTipt() + ":" + prompt.getZs());
			// The concatenation turns a null description into the text "null" instead of passing
			// null to setText.
			contTv.setText("" + prompt.getDes());
			int[] location = new int[2];

			v.getLocationOnScreen(location);
			// NO_GRAVITY places the popup at raw screen coordinates: left-aligned with the icon and
			// raised by its height plus 30 px. For example, an icon at y=500 with height 80 gives
			// y=390.
			popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - v.getHeight()
					- 30);

			// Removing queued what 0 messages restarts the 3000 ms window for this popup, and
			// resetting isOK re-arms the close after an earlier cancel.
			if (isTiming) {
				isOK = true;
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 3000);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// what 0 closes the popup after the delay; any other what cancels that
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Once isOK is false it stays false until the next showPopupWindow, so a what 0
				// that arrives late is ignored.
				int handOk = msg.what;
				if (handOk != 0) {
					isOK = false;
				}
				if (handOk == 0 && isOK) {
					popup.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Ties an icon to a tip index. A tap closes any open popup, even another tip's; otherwise it
	 * opens this tip anchored at the icon. For example, tapping icon 2 while tip 4 is open only
	 * closes tip 4, and a second tap opens tip 2.
	 */
	class MyOnClickListener implements OnClickListener {
		private int postion = -1;
		private View mLayout;

		MyOnClickListener(View layout, int p) {
			postion = p;
			mLayout = layout;
		}

		@Override
		public void onClick(View v) {
			try {
				// Taps are ignored until models holds at least postion + 1 entries.
				if (models != null && models.size() > 0
						&& models.size() > postion) {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
						if (isTiming) {
							handler.sendEmptyMessageDelayed(1, 0);
						}
					} else {
						showPopupWindow(mLayout, models.get(postion));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public boolean isTiming() {
		return isTiming;
	}

	/**
	 * Only affects later shows and closes; a close already queued by the handler still runs.
	 */
	public void setTiming(boolean isTiming) {
		this.isTiming = isTiming;
	}

	/**
	 * Closes the popup if it is showing. Before the first popup exists, popup is null, and the
	 * resulting exception is caught and printed.
	 */
	public void closePopu() {
		try {
			if (popup.isShowing()) {
				popup.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
