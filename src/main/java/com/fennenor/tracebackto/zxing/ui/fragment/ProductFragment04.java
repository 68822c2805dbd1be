/*
 * Shows a trace record's production records as an editable list, with a final extra row that adds
 * a blank record. The StruTraceinfo model comes from the fragment arguments under the key
 * "StruTraceinfo" and is shared by the adapter, the delete dialog and the edit listeners. Each
 * record row tags its views so that shared listeners can find their target: the delete area holds
 * the list index, and the text fields hold the record itself. Every edit, add or delete changes
 * mStruTraceinfo first and then calls notifyDataSetChanged, so the rows are rebuilt from the
 * model.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.data.StruProductionRecord;
import com.fennenor.tracebackto.zxing.data.StruRecord;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;

import java.util.ArrayList;

public class ProductFragment04 extends Fragment {

	private View view;
	private Context context;
	private ListView mListView;
	private ActivityListAdapter mAdapter;
	/**
	 * Stays null until onCreateView reads the arguments, and stays null if reading them fails; the
	 * adapter then shows only the add row.
	 */
	public StruTraceinfo mStruTraceinfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_product_fragment03, container, false);
		context = getActivity();
		try {
			// A missing bundle or a wrong type throws here and is caught, so the view is still
			// built.
			mStruTraceinfo = (StruTraceinfo) getArguments().getSerializable("StruTraceinfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This must run after view and context are assigned in onCreateView, because it looks up the
	 * list inside view.
	 */
	private void initView() {
		try {
			mAdapter = new ActivityListAdapter(context);
			mListView = (ListView) view.findViewById(R.id.listview);
			mListView.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show(Object obj) {
		// The cast means a non-String argument throws ClassCastException.
		Toast.makeText(context, (String) obj, Toast.LENGTH_SHORT).show();
	}

	/*
	 * 提示是否删除对话框
	 */
	public void DialogDel(Context context, final int postion) {
		// The postion value is the index tagged on the row when it was bound. Confirming removes
		// that element from the production record list, and cancelling leaves the list unchanged.
		try {
			Dialog dialog = new AlertDialog.Builder(context).setTitle(null).setIcon(null).setMessage("亲,确认要删除吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						mStruTraceinfo.getProductionRecords().remove(postion);
						// Refreshing rebinds every row, so the index tags match the shortened list
						// again.
						mAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the production records followed by one trailing add row. It reads mStruTraceinfo on
	 * every call instead of keeping its own copy, so changes to the model appear after
	 * notifyDataSetChanged.
	 */
	class ActivityListAdapter extends BaseAdapter {

		Context context;

		public ActivityListAdapter(Context con) {
			context = con;
			notifyDataSetChanged();
		}

		/**
		 * With three records this returns 4, so positions 0 to 2 are records and 3 is the add row.
		 * If the list or mStruTraceinfo is null, it returns 1 and only the add row shows.
		 */
		@Override
		public int getCount() {
			try {
				if (mStruTraceinfo.getProductionRecords() != null) {
					// 由于最后有个添加动作，所以+1
					return mStruTraceinfo.getProductionRecords().size() + 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Ids are positions because getItem gives no record object to build an id from.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				// The last position is always the add row, so a record's index equals its list
				// position. convertView is not reused, so each call inflates a fresh row.
				if (position == getCount() - 1) {
					view = LayoutInflater.from(context).inflate(R.layout.item_user_trace_add, null);
					// 添加记录
					setLayoutAdd(view, position);
				} else {
					view = LayoutInflater.from(context).inflate(R.layout.item_track_records, null);
					// 生产记录
					setLayoutTraceinfo(view, position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * 添加记录项
		 */
		private void setLayoutAdd(View view, int postion) {
			try {
				LinearLayout iuta_ll_top = (LinearLayout) view.findViewById(R.id.iuta_ll_top);
				LinearLayout iuta_ll_line = (LinearLayout) view.findViewById(R.id.iuta_ll_line);
				LinearLayout iuta_ll_bottom = (LinearLayout) view.findViewById(R.id.iuta_ll_bottom);
				LinearLayout iuta_ll_bottom_line = (LinearLayout) view.findViewById(R.id.iuta_ll_bottom_line);
				TextView iuta_tv_name = (TextView) view.findViewById(R.id.iuta_tv_name);
				// The top and bottom parts are hidden and only the connector lines and the label
				// stay visible.
				iuta_ll_top.setVisibility(View.GONE);
				iuta_ll_line.setVisibility(View.VISIBLE);
				iuta_ll_bottom.setVisibility(View.GONE);
				iuta_ll_bottom_line.setVisibility(View.VISIBLE);
				iuta_tv_name.setText("添加信息");
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// The list is created on the first add when the model has none, so
							// getCount then moves from the null case to size + 1.
							if (mStruTraceinfo.getProductionRecords() == null) {
								mStruTraceinfo.setProductionRecords(new ArrayList<StruProductionRecord>());
							}
							// The new record is empty. Its text fields stay blank until they are
							// edited through the listeners below.
							mStruTraceinfo.getProductionRecords().add(new StruProductionRecord());
							mAdapter.notifyDataSetChanged();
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
		 * 生产记录
		 */
		private void setLayoutTraceinfo(View view, int postion) {
			try {
				if (mStruTraceinfo.getProductionRecords() != null) {
					LinearLayout itr_ll_top_line = (LinearLayout) view.findViewById(R.id.itr_ll_top_line);
					// The first row hides its upper connector line.
					if (postion == 0) {
						itr_ll_top_line.setVisibility(View.GONE);
					} else {
						itr_ll_top_line.setVisibility(View.VISIBLE);
					}
					StruProductionRecord _struRecord = mStruTraceinfo.getProductionRecords().get(postion);
					LinearLayout itr_ll_right = (LinearLayout) view.findViewById(R.id.itr_ll_right);
					// The index is stored on the view instead of being captured, so the click
					// reads the index from the latest binding.
					itr_ll_right.setTag(postion);
					itr_ll_right.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								int postion = (Integer) view.getTag();
								DialogDel(context, postion);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					TextView itr_tv_fieldzh = (TextView) view.findViewById(R.id.itr_tv_fieldzh);
					TextView itr_tv_fieldvalue = (TextView) view.findViewById(R.id.itr_tv_fieldvalue);
					TextView itr_tv_recordDate = (TextView) view.findViewById(R.id.itr_tv_recordDate);
					itr_tv_fieldzh.setText(_struRecord.getFieldzh());
					itr_tv_fieldvalue.setText(_struRecord.getFieldvalue());
					itr_tv_recordDate.setText(_struRecord.getRecordDate());

					// All three fields carry the same record. The shared listeners use the tag to
					// decide which record to change.
					itr_tv_fieldzh.setTag(_struRecord);
					itr_tv_fieldvalue.setTag(_struRecord);
					itr_tv_recordDate.setTag(_struRecord);

					itr_tv_fieldzh.setOnClickListener(fieldzhOnClickListener);
					itr_tv_fieldvalue.setOnClickListener(fieldvalueOnClickListener);
					itr_tv_recordDate.setOnClickListener(recordDateOnClickListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 字段值编辑
	 */
	OnClickListener fieldvalueOnClickListener = new OnClickListener() {
		// Opens a text dialog filled with the field's current text. The record moves through the
		// dialog view's tag to the confirm handler, which casts it to StruProductionRecord, as set
		// by setLayoutTraceinfo.
		@Override
		public void onClick(View view) {
			try {
				final StruRecord struRecord = (StruRecord) view.getTag();
				AlertDialog.Builder customizeDialog = new AlertDialog.Builder(context);
				final View dialogView = LayoutInflater.from(context).inflate(R.layout.item_edit, null);
				EditText edit_text = (EditText) dialogView.findViewById(R.id.ie_et_text);
				edit_text.setText(((TextView) view).getText().toString());
				edit_text.setHint(R.string.des_trackrecords_fieldvalue);
				dialogView.setTag(struRecord);
				customizeDialog.setTitle(null);
				customizeDialog.setView(dialogView);
				customizeDialog.setNegativeButton("取消", null);
				customizeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText edit_text = (EditText) dialogView.findViewById(R.id.ie_et_text);
						StruProductionRecord struRecord = (StruProductionRecord) dialogView.getTag();
						struRecord.setFieldvalue(edit_text.getText().toString());
						// The edited record is also passed to the model's own setter before the
						// list is refreshed.
						mStruTraceinfo.setProductionRecordFieldvalue(struRecord);
						mAdapter.notifyDataSetChanged();
					}
				});
				customizeDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 字段名编辑
	 */
	OnClickListener fieldzhOnClickListener = new OnClickListener() {
		// Works the same way as the field value editor, but writes the name field through
		// setFieldzh and setProductionRecordFieldzh.
		@Override
		public void onClick(View view) {
			try {
				final StruRecord struRecord = (StruRecord) view.getTag();
				AlertDialog.Builder customizeDialog = new AlertDialog.Builder(context);
				final View dialogView = LayoutInflater.from(context).inflate(R.layout.item_edit, null);
				EditText edit_text = (EditText) dialogView.findViewById(R.id.ie_et_text);
				edit_text.setText(((TextView) view).getText().toString());
				edit_text.setHint(R.string.des_trackrecords_fieldzh);
				dialogView.setTag(struRecord);
				customizeDialog.setTitle(null);
				customizeDialog.setView(dialogView);
				customizeDialog.setNegativeButton("取消", null);
				customizeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText edit_text = (EditText) dialogView.findViewById(R.id.ie_et_text);
						StruProductionRecord struRecord = (StruProductionRecord) dialogView.getTag();
						struRecord.setFieldzh(edit_text.getText().toString());
						mStruTraceinfo.setProductionRecordFieldzh(struRecord);
						mAdapter.notifyDataSetChanged();
					}
				});
				customizeDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 日期选择
	 */
	OnClickListener recordDateOnClickListener = new OnClickListener() {
		// DatePickerDialog takes a zero-based month, so a stored month of 5 opens the picker at
		// index 4. The record rides on the picker's tag so that mDateSetListener knows which
		// record to update.
		@Override
		public void onClick(View view) {
			try {
				StruRecord struRecord = (StruRecord) view.getTag();
				DatePickerDialog mDatePickerDialog = new DatePickerDialog(context, mDateSetListener, struRecord.getYear(), struRecord.getMouth() - 1, struRecord.getDay());
				mDatePickerDialog.getDatePicker().setTag(struRecord);
				mDatePickerDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 日期选择监听
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Adds 1 back to the zero-based month and joins the parts without zero padding. For
		// example, monthOfYear 2 and dayOfMonth 7 give year + "-3-7".
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			try {
				StruProductionRecord struRecord = (StruProductionRecord) view.getTag();
				int mMonth = monthOfYear + 1;
				String date = year + "-" + mMonth + "-" + dayOfMonth;
				struRecord.setRecordDate(date);
				// The model is updated before the refresh so that the rebuilt row shows the new
				// date.
				mStruTraceinfo.setProductionRecordDate(struRecord);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
}
