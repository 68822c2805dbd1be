/*
 * Shows a Baidu map inside a FrameLayout, tracks the device location and lets the user pick a
 * point on the map. The location client reports a fix about once a second. Each fix goes to an
 * optional MapLocalListener. A fix moves the marker, recenters the map and fills the address only
 * while isInitLoc is set, which the locate button or initLocation(0,0) does. Long-pressing the map
 * places a marker and starts a reverse geocode, whose result fills the address field given through
 * setTextview_address. The host must forward onPause, onResume and onDestroy to the map view.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComLog;

public class MapLayout extends FrameLayout {
	// 定位相关
	public LocationClient mLocClient;
	
	/**
	 * Last location pushed to the map's my-location layer by setLocation.
	 */
	public MyLocationData locData;
	public TextView textview_latitude;
	public TextView textview_longitude;
	/**
	 * Supplied by the host; while it is null, addresses from both the location client and the
	 * reverse geocoder are dropped.
	 */
	public EditText textview_address=null;
	public ImageButton im_ib_local;

	/**
	 * One-shot flag: the next location fix that sees it true clears it, then marks and centers the
	 * map on that fix.
	 */
	public boolean isInitLoc = false;

	// 百度地图相关
	public MapView mMapView;
	public BaiduMap mBaiduMap;

	// 搜索相关
	public GeoCoder mSearch = null;

	// 标记点图标
	public BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	
	/**
	 * Optional callback that gets every non-null fix, whether or not isInitLoc is set.
	 */
	MapLocalListener mMapLocalListener=null;

	public MapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMapView(context);

	}

	private void initMapView(Context context) {
		try {
			// 编辑模式（布局预览）下不加载地图
			if (!isInEditMode()) {
				// Inflated with no root and then added, so item_map becomes this layout's child;
				// onCreate must run after addView because its findViewById calls search that
				// child.
				View view = View.inflate(context, R.layout.item_map, null);
				addView(view);
				onCreate(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void onCreate(Context context) {
		try {
			textview_latitude = (TextView)findViewById(R.id.ptLat);
			textview_longitude = (TextView)findViewById(R.id.ptLng);
			im_ib_local = (ImageButton)findViewById(R.id.im_ib_local);
			im_ib_local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Does not move the map at once; it waits for the next fix from the location
					// client, about a second later.
					isInitLoc = true;
				}
			});
			// 初始化地图
			mMapView = (MapView) findViewById(R.id.bmapView);
			mBaiduMap = mMapView.getMap();//得到地图
			mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng point) {
					BDLocation _bdLocation=new BDLocation();
					_bdLocation.setLatitude(point.latitude);
					_bdLocation.setLongitude(point.longitude);
					// Asynchronous: the address arrives later in onGetReverseGeoCodeResult below.
					// mSearch is assigned further down in onCreate, before any long press can
					// reach this listener.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(point));
					// setMarker clears the overlays first, so each long press leaves only one
					// marker.
					setMarker(point.latitude,point.longitude);
				}
			}); 
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					return false;
				}

				@Override
				public void onMapClick(LatLng point) {
					mBaiduMap.hideInfoWindow();
				}

			});

			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
		  
			    // 初始化搜索模块，注册事件监听
			    mSearch = GeoCoder.newInstance();
			    mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
	
			      @Override
			      public void onGetGeoCodeResult(GeoCodeResult result) {
			      }
	
			      @Override
			      public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			        // A null result or any error code leaves the address field unchanged.
			        if (result == null
			            || result.error != SearchResult.ERRORNO.NO_ERROR)
			        {
	   
			        }else{ 
			        	if(textview_address!=null){
			        		textview_address.setText(result.getAddress());
			        	}
			        } 
			      }
			    });
			FavoriteManager.getInstance().init();
			// Started last, once the map and geocoder exist, because fixes begin arriving as soon
			// as the client starts.
			initLocal(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 坐标为0时等待下一次定位结果
	public void initLocation(double ptLat,double ptLng) {
		try {
			// An exact (0,0) means "no coordinate": it shows zeros and waits for a live fix.
			// Otherwise, for example (31.2, 121.5) is marked and centered at zoom 18.
			if(ptLat==0&&ptLng==0){
				isInitLoc=true;
				textview_latitude.setText("0.000000");
				textview_longitude.setText("0.000000");
			}else{
				setMarker(ptLat,ptLng);
				setLatLng(ptLat,ptLng,18);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在MapView的生命周期中调用地图的生命周期管理方法,以下方法在必要的时候进行调用
	public void onPause() {
		try {
			mMapView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		try {
			mMapView.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All steps share one try block, so an exception in an early step skips the rest. mBaiduMap is
	 * null afterwards.
	 */
	public void onDestroy() {
		try {
			FavoriteManager.getInstance().destroy();
			bdA.recycle();
			mLocClient.stop();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mBaiduMap = null;
			mSearch.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化定位客户端并开始定位
	 */
	private void initLocal(Context context) {
		try {
			// 定位初始化
			mLocClient = new LocationClient(context);
			mLocClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					try {
						// Fixes that arrive after onDestroy are ignored only if mMapView is null;
						// onDestroy nulls mBaiduMap, not mMapView.
						if (location == null || mMapView == null) {
							return;
						}
						if(mMapLocalListener!=null){
							mMapLocalListener.MapLocal(location);
						}
						if (isInitLoc) {
							isInitLoc = false;
							setLocation(location.getLatitude(), location.getLongitude());
							setLatLng(location.getLatitude(), location.getLongitude(), 18);
							// String concatenation turns a null address into the text "null".
							String newstr = "" + location.getAddrStr();
							ComLog.write("地址：" + location.getAddrStr());
							if(textview_address!=null){
								textview_address.setText(newstr);
							}
							setMarker(location.getLatitude(), location.getLongitude());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			LocationClientOption option = new LocationClientOption();
			// 打开gps
			option.setOpenGps(true);
			// 设置坐标类型
			option.setCoorType("bd09ll");
			// Asks for a fix every 1000 ms. setIsNeedAddress makes getAddrStr carry a street
			// address.
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MyLocationData用来构造定位数据
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void setLocation(double latitude, double longitude) {
		try {
			// The accuracy is a fixed value and is not taken from the fix.
			locData = new MyLocationData.Builder()
					.accuracy(12)
					.latitude(latitude)
					.longitude(longitude).build();
			mBaiduMap.setMyLocationData(locData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置地图中心点
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void setLatLng(double latitude, double longitude, float zoom) {
		try {
			LatLng ll = new LatLng(latitude, longitude);
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(ll);
			// A zoom of zero or less keeps the current zoom level; callers in this class pass 18.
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
	 * 设置定位图标
	 */
	private void setMarker(double latitude, double longitude) {
		try {
			// Shows the raw double, e.g. 31.2 as "31.2", not padded like the "0.000000"
			// placeholder.
			textview_latitude.setText(String.valueOf(latitude));
			textview_longitude.setText(String.valueOf(longitude));

			// 定义Maker坐标点
			LatLng ll = new LatLng(latitude, longitude);
			MarkerOptions ooA = new MarkerOptions().position(ll).icon(bdA);
			// Removes every overlay, including earlier markers, before adding the new one.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(ooA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

 
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// On a drag, the parent (for example a scroll container) is told not to intercept, so
			// the map keeps the pan gesture; down and up events pass through unchanged.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE: 
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}

	public EditText getTextview_address() {
		return textview_address;
	}

	public void setTextview_address(EditText textview_address) {
		this.textview_address = textview_address;
	}

	public void setMapLocalListener(MapLocalListener mMapLocalListener) {
		this.mMapLocalListener = mMapLocalListener;
	}

	/**
	 * Host callback for raw location fixes, set with setMapLocalListener.
	 */
	public interface MapLocalListener {
		public void MapLocal(BDLocation _bdLocation);
	}
}
