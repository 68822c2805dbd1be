/*
 * Shows the comments of one trace record, passed in the launching Intent as a StruTraceinfo, as a
 * pull-to-refresh timeline list, and lets the user delete a comment. Rows are built by
 * ActivityListAdapter and its ViewHolder, and tapping a row opens a confirmation dialog.
 * Confirming posts FLG_DEL_DATA to mHandler, which removes the comment locally and sends the whole
 * record with PUT on a worker thread. On success the returned record replaces mStruTraceinfo and
 * FLG_GET_DATA_END rebinds the adapter; on failure FLG_GET_DATA_ERR shows a toast. mStruTraceinfo
 * is the state shared by the title, the adapter and the handler.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.SendTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruComment;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ActivityCommentsNew extends Activity {

	/**
	 * Message codes handled by mHandler: ending a refresh, rebinding after a successful server
	 * reply, showing an error text, and deleting a comment.
	 */
	protected final static int FLG_GET_DATA = 0;
	protected final static int FLG_GET_DATA_END = 1;
	protected final static int FLG_GET_DATA_ERR = 2;
	protected static final int FLG_DEL_DATA = 3;
	private Context context;
	private PullToRefreshListView mListView;
	private ActivityListAdapter mAdapter;
	/**
	 * Holds the record being shown; the delete thread replaces it with the server's reply, and the
	 * adapter reads its comments list.
	 */
	public StruTraceinfo mStruTraceinfo = null;

	// **********************************************************************************************
	// onCreate
	// *********************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the window feature
		// request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		try {
			// If the extra is absent this stays null, and the dereferences in initTitle and below
			// throw inside their try blocks, so the title text and list are left unset.
			mStruTraceinfo = (StruTraceinfo) this.getIntent().getSerializableExtra("StruTraceinfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 标题
		initTitle();

		try {
			mAdapter = new ActivityListAdapter(context);
			// setComments notifies through the outer mAdapter field, not through this, so mAdapter
			// must already be assigned, as the line above does.
			mAdapter.setComments(mStruTraceinfo.comments);

			mListView = (PullToRefreshListView) findViewById(R.id.listview);
			mListView.setAdapter(mAdapter);
			mListView.setClickable(true);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// The label is the current date and time, shown in the pull-to-refresh
						// header as the last update.
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// FLG_GET_DATA only ends the refresh indicator; the comment list is not
						// reloaded on a pull.
						SendMessage(FLG_GET_DATA, null);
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
	 * 修改标题栏
	 */
	private void initTitle() {
		try {
			// title
			View titleview = findViewById(R.id.title);
			TextView tv = (TextView) titleview.findViewById(R.id.title_text);
			tv.setText(mStruTraceinfo.getProductName());
			Button title_bt_left = (Button) titleview.findViewById(R.id.title_bt_left);
			title_bt_left.setText("返回");
			title_bt_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ActivityCommentsNew.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			Button title_bt_right = (Button) titleview.findViewById(R.id.title_bt_right);
			title_bt_right.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null text throws inside the try and leaves the view unchanged.
	 */
	private void setTextView(TextView textView, String text) {
		try {
			if (text.length() > 0) {
				textView.setText(text);
			} else {
				textView.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 向handler发送消息
	 * 
	 * @param what
	 * @param arg
	 */
	public void SendMessage(int what, Object arg) {
		// Every UI change in this class goes through this message path, so worker-thread code can
		// call it.
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = arg;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handler事件
	private Handler mHandler = new Handler() {
		// The handler is created with the activity on the UI thread, so messages sent from the
		// delete thread are handled there, where views may be touched.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLG_GET_DATA:
					mListView.onRefreshComplete();
					break;
				case FLG_GET_DATA_END:
					// Reads mStruTraceinfo again because the delete thread has just replaced it
					// with the server's reply.
					mAdapter.setComments(mStruTraceinfo.comments);
					break;
				case FLG_GET_DATA_ERR:
					String str = (String) msg.obj;
					// An empty error text shows nothing.
					if (str.length() > 0) {
						show(str);
					}
					break;
				case FLG_DEL_DATA:
					try {
						StruComment comment = (StruComment)msg.obj;
						// The comment is removed from the local record before the request, and the
						// changed record is what the PUT sends.
						mStruTraceinfo.delComment(comment);
						// The network call runs off the UI thread; its outcome comes back only
						// through SendMessage.
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									// The target URL is the traceinfos base URL plus the record's
									// _id.
									String url = ComConstant.phoenix_url_traceinfos+"/"+mStruTraceinfo._id;
									String reqMethod = "PUT";
									// 失败时保留mStruTraceinfo, 以便再次删除
									StruTraceinfo result = SendTraceinfo.readXmlFile(url, mStruTraceinfo, reqMethod);
									if (result == null) {
										SendMessage(FLG_GET_DATA_ERR, "删除信息失败!");
									} else {
										mStruTraceinfo = result;
										SendMessage(FLG_GET_DATA_END, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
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
	 * Shows the given text as a long toast; the object is cast to String.
	 */
	public void show(Object obj) {
		Toast.makeText(context, (String) obj, Toast.LENGTH_LONG).show();
	}

	/**
	 * 询问对话框
	 * @param context
	 */
	public void DialogDel(Context context, final StruComment comment) {
		// Builds the confirmation from the dailog_comment layout, filled with the comment's
		// formatted time and text.
		try {
			LayoutInflater mInflate = LayoutInflater.from(this);
			View v = mInflate.inflate(R.layout.dailog_comment, null);

			TextView tvAcceptTitle = (TextView) v.findViewById(R.id.tvAcceptTitle);
			TextView tvAcceptTime = (TextView) v.findViewById(R.id.tvAcceptTime);
			TextView tvAcceptText = (TextView) v.findViewById(R.id.tvAcceptText);
			tvAcceptTitle.setText("亲,是否要删除该评论?");
			tvAcceptTime.setText(comment.getCommentTimeFormat());
			tvAcceptText.setText(comment.getComment());
			
			Dialog dialog = new AlertDialog.Builder(context).setView(v)
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Deletion is not done here but posted to mHandler, which runs the
								// FLG_DEL_DATA branch.
								SendMessage(FLG_DEL_DATA, comment);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// Cancel does nothing beyond the dialog closing.
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// **********************************************************************************************
	// ActivityListAdapter
	// *********************************************************************************************
	class ActivityListAdapter extends BaseAdapter {

		/**
		 * Row positions in the timeline: first, middle, last, or the only row, which is both first
		 * and last.
		 */
		private static final int TYPE_TOP = 0;
		private static final int TYPE_NORMAL = 1;
		private static final int TYPE_BOTTOM = 2;
		private static final int TYPE_TOP_BOTTOM = 3;
		
		
		/**
		 * Stores the list reference it is given, so changes made to the record's comments list
		 * show up on the next bind.
		 */
		ArrayList<StruComment> comments = null;
		Context context;
		
		public ActivityListAdapter(Context con){
			this.context = con;
		}

		public void setComments( ArrayList<StruComment> comments) {
			try {
				this.comments = comments;
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Example with 3 comments: 0 gives TYPE_TOP, 1 TYPE_NORMAL, 2 TYPE_BOTTOM; with 1 comment,
		 * position 0 is both first and last and gives TYPE_TOP_BOTTOM.
		 */
		public int getItemViewType(int position) {
			return position == 0 && position == getCount() - 1 ? TYPE_TOP_BOTTOM
					: position == 0 ? TYPE_TOP
							: position == getCount() - 1 ? TYPE_BOTTOM : TYPE_NORMAL;
		}
		
		@Override
		public int getCount() {
			try {
				// A null list counts as empty, so the list shows no rows before setComments is
				// called.
				if (this.comments != null) {
					return this.comments.size();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated for each call and convertView is not reused; if binding throws,
		 * null is returned.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				view = LayoutInflater.from(context).inflate(R.layout.item_comment_new, null);
				ViewHolder itemHolder = new ViewHolder(view);
				itemHolder.bindHolder(position);
			} catch (Exception e) {
				e.printStackTrace();
				view = null;
			}
			return view;
		}

		/**
		 * Looks up the row's views once and fills them for one position through bindHolder.
		 */
		public class ViewHolder {
			private TextView tvAcceptTime;
			private TextView tvAcceptStation;
			private TextView tvTopLine;
			private TextView tvBottomLine;
			private TextView tvDot;
			private ImageView ivdel;
			private RelativeLayout rlCenter;
			private MyGridView itl_mgv;//九宫格图片
	        private LinearLayout itl_ll_mgv;
	        private TextView itl_tv_address;
	        private ImageView itl_iv_address;
	        private LinearLayout itl_ll_clicke;
			private View view;

			public ViewHolder(View itemView) {
				try {
					tvAcceptTime = (TextView) itemView.findViewById(R.id.tvAcceptTime);
					tvAcceptStation = (TextView) itemView.findViewById(R.id.tvAcceptStation);
					tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
					tvBottomLine = (TextView) itemView.findViewById(R.id.tvBottomLine);
					tvDot = (TextView) itemView.findViewById(R.id.tvDot);
					ivdel = (ImageView) itemView.findViewById(R.id.ivdel);
					rlCenter = (RelativeLayout) itemView.findViewById(R.id.rlCenter);
					//九宫格
		            itl_mgv = (MyGridView) itemView.findViewById(R.id.itl_mgv);
		            itl_ll_mgv = (LinearLayout) itemView.findViewById(R.id.itl_ll_mgv);
		            itl_tv_address = (TextView) itemView.findViewById(R.id.itl_tv_address);
		            itl_iv_address = (ImageView) itemView.findViewById(R.id.itl_iv_address);
		            itl_ll_clicke = (LinearLayout) itemView.findViewById(R.id.itl_ll_clicke);
					view = itemView;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void bindHolder(int position) {
				try {
					if (comments != null) {
						StruComment _struComment = comments.get(position);
						// Defaults are set first, the middle-row look, and the type checks below
						// then override them for the edge rows.
						tvTopLine.setVisibility(View.VISIBLE);
						tvBottomLine.setVisibility(View.VISIBLE);
						tvAcceptTime.setTextColor(0xff9a9a9a);
						tvAcceptStation.setTextColor(0xff9a9a9a);
						tvDot.setBackgroundResource(R.drawable.timelline_dot_normal);
						// A single row hides both connector lines and takes the 0xff555555 text
						// color and the timelline_dot_first drawable.
						if (getItemViewType(position) == TYPE_TOP_BOTTOM) {
							tvTopLine.setVisibility(View.INVISIBLE);
							tvBottomLine.setVisibility(View.INVISIBLE);
							tvAcceptTime.setTextColor(0xff555555);
							tvAcceptStation.setTextColor(0xff555555);
							tvDot.setBackgroundResource(R.drawable.timelline_dot_first);
						}
						// The first row hides only the upper line; the last row hides the lower
						// line and takes the same color and dot as a single row.
						if (getItemViewType(position) == TYPE_TOP) {
							tvTopLine.setVisibility(View.INVISIBLE);
						} else if (getItemViewType(position) == TYPE_BOTTOM) {
							tvBottomLine.setVisibility(View.INVISIBLE);
							tvAcceptTime.setTextColor(0xff555555);
							tvAcceptStation.setTextColor(0xff555555);
							tvDot.setBackgroundResource(R.drawable.timelline_dot_first);
						}
						tvAcceptTime.setText(_struComment.getCommentTimeFormat());
						tvAcceptStation.setText(_struComment.getComment());

						//九宫格功能
						itl_mgv.setVisibility(View.GONE);
	                    itl_iv_address.setVisibility(View.GONE);
	                    itl_tv_address.setVisibility(View.GONE);
	                    
	                    // The comment is stored as the view's tag so the click listener reads it
	                    // back from the clicked view instead of keeping a position.
	                    itl_ll_clicke.setTag(_struComment);
	                    
	                    itl_ll_clicke.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View view) {
	                            try {
	                            	StruComment comment = (StruComment)view.getTag();
	                            	DialogDel(context, comment);
								} catch (Exception e) {
									e.printStackTrace();
								}
	                        }
	                    });
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
