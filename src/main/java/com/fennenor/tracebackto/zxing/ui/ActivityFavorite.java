/*
 * Shows a map with a single marker that the user places by long-press, printing its latitude and
 * longitude in two text views, and can pan the map to the device's position on request. onCreate
 * wires the map listeners, starts the favorite manager, binds the views, starts the location
 * client, then places a starting marker and centers on it at zoom 18. The location client reports
 * every 1000 ms, but a fix is applied only after the locate button sets isInitLoc, which is
 * cleared after one use. The lifecycle methods pass pause, resume and destroy on to the map view
 * and release the SDK objects.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.favorite.FavoriteManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.fennenor.tracebackto.zxing.R;

public class ActivityFavorite extends Activity {
	// 定位相关
	LocationClient mLocClient;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyLocationData locData;
	/**
	 * One marker icon created with the activity, used by every setMarker call and recycled in
	 * onDestroy.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	/**
	 * Set by the locate button and cleared after the next fix is applied, so each press moves the
	 * map once instead of following every update.
	 */
	boolean isInitLoc = false;

	private TextView locationTextLat;
	private TextView locationTextLng;
	private ImageButton im_ib_local;

	// **********************************************************************************************
	// onCreate
	// *********************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		try {

			// 标题
			initTitle();

			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();
			// A long-press moves the marker and updates the coordinate text views.
			mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
				public void onMapLongClick(LatLng point) {
					setMarker(point.latitude, point.longitude);
				}
			});
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				/**
				 * 地图单击事件回调函数
				 * 
				 * @param point
				 *            点击的地理坐标
				 */
				public void onMapClick(LatLng point) {
					// A plain tap only closes an open info window.
					mBaiduMap.hideInfoWindow();
				}

				/**
				 * 地图内 Poi 单击事件回调函数
				 * 
				 * @param poi
				 *            点击的 poi 信息
				 */
				public boolean onMapPoiClick(MapPoi poi) {
					return false;
				}
			});
			mBaiduMap.setMyLocationEnabled(true);

			// Paired with the destroy call in onDestroy.
			FavoriteManager.getInstance().init();
			// 界面初始化
			initUI();
			// 定位初始化
			initLocal();

			// setMarker writes to the text views, so initUI has to run before this.
			setMarker(36.557893, 116.826482);
			// Zoom 18 is set here; the location listener passes 0, which keeps the current zoom.
			setLatLng(36.557893, 116.826482, 18);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改标题栏
	 */
	private void initTitle() {
		try {
			// title
			View titleview = findViewById(R.id.title);
			TextView tv = (TextView) titleview.findViewById(R.id.title_text);
			tv.setText("地图定位");
			Button title_bt_left = (Button) titleview
					.findViewById(R.id.title_bt_left);
			title_bt_left.setText("返回");
			title_bt_left
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								ActivityFavorite.this.finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			Button title_bt_right = (Button) titleview
					.findViewById(R.id.title_bt_right);
			title_bt_right.setText("保存");
			title_bt_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ActivityFavorite.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关联UI
	 */
	public void initUI() {
		try {
			locationTextLat = (TextView) findViewById(R.id.ptLat);
			locationTextLng = (TextView) findViewById(R.id.ptLng);
			im_ib_local = (ImageButton) findViewById(R.id.im_ib_local);
			im_ib_local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isInitLoc = true;
				}
			});
			getLayoutInflater();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void onPause() {
		// The map view needs the activity's pause and resume forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			// Teardown order: favorites, marker icon, location updates, location layer, then the
			// map view, after which mBaiduMap is cleared.
			FavoriteManager.getInstance().destroy();
			bdA.recycle();
			mLocClient.stop();
			// 关闭定位图层
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mBaiduMap = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * 地图定位初始化
	 */
	private void initLocal() {
		try {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					try {
						// Fixes are dropped unless the locate button has been pressed, so periodic
						// updates do not move the map.
						if (location == null || mMapView == null
								|| isInitLoc == false)
							return;
						setLocation(location.getLatitude(),
								location.getLongitude());
						// Zoom 0 leaves the zoom level unchanged, so the map only pans to the fix.
						setLatLng(location.getLatitude(),
								location.getLongitude(), 0);
						isInitLoc = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// 设置定位参数
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a fix every 1000 ms; most are dropped by the isInitLoc check.
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置地图位置
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void setLocation(double latitude, double longitude) {
		try {
			locData = new MyLocationData.Builder().accuracy(12)
					.latitude(latitude).longitude(longitude).build();
			mBaiduMap.setMyLocationData(locData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置地图中心位置
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void setLatLng(double latitude, double longitude, float zoom) {
		try {
			LatLng ll = new LatLng(latitude, longitude);
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(ll);
			// Only a positive zoom is applied: setLatLng(lat, lng, 18) centers and zooms to 18,
			// while setLatLng(lat, lng, 0) only moves the center.
			if (zoom > 0) {
				builder.zoom(zoom);
			}
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(builder.build()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置标记
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void setMarker(double latitude, double longitude) {
		try {
			// The map is cleared before the new marker is added, so only one marker is shown, and
			// the text views always match it.
			locationTextLat.setText(String.valueOf(latitude));
			locationTextLng.setText(String.valueOf(longitude));
			// 添加绘制一个普通Marker的点
			LatLng ll = new LatLng(latitude, longitude);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions ooA = new MarkerOptions().position(ll).icon(bdA);
			// 清除所有图层
			mBaiduMap.clear();
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(ooA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
