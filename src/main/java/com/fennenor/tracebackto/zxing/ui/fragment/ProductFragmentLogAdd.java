/*
 * Fragment that edits a single production-log record inside a trace-info object: a description, up
 * to six pictures and a map location, then sends the whole trace info to the server. onCreateView
 * reads the trace info, record and mode from the arguments, and initView fills the widgets. The
 * host activity calls setAddress with the map result and SendEdit to save. Saving posts
 * MSG_SENDEDIT to mHandler, which uploads on a worker thread, reports through MSG_SHOWMSG, and on
 * success MSG_SENDFINISH returns the updated trace info with result code 1001 and finishes the
 * activity.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadUtil;
import com.fennenor.tracebackto.zxing.data.SendTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruImage;
import com.fennenor.tracebackto.zxing.data.StruProductionRecord;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ui.ActivityMap;
import com.fennenor.tracebackto.zxing.ui.ActivityProductLogAdd;
import com.fennenor.tracebackto.zxing.ui.ImageDialog;
import com.fennenor.tracebackto.zxing.ui.ImageDialogView;
import com.fennenor.tracebackto.zxing.ui.MyGridView;

import java.util.ArrayList;

/**
 * 产品-日志
 */
@SuppressLint({ "ShowToast", "SimpleDateFormat", "UseSparseArrays", "DefaultLocale" })
public class ProductFragmentLogAdd extends Fragment {
	// Mode labels compared with mType: TypeAdd hides the delete button, and mType is also put in
	// front of the success and failure toasts.
	public static String TypeAdd ="添加";
	public static String TypeEdit ="修改";
	public static String TypeDel ="删除";
	/** 根View */
	private View view;
	/** 上下文 */
	private Context mContext;
	/** Activity */
	private Activity mActivity;
	// The trace info that owns the record; it is replaced by the server's reply after a successful
	// upload.
	public StruTraceinfo mStruTraceinfo = null;
	public StruProductionRecord mStruProductionRecord = null;
	// Mode taken from the "Type" argument; initView compares it with TypeAdd.
	public String mType ="";
	/**  描述 */
	private EditText apfla_et_text;
	/** 图片List */
	private MyGridView apfla_gv_img;
	/** PictureAdapter */
	private PictureAdapter mPictureAdapter;
	/**  位置 */
	private RelativeLayout apfla_rl_address;
	// Current location chosen for the record; initView, setAddress, SendEdit, SendAdd and
	// gotoActivityMap all share these three fields.
	public String longitude = "";
	public String latitude= "";
	public String address= "";
	private TextView apfla_tv_name;
	/** 删除 */
	private Button apfla_btn_del;
	
	@Override
	public View onCreateView(LayoutInflater inflater ,ViewGroup container ,Bundle savedInstanceState) {
		// Each argument is read in its own try, so a failure on one key still lets the others
		// load; a key that is absent leaves that field null.
		view =inflater.inflate(R.layout.activity_product_fragment_log_add, container ,false);
		mContext = this.getActivity();
		mActivity= this.getActivity();
		try {
			mStruTraceinfo = (StruTraceinfo) this.getArguments().getSerializable("StruTraceinfo");
		} catch (Exception e) { e.printStackTrace(); }
		try {
			mStruProductionRecord= (StruProductionRecord) this.getArguments().getSerializable("StruProductionRecord");
		} catch (Exception e) {e.printStackTrace();}
		try {
			mType = (String) this.getArguments().getSerializable("Type");
		} catch (Exception e) { e.printStackTrace(); }
		// Gives initView and SendEdit a record object to read and write even when no record
		// argument was passed.
		if(mStruProductionRecord==null) { mStruProductionRecord =new StruProductionRecord(); }
		initView();
		return view;
	}
	
	@Override
	public void onStart()  { super.onStart(); }

