/*
 * Lists the user's products from the server in a pull-to-refresh list, and lets the user open or
 * delete each one. Work is queued as Task entries in the static allTask list. Message 100 on
 * mHandler starts a background thread, which runs the queued tasks head first and posts each
 * result back to mHandler with the task id as what. A FLG_GET_PAGEFIRST result replaces
 * mProductList and rebuilds the adapter. A confirmed delete queues a delete followed by a reload.
 * onStart and pull-to-refresh queue a reload. onStop and onDestroy clear the queue, so the worker
 * exits after its current task.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.Task;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.ReadProductList;
import com.fennenor.tracebackto.zxing.data.SendData;
import com.fennenor.tracebackto.zxing.data.StruProduct;
import com.fennenor.tracebackto.zxing.data.StruProductList;
import com.fennenor.tracebackto.zxing.ui.ActivityWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductFragment extends Fragment {
	/**
	 * Task ids double as handler message codes, so they must stay distinct from 100, the
	 * start-worker code.
	 */
	private final static int FLG_GET_PAGEFIRST = 0;
	private final static int FLG_DELETE_THREAD = 2; 
	/**
	 * Static, so it is shared by every instance of this fragment. The worker reads it; the main
	 * thread clears it and adds to it.
	 */
	private static ArrayList<Task> allTask = new ArrayList<Task>();
	private Context context;
	private Activity activity;
	private View view;
	private PullToRefreshListView lv;
	public _ActivityListAdapter mMyAdapter;
	private View process;
	private int widthPixels;
	private float density;
	
	/**
	 * Product picked by a row's delete button. showDelAlert reads it on the main thread, and
	 * DeleteItem reads it later on the worker thread.
	 */
	private StruProduct DelStruProduct=null;
	/**
	 * Non-null while a worker runs; the worker sets it back to null itself when the queue empties.
	 */
	private Thread mThread = null;

	/**
	 * Starts as an empty object so the adapter can count rows before the first load arrives.
	 */
	StruProductList mProductList=new StruProductList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.activity_phoenix_fragment_living, container,false);
		context=this.getActivity();
		activity = this.getActivity();
		//获取屏幕信息，用作适配各种分辨率.density
		DisplayMetrics dm = new DisplayMetrics();
		// Width and density are kept for sizing row images in the adapter.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		density = dm.density; 
		
		initTitlView("我的产品");
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every return to the screen reloads the list from the server.
		refreshView();
	}
 
	private void exit() {
		try {
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopThread();
	}
	
	private void initTitlView(String name) {
		TextView tv = (TextView) view.findViewById(R.id.title_text);
		tv.setText(name);

		Button title_bt_left = (Button) view.findViewById(R.id.title_bt_left);
		// The left title button closes the hosting activity.
		title_bt_left.setText("模板");
		title_bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		Button title_bt_right = (Button) view.findViewById(R.id.title_bt_right);
		title_bt_right.setVisibility(View.GONE);
	}

	private void initView() {
		// ///////加载控制///////////////
		process = view.findViewById(R.id.progress);
		process.setVisibility(View.GONE);

		lv = (PullToRefreshListView) view.findViewById(R.id.freelook_listview);
		lv.setClickable(true);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Current date and time shown as the last-updated label under the pull header.
					String label = DateUtils.formatDateTime(context,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					// 刷新界面
					refreshView();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		registerForContextMenu(lv);
	}

	private void refreshView() {
		Log.w("ActivityHomeList", "刷新主界面");
		// Clearing first drops any pending tasks, so only this one load is queued.
		allTask.clear();
		allTask.add(new Task(FLG_GET_PAGEFIRST, null));
		// The worker is started from the handler, on the main thread, not directly here.
		SendMessage(100, null);
	}

	private  StruProductList getPageFirst() {
		StruProductList result=null;
		try {
			String url=ComConstant.phoenix_url_productlist;
			result = ReadProductList.readXmlFile(url);
			// A "403" code triggers a re-login and exactly one retry; a second "403" result is
			// returned as is. A null result makes result.code throw, and the catch then returns
			// null.
			if("403".equals(result.code)){
				ReadLogin.reLogin();
				result = ReadProductList.readXmlFile(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private void startThread() {
		// At most one worker runs; if one is running, its loop picks up newly queued tasks.
		if (mThread == null) {
			initThread();
		}
	}

	private void stopThread() {
		allTask.clear();
	}

	private void initThread() {
		mThread = new Thread() {
			public void run() {
				// Runs the head of the queue on each pass, with a 100 ms pause between tasks, and
				// stops when the queue is empty.
				while (allTask.size() > 0) {
					try {
						synchronized (allTask) {
							Task lasttask = allTask.get(0);
							doTask(lasttask);
						}
						sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mThread = null;
			}
		};
		mThread.start();
	}

	public void doTask(Task task) {
		// The message is obtained before the work, so even after an exception it is still sent
		// with the task id, and obj may stay null.
		Message message = mHandler.obtainMessage();
		try {
			switch (task.getTaskID()) {
			case FLG_GET_PAGEFIRST:
				// A failed load sets mProductList to null, and getCount then reports an empty list.
				message.obj = getPageFirst();
				break;
			case FLG_DELETE_THREAD:
				DeleteItem();
				break; 
			}
		} catch (Exception es) { 
			es.printStackTrace();
		}
		message.what = task.getTaskID();
		// Removing the finished task lets the loop reach the next task or end.
		allTask.remove(task);
		mHandler.sendMessage(message);
	} 

	public void SendMessage(int what, Object arg) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = arg;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Code 100 only starts the worker; task results use the task ids below.
				case 100:
					startThread();
					break;
				case FLG_GET_PAGEFIRST:
					try {
						// Stops the pull-to-refresh spinner whether or not the load succeeded.
						lv.onRefreshComplete();
						// A fresh adapter is built after each load, on the list's thread.
						mProductList = (StruProductList) msg.obj;
						mMyAdapter = new _ActivityListAdapter(context);
						lv.setAdapter(mMyAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The argument must be a String, because it is cast before the toast is shown.
	 */
	public void show(Object msg) {
		Toast.makeText(context, (String) msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the queue does not interrupt the worker; a running task finishes and may still
		// post its result.
		stopThread();
	}
	
	
	/**
	 * Reads mProductList directly, so a new list only shows once the handler replaces it and
	 * builds a new adapter.
	 */
	class _ActivityListAdapter extends BaseAdapter {
		/**
		 * One holder is reused as scratch for every row. Each getView call inflates a new row and
		 * ignores convertView.
		 */
		private ViewHolder vh = new ViewHolder();
		
		class ViewHolder {  
	        FrameLayout ihpFrameLayout;
	        LinearLayout ihpRightLayout; 
	        LinearLayout ihpName;
	        TextView ihpContentName;
	        TextView tvItemContent;
	        ImageView ihpImage; 
	        FrameLayout ihpFlDel; 
	        TextView tvItemDate;
	        TextView tvItemDate_flg;
	        LinearLayout tvItemContentStatus_ll;
	        TextView tvItemContentStatus;
		}
		Context context;

		public _ActivityListAdapter(Context con) {
			context = con;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mProductList!=null&&mProductList.data!=null?mProductList.data.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry their product through setTag instead of getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View weiboitem=null;
			try {
				StruProduct _uiItem=mProductList.data.get(position);

				weiboitem = LayoutInflater.from(context).inflate(R.layout.itemview_home_product,null);
				
				setListLayoutBrilliant(weiboitem,_uiItem); 
			} catch (Exception e) {
				e.printStackTrace();
				// A row that fails to build is returned as null.
				weiboitem = null;
			}
			return weiboitem;
		}

		private void setListLayoutBrilliant(View weiboitem, StruProduct mStruProduct) {
			try { 
				vh.ihpFrameLayout = (FrameLayout) weiboitem.findViewById(R.id.ihpFrameLayout);
	        	vh.ihpRightLayout = (LinearLayout) weiboitem.findViewById(R.id.ihpRightLayout);
	        	vh.ihpRightLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            
	        	vh.ihpName = (LinearLayout) weiboitem.findViewById(R.id.ihpName);
	        	vh.ihpContentName = (TextView) weiboitem.findViewById(R.id.ihpContentName);
	            vh.tvItemContent = (TextView) weiboitem.findViewById(R.id.tvItemContent);
	            vh.ihpImage = (ImageView) weiboitem.findViewById(R.id.ihpImage);
	            vh.ihpFlDel = (FrameLayout) weiboitem.findViewById(R.id.ihpFlDel);
	            vh.tvItemDate = (TextView) weiboitem.findViewById(R.id.tvItemDate);
	            vh.tvItemDate_flg = (TextView) weiboitem.findViewById(R.id.tvItemDate_flg);
	            
	        	// Every optional part is hidden first and shown below only when its data is
	        	// present.
	        	vh.tvItemDate_flg.setVisibility(View.GONE); 
	        	vh.tvItemDate.setVisibility(View.GONE);
	        	vh.ihpContentName.setVisibility(View.GONE);
	        	vh.ihpName.setVisibility(View.GONE);
	        	vh.tvItemContent.setVisibility(View.GONE);
	        	vh.ihpImage.setVisibility(View.GONE);
	        	// Height is 9/16 of the screen width minus 14 dp. For example, 1080 px at density
	        	// 3 gives (1080 − 42) × 9 / 16 = 583 px after integer division.
	        	vh.ihpImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(widthPixels-(int) (14 * density)) * 9 / 16));

	        	vh.ihpFlDel.setVisibility(View.VISIBLE);
	        	// The tag carries the row's product to the click handler, which stores it for the
	        	// delete dialog.
	        	vh.ihpFlDel.setTag(mStruProduct); 
	        	vh.ihpFlDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	        			try { 
	        				DelStruProduct=(StruProduct)v.getTag();
		        			if(DelStruProduct!=null){
								showDelAlert();
		        			}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	            weiboitem.setTag(mStruProduct);
	            weiboitem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	        			try {
	        				Intent it = new Intent(context,ActivityWebView.class);
		        			StruProduct _StruProduct=(StruProduct)v.getTag();
		        			if(_StruProduct!=null){
								// Opens the product page as a scanned item, not a template.
								it.putExtra("StruProduct", _StruProduct);
								it.putExtra("isScan", true);
								it.putExtra("isTemplate", false);
		        				context.startActivity(it);
		        			}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	        	// The date, name and image are only filled when their strings are non-empty.
	        	if(mStruProduct.getCreateTime().length()>0){
					vh.tvItemDate.setText(mStruProduct.getCreateTime());
					vh.tvItemDate.setVisibility(View.VISIBLE);
				}
				if(mStruProduct.name.length()>0){
					vh.tvItemContent.setText(mStruProduct.name);
					vh.tvItemContent.setVisibility(View.VISIBLE);
				}
				vh.ihpImage.setVisibility(View.VISIBLE);
				if(mStruProduct.image.length()>0){
					ImageLoader.getInstance().displayImage(mStruProduct.image, vh.ihpImage, ComFunction.options_square, ComFunction.animateFirstListener);
				}
				vh.tvItemContentStatus_ll = (LinearLayout) weiboitem.findViewById(R.id.tvItemContentStatus_ll);
				vh.tvItemContentStatus = (TextView) weiboitem.findViewById(R.id.tvItemContentStatus);
				vh.tvItemContentStatus_ll.setVisibility(View.VISIBLE);
				// Status line showing the product's qrcodeCount as an activation count.
				vh.tvItemContentStatus.setText("激活"+mStruProduct.qrcodeCount+"次");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showDelAlert() {
		try {
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(context);
			myBuilder.setIcon(null);
			myBuilder.setTitle("确认删除");
			// The message names the product by id and name, so the user can confirm which row is
			// being deleted.
			myBuilder.setMessage("点击确定按钮删除["+DelStruProduct.id+"]"+DelStruProduct.name);
			myBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try { 
						// Replaces any pending work with a delete followed by a reload, which the
						// worker runs in that order.
						allTask.clear();
						allTask.add(new Task(FLG_DELETE_THREAD, null));
						allTask.add(new Task(FLG_GET_PAGEFIRST, null));
						SendMessage(100, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			myBuilder.setNegativeButton("取消", null);
			myBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void DeleteItem(){
		try { 
			// The chosen product's id is appended to the delete URL as the query string.
			String del_url=ComConstant.phoenix_url_delete+"?id="+DelStruProduct.id; 
			SendData.ClickXmlDel(del_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
