/*
 * Shows one trace record in three swiped tabs and sends the edited record to the server. onCreate
 * reads the record from the intent extra "StruTraceinfo", builds the title bar, gives the same
 * record to three fragments inside a ViewPager, and queues a GPS start message. The tab labels and
 * an underline follow the pager: a click selects a page, the scroll offset moves the line, and a
 * selection recolors the labels. Saving goes through a confirm dialog. Message 100 on mHandler
 * then copies each tab's fields back into mStruTraceinfo and sends it on a worker thread, whose
 * outcome returns as messages 102 and 101.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.data.SendTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ui.fragment.ProductFragment01_new;
import com.fennenor.tracebackto.zxing.ui.fragment.ProductFragment02;
import com.fennenor.tracebackto.zxing.ui.fragment.ProductFragment03;

import java.util.ArrayList;
import java.util.List;

public class ActivityProduct extends FragmentActivity {
	private Context mContext; // 当前窗体
	private Activity activity;
	/**
	 * Record being edited. Each tab receives it as an argument, and on submit the tabs' values are
	 * written back into it before it is sent.
	 */
	public StruTraceinfo mStruTraceinfo = null; // 单个企业信息
	/**
	 * Record returned by the send call on the worker thread; null is treated as a failed submit.
	 */
	public StruTraceinfo newStruTraceinfo; // 单个企业信息
	/**
	 * Width in pixels of one tab and of the underline, a third of the screen width; onPageScrolled
	 * multiplies it to place the line.
	 */
	private int mScreen1_2; // 每个标签的宽度（屏幕宽的1/3）
	/**
	 * Message code that makes mHandler call ComFunction.initGPS; the other codes handled are 100
	 * submit, 101 close and 102 toast.
	 */
	protected static final int FLG_GPS_CHECK = 109;

	/**
	 * The three tab fragments in page order; the adapter serves pages from this list by index.
	 */
	private List<Fragment> mFrags;
	/**
	 * These references are read by resetFragmentDate01 to 03 and by the map result, and
	 * instantiateItem overwrites them with the fragment the pager actually shows.
	 */
	private Fragment	mFragment01;
	private Fragment	mFragment02;
	private Fragment	mFragment03;
	private ViewPager fragment_viewpager;
	private FragmentPagerAdapter mAdapter;
	private TextView fragment_tv_00;
	private TextView fragment_tv_01;
	private TextView fragment_tv_02;
	private View fragment_tab_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		setContentView(R.layout.activity_product);

		try {
			mContext = this;
			activity = this;
			// 保持屏幕常亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// 取得Intent资料
			try {
				// A missing extra leaves mStruTraceinfo null, and the inner catch lets the title
				// and tabs still be built.
				mStruTraceinfo = (StruTraceinfo) this.getIntent().getSerializableExtra("StruTraceinfo");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 初始化抬头
			this.initTitle();
			// 初始化Fragment
			this.initFragment();
			
			// 启动GPS
			this.SendMessage(FLG_GPS_CHECK, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化滚动条
	 * @param outMetrics
	 */
	private void initTabLine(DisplayMetrics outMetrics)
	{
		// Number of tabs; the underline gets 1/n of the screen width, so a 1080 px screen gives
		// 360 px.
		int n = 3;
		try {
			//获得屏幕宽的1/3
			mScreen1_2 = outMetrics.widthPixels / n;
			ViewGroup.LayoutParams lp = fragment_tab_line.getLayoutParams();
			lp.width =mScreen1_2;
			fragment_tab_line.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
    /**
     * 初始化Fragment
     */
	private void initFragment() {
		try {
			fragment_viewpager = (ViewPager)findViewById(R.id.fragment_viewpager);
			fragment_tv_00 = (TextView)findViewById(R.id.fragment_tv_00);
			fragment_tv_01 = (TextView)findViewById(R.id.fragment_tv_01);
			fragment_tv_02 = (TextView)findViewById(R.id.fragment_tv_02);
			fragment_tab_line = findViewById(R.id.fragment_tab_line);
			// The metrics are read before initTabLine so the underline width comes from the real
			// screen width; fragment_tab_line must already be looked up above.
			Display display = this.getWindow().getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			//初始化滚动条
			initTabLine(outMetrics);
			
			// Each fragment gets its own Bundle holding the same record object under
			// "StruTraceinfo", so all three tabs start from one record.
			mFrags = new ArrayList<Fragment>();
			mFragment01	= new ProductFragment01_new();
			Bundle b1 = new Bundle();
			b1.putSerializable("StruTraceinfo", mStruTraceinfo);
			mFragment01.setArguments(b1);
			mFrags.add(mFragment01);
			
			mFragment02	= new ProductFragment02();			
			Bundle b2 = new Bundle();
			b2.putSerializable("StruTraceinfo", mStruTraceinfo);
			mFragment02.setArguments(b2);
			mFrags.add(mFragment02);
			
			mFragment03	= new ProductFragment03();
			Bundle b3 = new Bundle();
			b3.putSerializable("StruTraceinfo", mStruTraceinfo);
			mFragment03.setArguments(b3);
			mFrags.add(mFragment03);
			
			mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
			{
				@Override
				public int getCount()
				{
					return mFrags.size();
				}
				@Override
				public Fragment getItem(int position)
				{
					// Each time the adapter creates a page it writes that page's index into this
					// activity's intent as "upid", so the extra holds the index of the page
					// created last.
					getIntent().putExtra("upid", position);
					return mFrags.get(position);
				}
				@Override
				public Object instantiateItem(ViewGroup container, int position)
				{
					Fragment fragment = null;
					try
					{
						// super reuses a fragment already in the FragmentManager under the pager's
						// tag and calls getItem only when none exists. On an exception, null goes
						// back to the pager. The fields follow the fragment shown, which after a
						// recreation is the restored one.
						fragment = (Fragment) super.instantiateItem(container, position);
						if (position == 0) {
							mFragment01 = fragment;
						} else if (position == 1) {
							mFragment02 = fragment;
						} else {
							mFragment03 = fragment;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return fragment;
				}
				
				@Override
				public int getItemPosition(Object object) {
					// POSITION_NONE makes the pager treat every page as changed on
					// notifyDataSetChanged, so pages are rebuilt instead of kept.
					return PagerAdapter.POSITION_NONE;
				}
			};
			
			fragment_viewpager.setAdapter(mAdapter);
			fragment_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					//重置
					resetTextView();					
					// resetTextView first sets all three labels to color living_name and size 14;
					// the selected label then gets baishow_text and size 15.
					switch (position) {
					case 0:
						fragment_tv_00.setTextColor(mContext.getResources().getColor(R.color.baishow_text));
						fragment_tv_00.setTextSize(15);
						break;
					case 1:
						fragment_tv_01.setTextColor(mContext.getResources().getColor(R.color.baishow_text));
						fragment_tv_01.setTextSize(15);
						break;
					case 2:
						fragment_tv_02.setTextColor(mContext.getResources().getColor(R.color.baishow_text));
						fragment_tv_02.setTextSize(15);
						break;
					}
					
				}
				
				private void resetTextView() {
					try {
						fragment_tv_02.setTextColor(mContext.getResources().getColor(R.color.living_name));
						fragment_tv_02.setTextSize(14);
						fragment_tv_01.setTextColor(mContext.getResources().getColor(R.color.living_name));
						fragment_tv_01.setTextSize(14);
						fragment_tv_00.setTextColor(mContext.getResources().getColor(R.color.living_name));
						fragment_tv_00.setTextSize(14);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int postionOffsetPx) {
					try {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fragment_tab_line.getLayoutParams();
						// The left margin tracks the drag: position 1 with offset 0.5 and 360 px
						// tabs gives (1 + 0.5) * 360 = 540 px. The cast requires the line's parent
						// to be a LinearLayout.
						lp.leftMargin = (int) ((position + positionOffset)*mScreen1_2);
						fragment_tab_line.setLayoutParams(lp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			// Tapping a label scrolls the pager smoothly to that page; onPageSelected then
			// restyles the labels.
			fragment_tv_00.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					fragment_viewpager.setCurrentItem(0, true);
				}
			});
			
			fragment_tv_01.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					fragment_viewpager.setCurrentItem(1, true);
				}
			});
			
			fragment_tv_02.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					fragment_viewpager.setCurrentItem(2, true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化抬头
	 */
	private void initTitle() {
		try {
			// The left title button closes the page, and the right one opens the save confirmation
			// rather than submitting at once.
			View titleview = this.findViewById(R.id.title);
			TextView view = (TextView) titleview.findViewById(R.id.title_text);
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
			title_bt_right.setText("提交");
			title_bt_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						DialogSave(mContext);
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
	 * The object must be a String; code 102 passes the result text here.
	 */
	public void show(Object obj) {
		Toast.makeText(this.mContext, (String) obj, Toast.LENGTH_LONG).show();
	}


	/**
	 * Builds a Message and queues it on mHandler, so calls from the worker thread are handled in
	 * handleMessage on the handler's thread.
	 */
	public void SendMessage(int what, Object arg) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = arg;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created in a field initializer, so the handler is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 启动GPS
				case FLG_GPS_CHECK:
					ComFunction.initGPS(mContext);
					break;
				// 提交中
				case 100:
					try {
						// Each tab's edited values are copied into mStruTraceinfo on the handler's
						// thread before the worker starts, so the worker sends the merged record.
						resetFragmentDate01();
						resetFragmentDate02();
						resetFragmentDate03();
						// The network call runs off the handler's thread and reports back only
						// through SendMessage.
						new Thread() {
							public void run() {
								try {
									String url = ComConstant.phoenix_url_traceinfos;
									String reqMethod = "POST";
									//update
									if(mStruTraceinfo._id.length() > 0) {
										url = url + "/" + mStruTraceinfo._id;
										reqMethod = "PUT";
									}
									newStruTraceinfo = SendTraceinfo.readXmlFile(url, mStruTraceinfo, reqMethod);
									if (newStruTraceinfo == null) {
										SendMessage(102, "提交信息失败!");
									} else {
										// On success the toast message 102 is queued before 101,
										// so the text is shown and then the page closes.
										SendMessage(102, "提交信息成功!");
										SendMessage(101, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// 关闭本页
				case 101:
					finish();
					break;
				// 提示框
				case 102:
					show(msg.obj);
					break;
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 回传本页的信息
	 */
	//Fragment01_new
	public void resetFragmentDate01() {
		try {
			// Copies only when the first tab holds a record: product name, quarantine_id and
			// product image. The cast requires mFragment01 to be a ProductFragment01_new.
			if (((ProductFragment01_new) mFragment01).mStruTraceinfo != null) {
				//singleMode_product
				mStruTraceinfo.setProductName(((ProductFragment01_new) mFragment01).mStruTraceinfo.getProductName());
				//mulitMode_product 赋值 singleMode_product（quarantine_id）
				mStruTraceinfo.setQuarantine_id(((ProductFragment01_new) mFragment01).mStruTraceinfo.getQuarantine_id());
				//newProduct_img (productImg)
				mStruTraceinfo.setProductImg(((ProductFragment01_new) mFragment01).mStruTraceinfo.getProductImg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//Fragment02
	public void resetFragmentDate02() {
		try {
			// Copies only the quarantine info from the second tab, and only when that tab holds a
			// record.
			if (((ProductFragment02) mFragment02).mStruTraceinfo != null) {
				//singleMode_quarantine
				mStruTraceinfo.setQuarantine_inf(((ProductFragment02) mFragment02).mStruTraceinfo.getQuarantine_inf());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//Fragment03
	public void resetFragmentDate03() {
		try {
			// Replaces the record's track records with the third tab's list when that tab holds a
			// record.
			if (((ProductFragment03) mFragment03).mStruTraceinfo != null) {
				//singleMode_production_recordList
				mStruTraceinfo.setTrackRecords(((ProductFragment03) mFragment03).mStruTraceinfo.getTrackRecords());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// //////////////////////////////////////////////////
	// /// 图片处理
	// //////////////////////////////////////////////////
	public ImageDialog mImageDialog = null;

	/**
	 * 打开图库
	 */
	private void ImageSelect() {
		try {
			// Opens the gallery picker with request code 103; the picked image comes back through
			// onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 103);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取系统照相、图库
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, a cancel for example, are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			try {
				// 102 (camera, read from the capture uri) and 103 (gallery) both go to startZoom.
				// 104 hands the zoomed image path to mImageDialog as FLG_UPDATA.
				if (requestCode == 102) {
					// 图片压缩
					Uri _uri = SaveBitmap.getImageCaptureUri(mContext);
					SaveBitmap.startZoom(activity, _uri);
				} else if (requestCode == 103) {
					// 图片压缩
					Uri _uri = data.getData();
					SaveBitmap.startZoom(activity, _uri);
				} else if (requestCode == 104) {
					// 设置图片
					mImageDialog.SendMessage(ImageDialog.FLG_UPDATA, SaveBitmap.getImageZoomPath());
				} else if (requestCode == ActivityMap.FLG_MAP){
					// FLG_MAP carries a location. Latitude, longitude and address are copied into the
					// record and into the first tab's address field.
					StruTraceinfo mStruTraceinfoMap = (StruTraceinfo) data.getSerializableExtra("StruTraceinfo");
					mStruTraceinfo.setLatitude(mStruTraceinfoMap.getLatitude());
					mStruTraceinfo.setLongitude(mStruTraceinfoMap.getLongitude());
					mStruTraceinfo.setAddress(mStruTraceinfoMap.getAddress());
					((ProductFragment01_new)mFragment01).setApf_et_address(mStruTraceinfoMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提交确认
	 * 
	 * @param context
	 */
	public void DialogSave(Context context) {
		try {
			// Only the confirm button queues message 100, which starts the submit; cancel just
			// dismisses the dialog.
			Dialog dialog = new AlertDialog.Builder(context)
			.setTitle(null)
			.setIcon(null)
			.setMessage("亲,确认要保存信息吗？")
			.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog,
						int which) {
						try {
							// 执行提交动作
							SendMessage(100, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
			.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog,
						int which) {
						// 什么都不操作
					}
				}).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