	@Override
	public void onDestroy() { super.onDestroy(); }
	/**
	 * 界面初始化
	 */
	private void initView() {
		try {
			apfla_et_text = (EditText) view.findViewById(R.id.apfla_et_text);
			apfla_et_text.setText(mStruProductionRecord.getFieldvalue());
			apfla_gv_img = (MyGridView) view.findViewById(R.id.apfla_gv_img);
			// The adapter keeps the list reference it is given, and SendEdit and SendAdd later
			// read pictures back from the adapter.
			mPictureAdapter = new PictureAdapter(mContext, mStruProductionRecord.getImgs());
			apfla_gv_img.setAdapter(mPictureAdapter);
			apfla_rl_address = (RelativeLayout) view.findViewById(R.id.apfla_rl_address);
			apfla_rl_address.setOnClickListener(new OnClickListener() {
				public void onClick(View view) { gotoActivityMap(); }
			});
			apfla_tv_name = (TextView) view.findViewById(R.id.apfla_tv_name);
			if(mStruProductionRecord!=null) {
				// A record with an empty address shows the placeholder text and leaves the
				// location fields as they are, so a record with no location keeps any location set
				// later.
				if(mStruProductionRecord.getAddress().length()>0) {
					apfla_tv_name.setText(mStruProductionRecord.getAddress());
					address = mStruProductionRecord.getAddress();
					latitude = mStruProductionRecord.getLatitude();
					longitude = mStruProductionRecord.getLongitude();
				} else {
					apfla_tv_name.setText("所在位置");
				}
			}
			apfla_btn_del= (Button) view.findViewById(R.id.apfla_btn_del);
			// Only a record being edited can be deleted, so the delete button is shown and wired
			// for every mode except TypeAdd.
			if(TypeAdd.equals(mType)) {
				apfla_btn_del.setVisibility(View.GONE);
			} else {
				apfla_btn_del.setVisibility(View.VISIBLE);
				apfla_btn_del.setOnClickListener(new OnClickListener() {
					public void onClick(View view) { DialogDelProductionRecord(mContext, mStruProductionRecord); }
				});
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * 消息提示
	 * @param obj
	 */
	public void show(final Object obj) {  Toast.makeText(mContext,(String) obj, Toast.LENGTH_SHORT).show(); }
	/**
	 * 设置位置
	 * @param struTraceinfo 位置信息
	 */
	public void setAddress(StruTraceinfo struTraceinfo) {
		// A null result is ignored; otherwise the three location fields and the label are
		// overwritten with the picked place.
		if(struTraceinfo!=null) {
			try {
				address =struTraceinfo.getAddress();
				latitude=struTraceinfo.getLatitude();
				longitude=struTraceinfo.getLongitude();
				apfla_tv_name.setText(struTraceinfo.getAddress());
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	//************************发消息 通知***************************//
	public final static int MSG_SENDEDIT       = 100;
	// Message codes handled by mHandler: 100 starts the upload, 102 shows msg.obj as a toast, 103
	// returns the result and closes the activity.
	public final static int MSG_SHOWMSG        = 102;
	public final static int MSG_SENDFINISH     = 103;
	// Any thread can call this. The handler runs each message on its own looper, so toasts and
	// finish() run on that thread and not on the upload thread.
	public void SendMessage(int what ,Object obj){
		try {
			Message msg =new Message();
			msg.what =what;
			msg.obj =obj;
			mHandler.sendMessage(msg);
		} catch (Exception e) {e.printStackTrace();}
	}
	// Created with no argument, so it is bound to the looper of the thread that constructs the
	// fragment.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	try {
        		switch (msg.what) {
	    			case MSG_SENDEDIT:
	    				// The network call runs on a new thread and reports back only through
	    				// SendMessage.
	    				new Thread(){
		    				public void run() {
		    					try {
									    String url= ComConstant.phoenix_url_traceinfos;
									    String reqMethod="POST";
										// An empty _id means the trace info is new, so it is
										// POSTed to the base URL; otherwise the id is added to the
										// path and a PUT is sent, for example _id "a1" gives url +
										// "/a1".
										if(mStruTraceinfo._id.length()>0){
											url+="/"+mStruTraceinfo._id;
											reqMethod="PUT";
										}
					    				StruTraceinfo _struTraceinfo= SendTraceinfo.readXmlFile(url, mStruTraceinfo, reqMethod);
										// A null reply or any exception gives the failure toast
										// and keeps the activity open, so the user can save again.
										if(_struTraceinfo==null){
											SendMessage(MSG_SHOWMSG,mType+"日志失败!");
										}else{
											// Stored before MSG_SENDFINISH is queued, so the
											// finish step returns the server's version. The two
											// messages are handled in the order they were sent.
											mStruTraceinfo=_struTraceinfo;
											SendMessage(MSG_SHOWMSG,mType+"日志成功!");
											SendMessage(MSG_SENDFINISH,mType+"日志成功!");
										}
		    					} catch (Exception e) { e.printStackTrace(); SendMessage(MSG_SHOWMSG,mType+"日志失败!");}
		    				}
		    			}.start();
	        			break;
	       			case MSG_SHOWMSG:
	        			show(msg.obj);
	        			break;
	       			case MSG_SENDFINISH:
	        			// The updated trace info goes back to the caller under "StruTraceinfo"
	        			// with result code 1001.
	        			Intent intentResult = new Intent(); 
	        			intentResult.putExtra("StruTraceinfo",mStruTraceinfo);
	        			mActivity.setResult(1001, intentResult);
	        			mActivity.finish();
	        			break;
	    			default:
	    				break;
    			}
        	} catch (Exception e) {e.printStackTrace();}
        }
	};
	/**
	 * 发送编辑
	 */
	public void SendEdit() {
		try {
			// When the trace info already has a record list, the current record is updated in
			// place through setProductionRecord. Otherwise the work goes to SendAdd, which creates
			// the list.
			if(mStruTraceinfo.getProductionRecords()!=null&&mStruProductionRecord!=null) {
				// Copies the widget state into the record just before sending, so the upload
				// carries the latest text, pictures and location.
				mStruProductionRecord.setFieldvalue(apfla_et_text.getText().toString());
				mStruProductionRecord.setImgs(mPictureAdapter.pictures);
				mStruProductionRecord.setAddress(address);
				mStruProductionRecord.setLatitude(latitude);
				mStruProductionRecord.setLongitude(longitude);
				mStruTraceinfo.setProductionRecord(mStruProductionRecord);
				SendMessage(MSG_SENDEDIT, null);
			} else {
				SendAdd();
			}
		} catch (Exception e) { e.printStackTrace();}
	}
	/** 上次SendAdd加入的日志 */
	private StruProductionRecord mStruRecordAdd =null;
	/**
	 * 发送添加
	 */
	public void SendAdd() {
		try {
			StruProductionRecord _struRecord =new StruProductionRecord();
			_struRecord.setFieldvalue(apfla_et_text.getText().toString());
			_struRecord.setImgs(mPictureAdapter.pictures);
			_struRecord.setAddress(address);
			_struRecord.setLatitude(latitude);
			_struRecord.setLongitude(longitude);
			// Creates the list on the first record, so the add below has somewhere to go.
			if(mStruTraceinfo.getProductionRecords()==null) mStruTraceinfo.setProductionRecords(new ArrayList<StruProductionRecord>());
			// 保存失败后再保存: 先去掉上次加入的那条, 只加一次
			mStruTraceinfo.getProductionRecords().remove(mStruRecordAdd);
			mStruTraceinfo.getProductionRecords().add(mStruRecordAdd =_struRecord);
	        SendMessage(MSG_SENDEDIT,null);
		} catch (Exception e) {  e.printStackTrace();}
	}
	/**
	 * 图片操作适配器
	 *
	 */
	public class PictureAdapter extends BaseAdapter {
		/** 根据图片动态加载ListView，空则为“添加”按钮 */
		public ArrayList<String> pictures =new ArrayList<String>();
		/**
		 * Action overlay of the picture last tapped; each tap hides it before showing another, so
		 * at most one overlay is open.
		 */
		private LinearLayout ii_ll_all_old =null;
		public Context context;
		public PictureAdapter(Context context, ArrayList<String> pictures) {
			this.context =context;
			this.pictures =pictures;
		}
		/**
		 * 设置图片s
		 * @param pictures
		 */
		public void setPictures(ArrayList<String> pictures) {
			try {
				this.pictures =pictures;
				notifyDataSetChanged(); 
			} catch (Exception e) {  e.printStackTrace();}
		}
		/**
		 * 添加图片
		 * @param picture
		 */
		public void addPicture(String picture) {
			try {
				// A null list is replaced by a new one, so the first picture can still be added.
				if(this.pictures==null) this.pictures =new ArrayList<String>();
				this.pictures.add(picture);
				notifyDataSetChanged(); 
			} catch (Exception e) {  e.printStackTrace();}
		}
		/**
		 * 删除图片
		 * @param postion
		 */
		public void delPicture(int postion) {
			try {
				// Removes by index, so the following pictures shift down one place before the grid
				// redraws.
				this.pictures.remove(postion);
				notifyDataSetChanged(); 
			} catch (Exception e) { e.printStackTrace(); }
		}
		 /**
		  * 图片布局数量(包含“添加按钮”在内)
		  */
		@Override
		public int getCount() { return (this.pictures!=null?(this.pictures.size()<6?this.pictures.size()+1:6):1); }
		 /**
		  * 图片数量(不包含“添加按钮”在内)
		  */
		public int getPicturesSize() { return this.pictures==null?0:this.pictures.size(); }
	 
		/**
		 * Maps a position straight to the picture list, so it only matches picture cells and not
		 * the trailing add cell.
		 */
		@Override
		public Object getItem(int position) { return pictures.get(position);}
	 
		@Override
		public long getItemId(int position) { return position; }
	 
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				 // A new cell is inflated for each position. getCount gives pictures+1 cells below
				 // six pictures and caps at 6, for example 3 pictures give 4 cells with the add
				 // button last, and 6 pictures give 6 picture cells with no add button.
				 convertView =LayoutInflater.from(context).inflate(R.layout.item_img, null);
				 ImageView ii_iv_image = (ImageView) convertView.findViewById(R.id.ii_iv_image);
				 LinearLayout ii_ll_all = (LinearLayout) convertView.findViewById(R.id.ii_ll_all);
				 LinearLayout ii_ll_del = (LinearLayout) convertView.findViewById(R.id.ii_ll_del);
				 LinearLayout ii_ll_search = (LinearLayout) convertView.findViewById(R.id.ii_ll_search);
				 
				 // 如果是最后一个,且Picture数量少于6,则布局为”添加“图片按钮
				 if (position == getCount()-1 && getPicturesSize() < 6) {
					 ii_iv_image.setImageResource(R.drawable.btn_menu_add_product);
					 ii_iv_image.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View view) {
								// Needs the host to be ActivityProductLogAdd. Its mImageDialog
								// field holds the picker, and a chosen StruImage URL is added as a
								// new picture.
								if(ii_ll_all_old!=null) ii_ll_all_old.setVisibility(View.GONE);
								((ActivityProductLogAdd) mActivity).mImageDialog = new ImageDialog(getContext(), getActivity());
	    						((ActivityProductLogAdd) mActivity).mImageDialog.initList(new ImageDialog.OnListItemClickListener() {
	    							public void onItemClick(Object obj) {
	    								try {
	    									StruImage _struImage=(StruImage)obj;
	    									PictureAdapter.this.addPicture(_struImage.getImgUrl());
	    								} catch (Exception e) { e.printStackTrace(); }
	    							}
	    						});
	    						((ActivityProductLogAdd) mActivity).mImageDialog.show();
							}
					 });
				 } else {
					String picture =pictures.get(position);
					ComFunction.setImageViewSquare(ii_iv_image, ReadUtil.CheckImg(picture));
					// The tag carries this cell's overlay into the click handler, so the handler
					// shows the overlay of the cell that was tapped.
					ii_iv_image.setTag(ii_ll_all);
					ii_iv_image.setOnClickListener(new OnClickListener() {							
						@Override
						public void onClick(View view) {
							if(ii_ll_all_old!=null) ii_ll_all_old.setVisibility(View.GONE);
							LinearLayout _ii_ll_all =(LinearLayout) view.getTag();
							_ii_ll_all.setVisibility(View.VISIBLE);
							ii_ll_all_old =_ii_ll_all;
						}
				    });
					// The position is stored at bind time. After a delete, notifyDataSetChanged
					// rebinds the cells, so each tag matches the shifted index again.
					ii_ll_del.setTag(position);
					ii_ll_del.setOnClickListener(new OnClickListener() {							
						@Override
						public void onClick(View view) {
							try {
								if(ii_ll_all_old!=null) ii_ll_all_old.setVisibility(View.GONE);
								int postion= (Integer) view.getTag();
								DialogDel(context, postion);
							} catch (Exception e) { e.printStackTrace(); }
						}
				    });
					// The picture string is kept on the view so the preview dialog opens that
					// picture.
					ii_ll_search.setTag(picture);
					ii_ll_search.setOnClickListener(new OnClickListener() {							
						@Override
						public void onClick(View view) {
							try {
								if(ii_ll_all_old!=null) ii_ll_all_old.setVisibility(View.GONE);
								String picture = (String) view.getTag();
	            				//显示图片
	            				ImageDialogView mImageDialogView = new ImageDialogView(getContext(),picture);
	            				mImageDialogView.show();
							} catch (Exception e) { e.printStackTrace();}
						}
				    });
				 }
		    	} catch (Exception e) { e.printStackTrace();}
				return convertView;
			}
	}
	/**
	 * 删除图片对话框
	 * @param context
	 * @param postion
	 */
	public void DialogDel(final Context context,final int postion) {
		try {
			// Asks for confirmation before removing one picture. Only the adapter list changes
			// until SendEdit or SendAdd uploads it.
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle(null)
					.setIcon(null)
					.setMessage("亲,确认要删除吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								mPictureAdapter.delPicture(postion);
							} catch (Exception e) { e.printStackTrace();}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).create();
			dialog.show();
		} catch (Exception e) { e.printStackTrace();}
	}
	/**
	 * 跳转到地图选择位置
	 */
	private void gotoActivityMap() {
		try {
			// The current location is wrapped in a new trace info, so the map can open at it.
			Intent intent = new Intent(mActivity, ActivityMap.class);
			StruTraceinfo _struTraceinfo =new StruTraceinfo();
			_struTraceinfo.setAddress(address);
			_struTraceinfo.setLatitude(latitude);
			_struTraceinfo.setLongitude(longitude);
			intent.putExtra("StruTraceinfo", _struTraceinfo);
			// Launched through the host activity, so the FLG_MAP result goes to the activity,
			// which is expected to pass it on to setAddress.
			mActivity.startActivityForResult(intent, ActivityMap.FLG_MAP);
		} catch (Exception e) { e.printStackTrace();}
	}
	private StruProductionRecord track =null;
	/**
	 * 删除日志对话框
	 * @param context
	 * @param track
	 */
	@SuppressLint("InflateParams")
	public void DialogDelProductionRecord(final Context context,StruProductionRecord track) {
		try {
			// Builds a read-only preview of the record (date, text, address, pictures) inside the
			// confirmation dialog.
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_track_log_dialog, null);
			TextView tvAcceptTime = (TextView) itemView.findViewById(R.id.tvAcceptTime);
            TextView tvAcceptStation = (TextView) itemView.findViewById(R.id.tvAcceptStation);
            tvAcceptTime.setText(track.getRecordDate());
            tvAcceptStation.setText(track.getFieldvalue());
            
            TextView itl_tv_address = (TextView) itemView.findViewById(R.id.itl_tv_address);
            itl_tv_address.setText(track.getAddress());
			
            MyGridView itl_mgv = (MyGridView) itemView.findViewById(R.id.itl_mgv);
			PicturesAdapter mPictureAdapter =new PicturesAdapter(context, track.getImgs(),track,null);
			itl_mgv.setAdapter(mPictureAdapter);
			itemView.setTag(track);
			//-----------------------------  显示  --------------------------------//
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("亲,确认要删除吗？")
					.setView(itemView)
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try { 
								// The same text as TypeDel, so the toasts after the upload name
								// the delete action.
								mType ="删除";
								// The record is removed from the local trace info first, then the
								// whole trace info is uploaded with the same POST/PUT path used
								// for saves.
								mStruTraceinfo.removeProductionRecords(track);
								SendMessage(MSG_SENDEDIT,null);
							} catch (Exception e) { e.printStackTrace();}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).create();
			dialog.show();
		} catch (Exception e) { e.printStackTrace();}
	}
}
