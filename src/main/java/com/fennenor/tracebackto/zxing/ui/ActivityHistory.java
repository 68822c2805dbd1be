/*
 * Shows the signed-in user's trace history as one list: a header row with a total count, a pie
 * chart of per-product totals, then trace records loaded six at a time. onStart and
 * pull-to-refresh post FLG_GET_DATA to mHandler, which checks the token and starts a worker thread
 * to fetch the summary and page 1. That thread posts FLG_GET_DATA_END after each fetch, and
 * initUserView then copies the results into the adapter. Reaching the last row posts
 * FLG_GET_DATA_NEXT, which appends the next page. Worker threads write mStruTraceinfosGet,
 * mStruSummByProductResult, PAGE and PAGEGETNEXT, and the main thread reads them.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfStringAndInt;
import com.melmedor.chartlibrary.brokenline.Ccl_APieChart;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.GetSummByProduct;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadTraceinfosGet;
import com.fennenor.tracebackto.zxing.data.ReadUtil;
import com.fennenor.tracebackto.zxing.data.StruSummByProduct;
import com.fennenor.tracebackto.zxing.data.StruSummByProductResult;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruTraceinfosGet;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.ocr.Ocr;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityHistory extends Activity {
	private Context context;
	private StruUser mUser = null;
	private StruTraceinfosGet mStruTraceinfosGet = null;
	private StruSummByProductResult mStruSummByProductResult = new StruSummByProductResult();
	private PullToRefreshListView mListView;//可刷新的
	private ActivityListAdapter mAdapter;  //listview每项适配类
	private Activity mActivity = null;
	
	/**
	 * 1-based index of the last trace page loaded. It is reset to 1 on a full reload, raised
	 * before each next-page request, and lowered again if that request returns null.
	 */
	private int PAGE=1;
	/**
	 * Set while a next-page fetch runs, so a second FLG_GET_DATA_NEXT arriving meanwhile does
	 * nothing.
	 */
	private boolean PAGEGETNEXT = false;
	
	/**
	 * Values for Message.what, dispatched by mHandler.handleMessage.
	 */
	protected static final int FLG_GET_DATA = 0;
	protected static final int FLG_GET_DATA_END = 1;
	protected static final int FLG_GET_DATA_ERR = 2;
	protected static final int FLG_USER_EXIT = 6;
	protected static final int FLG_GET_DATA_NEXT = 7;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) { 
				case FLG_GET_DATA:
					try {
						// An empty token means no login, so the screen closes instead of fetching.
						if("".equals(ReadConfig.getToken())){
							backLogin();
						}else{
							new Thread() {
								public void run() {
									try {
										
										// The summary is fetched and posted on its own, so the
										// header count and chart can appear before the list page
										// arrives. FLG_GET_DATA_END is therefore sent twice per
										// reload.
										mStruSummByProductResult = GetSummByProduct.readXmlFile(ComConstant.phoenix_url_summByProduct, true);
										
										SendMessage(FLG_GET_DATA_END,null);
										
										Map<String, String> params = new HashMap<String, String>();
										// The request asks for page 1 with 6 records per page. The
										// same limit is used by the next-page branch below.
										params.put("page", "{\"current\":1,\"limit\":6}");
										
										// Resetting here makes the next FLG_GET_DATA_NEXT request
										// page 2 after any reload.
										PAGE=1;
										StringBuffer page = ReadUtil.getRequestData(params, "utf-8");
										mStruTraceinfosGet = ReadTraceinfosGet.readXmlFile(ComConstant.phoenix_url_traceinfos +"?"+ page);

										SendMessage(FLG_GET_DATA_END,null);
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case FLG_GET_DATA_END:
					initUserView();
					break;
				case FLG_GET_DATA_ERR:
					// obj must be a String for this code. Empty strings produce no toast.
					String err = (String) msg.obj;
					if (err.length() > 0) {
						Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
					}
					break;
				case FLG_USER_EXIT://退出
					backLogin();
					break;
				case FLG_GET_DATA_NEXT:
					new Thread() {
						public void run() {
							
							if(!PAGEGETNEXT){
								PAGEGETNEXT=true;
								
								try {
									
									Map<String, String> params = new HashMap<String, String>();
									// A page is fetched only while pages remain. For example,
									// PAGE=2 with pageCount 3 requests page 3, and PAGE=3 fetches
									// nothing and posts nothing. If the first load left
									// mStruTraceinfosGet null, this line throws and the catch
									// below absorbs it.
									if(PAGE<mStruTraceinfosGet.page.getPageCount()){
										PAGE++;
										params.put("page",  "{\"current\":"+PAGE+",\"limit\":6}");
										StringBuffer page = ReadUtil.getRequestData(params, "utf-8");
										StruTraceinfosGet _struTraceinfosGet = ReadTraceinfosGet.readXmlFile(ComConstant.phoenix_url_traceinfos +"?"+ page);
										if(_struTraceinfosGet!=null){
											// New records are appended to the accumulated result,
											// so initUserView hands the adapter every page loaded
											// so far.
											mStruTraceinfosGet.add( _struTraceinfosGet.getResults() );
										}else{
											// 失败: 下次再取这一页
											PAGE--;
										}
										
										// This is posted even after a failed page, so the adapter
										// refresh and refresh-complete call still happen.
										SendMessage(FLG_GET_DATA_END,null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// Cleared outside the try, so an exception does not block later
								// page loads.
								PAGEGETNEXT=false;
							}
						}
					}.start();
					
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Finishes the activity and returns false, which onKeyDown passes back as its result.
	 */
	private boolean backLogin(){
		try{

			finish();
 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	private void initUserView() {
		try {
				// Called on every FLG_GET_DATA_END, including the first one that carries only the
				// summary.
				mListView.onRefreshComplete();
				
				// A null result leaves the adapter's previous list in place rather than clearing
				// it.
				if (mStruTraceinfosGet != null&&mStruTraceinfosGet.getResults() != null) {
					mAdapter.setTraceinfoList(mStruTraceinfosGet.getResults());
				}
				
				if (mStruSummByProductResult != null&&mStruSummByProductResult.timeSums != null) {
					mAdapter.setSummByProductList(mStruSummByProductResult.timeSums);
				}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user);

		try {
			context = this;
			mActivity = this;
			
			try {
				// The user arrives as the intent extra "StruUser". If it is absent, mUser stays
				// null and the header row is left unfilled.
				mUser = (StruUser)this.getIntent().getSerializableExtra("StruUser");  
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mAdapter = new ActivityListAdapter(context);
			mListView = (PullToRefreshListView) findViewById(R.id.listview);
			mListView.setAdapter(mAdapter);
			mListView.setClickable(true);

			mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					try {
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						
						// mUser rides along as obj, but the FLG_GET_DATA branch does not read it.
						SendMessage(FLG_GET_DATA,mUser);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});

			mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					try {
						SendMessage(FLG_GET_DATA_NEXT,null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The list's clicks only trigger paging. Opening a record is handled by the click
			// listener on each row's left block.
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Fires only for the position equal to the adapter count, e.g. 8 when six
					// records are loaded (6 + 2).
					if(position==mAdapter.getCount()){
						SendMessage(FLG_GET_DATA_NEXT,null);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 列表显示数据
	 */
	class ActivityListAdapter extends BaseAdapter {
		public Context context;
		/**
		 * Holds a copy of the records currently shown, refilled whole by setTraceinfoList.
		 */
		public ArrayList<StruTraceinfo> traceinfoList = new ArrayList<StruTraceinfo>();
		public ArrayList<StruSummByProduct> summByProductList = new ArrayList<StruSummByProduct>();

		public ActivityListAdapter(Context con) {
			context = con;
		}

		public void setSummByProductList(ArrayList<StruSummByProduct> list) {
			try {
				// A fresh list is built and the elements copied in. Records later appended to the
				// source object only show up after the setter is called again.
				summByProductList = new ArrayList<StruSummByProduct>();

				if (list == null) {
					notifyDataSetChanged();// 通知适配器更新
				} else {
					for (int i = 0; i < list.size(); i++) {
						summByProductList.add(list.get(i));
					}
					notifyDataSetChanged();// 通知适配器更新
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void setTraceinfoList(ArrayList<StruTraceinfo> list) {
			try {
				traceinfoList = new ArrayList<StruTraceinfo>();

				if (list == null) {
					notifyDataSetChanged();// 通知适配器更新
				} else {
					for (int i = 0; i < list.size(); i++) {
						traceinfoList.add(list.get(i));
					}
					notifyDataSetChanged();// 通知适配器更新
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			try {
				if (traceinfoList != null) {
					// Two extra rows come first: header at 0 and chart at 1. Six records give 8
					// rows.
					return traceinfoList.size()+2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 2;// 头部和图表两行
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// convertView is not reused, so every row is inflated fresh and the chart is
				// rebuilt each time its row is drawn.
				View weiboitem = null;

				if (position == 0) {// head
					weiboitem = LayoutInflater.from(context).inflate(R.layout.item_history_header, null);
					setLayoutHeader(weiboitem);
				} else if (position == 1) {// chart
					weiboitem = LayoutInflater.from(context).inflate(R.layout.item_history_chart, null);
					setLayoutChart(weiboitem);
				} else {
					weiboitem = LayoutInflater.from(context).inflate(R.layout.item_history_trace, null);
					// Rows from 2 upward map to record indexes by subtracting 2, so row 2 shows
					// record 0.
					setLayoutTraceinfo(weiboitem, position-2);
				} 

				return weiboitem;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
		
		private void setLayoutChart(View view){
			try{
				  Ccl_ChartPointOfStringAndInt [] list ;
				  boolean isNoData = false;
				  if(summByProductList==null){
					  isNoData=true;
					  list = new Ccl_ChartPointOfStringAndInt[]{new Ccl_ChartPointOfStringAndInt("暂无",1)};
				  }
				  
				  // With no summaries, a single placeholder slice of weight 1 is drawn, and
				  // isNoData tells the chart it is a no-data state.
				  if(summByProductList.size()==0){
					  isNoData=true;
					  list = new Ccl_ChartPointOfStringAndInt[]{new Ccl_ChartPointOfStringAndInt("暂无",1)};
				  }else{
					  list = new Ccl_ChartPointOfStringAndInt[summByProductList.size()];
					  for(int i=0;i<summByProductList.size();i++){
						  StruSummByProduct data = summByProductList.get(i);
						  // Each slice is labelled name:total and weighted by the total, e.g. a
						  // product with 5 gives label "<name>:5" and weight 5.
						  list[i] = new Ccl_ChartPointOfStringAndInt(data.getName()+":"+data.getTotalsInt(), data.getTotalsInt().intValue());
					  }
				  }
				   
				  RelativeLayout  title_framelayout = (RelativeLayout) view.findViewById(R.id.title_framelayout);
				  Ccl_APieChart chart=new Ccl_APieChart(context, list,isNoData);
				  // The chart view goes into the freshly inflated row's container, so each
				  // inflation gets exactly one chart.
				  title_framelayout.addView(chart.GetView()); 

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void setLayoutTraceinfo(View view, final int postion) {
			try {
				// The bound check keeps the header/chart offset from reading past the record list.
				if (traceinfoList != null && postion<traceinfoList.size() ) {
					
					// Traceinfo 赋值
					StruTraceinfo  _struTraceinfo  =traceinfoList.get(postion);

					LinearLayout iut_ll_top = (LinearLayout) view.findViewById(R.id.iut_ll_top);
					LinearLayout iut_ll_line = (LinearLayout) view.findViewById(R.id.iut_ll_line);
					LinearLayout iut_ll_left = (LinearLayout) view.findViewById(R.id.iut_ll_left);
					// The record is stored as the view's tag, and the click handler reads it back
					// to open the detail screen for that row.
					iut_ll_left.setTag(_struTraceinfo);
					iut_ll_left.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								StruTraceinfo _data = (StruTraceinfo)view.getTag();
								ActivityList.startActivityHistoryTrace(mActivity, _data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					iut_ll_top.setVisibility(View.GONE);
					iut_ll_line.setVisibility(View.VISIBLE);

					// The first record shows the top section and hides the separator line; every
					// later record does the reverse.
					if (postion == 0) {
						iut_ll_line.setVisibility(View.GONE);
						iut_ll_top.setVisibility(View.VISIBLE);
					}
					
					ImageView iut_img = (ImageView) view.findViewById(R.id.iut_img);
					TextView iut_name = (TextView) view.findViewById(R.id.iut_name);  
					TextView iut_code = (TextView) view.findViewById(R.id.iut_code);
					TextView iut_time = (TextView) view.findViewById(R.id.iut_time); 
					// The error image is the default. It is replaced only when the record has at
					// least one product image, using the first.
					iut_img.setImageResource(R.drawable.ic_error);
					
					if(_struTraceinfo.getProductImgs()!=null&&_struTraceinfo.getProductImgs().size()>0){
						ComFunction.setImageViewSquare(iut_img, _struTraceinfo.getProductImgs().get(0));
					}
					
					setTextView(iut_name, _struTraceinfo.getProductName());
					
					iut_code.setAlpha(0.4F); 
					setTextView(iut_code,  _struTraceinfo.getProductType()  );
					setTextView(iut_time,  _struTraceinfo.getUpdate_time_tz()  );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void setLayoutHeader(View view) {
			try {
				//标题
				if (mUser != null) {

					TextView titleView = (TextView) view.findViewById(R.id.title_text);
					titleView.setText("当前用户");
					
					Button title_bt_left = (Button) view.findViewById(R.id.title_bt_left);
 
					TextView au_screen_Count = (TextView) view.findViewById(R.id.au_screen_Count);
					// The count comes from the latest summary result. The whole header is filled
					// only when mUser is not null.
					au_screen_Count.setText(mStruSummByProductResult.getTotalsCount());
					
					OnClickListener backClick = new OnClickListener() {
						@Override
						public void onClick(View view) {
							SendMessage(FLG_USER_EXIT, null); 
						}
					};
					title_bt_left.setOnClickListener(backClick);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ocr's own onDestroy runs whenever this screen is destroyed.
		Ocr.onDestroy();
	}

	/**
	 * Only builds and queues a message, so worker threads can call it. mHandler is created with
	 * the activity and handles the message on that thread's looper.
	 */
	public void SendMessage(int what,Object arg){
		try{
			Message msg = new Message();  
			msg.what = what;
			msg.obj = arg;
			mHandler.sendMessage(msg);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, e.g. on returning from a detail screen. It
		// reloads page 1 and resets paging.
		SendMessage(FLG_GET_DATA,mUser);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back closes the screen and returns backLogin's false, not calling the superclass
			// handler.
			return backLogin();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setTextView(TextView textView ,String text){
		try{
			
			// A null text throws here, and the catch prints it, so the view keeps whatever text it
			// had.
			if(text.length()>0){
				textView.setText(text);
			}else{
				textView.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
