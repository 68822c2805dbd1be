/*
 * Shows the production records of one trace record as a vertical timeline and lets the user add,
 * edit or delete them. `onCreateView` reads a `StruTraceinfo` from the fragment arguments, then
 * `initView` builds the pull-to-refresh list and turns the bottom row into an "add" button. Add
 * and edit open `ActivityProductLogAdd` on the host activity with request code 1000. Delete
 * happens in a confirm dialog, which removes the record from the model and posts message 101.
 * `mHandler` acts on integer codes: 99, 100 and 101 upload the whole trace record on a worker
 * thread, 102 redraws the list and shows a toast, and 103 ends the refresh animation.
 * `mStruTraceinfo` is shared by the UI code and that worker thread, which replaces it with the
 * server's reply.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.SendTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruProductionRecord;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ui.ActivityProductLogAdd;
import com.fennenor.tracebackto.zxing.ui.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding one trace record whose production-record list drives the timeline adapter.
 */
public class ProductFragmentLogNew extends Fragment {
    private View view;
    private Context mContext;
    private Activity activity;
    private PullToRefreshListView rvTrace;
    private ActivityListAdapter mAdapter;
    /**
     * Public model, filled from the arguments, from `setStruTraceinfo`, or from the server
     * response after an upload.
     */
    public StruTraceinfo mStruTraceinfo = null;
    /**
     * Included row that `setLayoutAdd` turns into the "add log" button.
     */
    private LinearLayout apfl_ll_bottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_product_fragment_log_new, container, false);
        mContext = getActivity();
        activity = getActivity();

        try {
            // If there are no arguments or the key is absent, the exception or null is not
            // rethrown here, and the field keeps its previous value.
            mStruTraceinfo = (StruTraceinfo) getArguments().getSerializable("StruTraceinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        return view;
    }

    /**
     * Replaces the model and hands its record list to the adapter. `mAdapter` only exists after
     * `onCreateView` has run `initView`. An earlier call still assigns the field, but the adapter
     * update fails inside the catch.
     */
    public void setStruTraceinfo(StruTraceinfo mStruTraceinfo) {
        try {
            this.mStruTraceinfo = mStruTraceinfo;
            mAdapter.setTraceList(mStruTraceinfo.getProductionRecords());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        try {
            // The adapter stores the list reference it is given, so `getProductionRecords` decides
            // whether later changes to the model show up without `setTraceList`.
            mAdapter = new ActivityListAdapter(mContext, mStruTraceinfo.getProductionRecords());
            rvTrace = (PullToRefreshListView) view.findViewById(R.id.rvTrace);
            rvTrace.setAdapter(mAdapter);
            rvTrace.setClickable(true);
            rvTrace.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        // Pulling does not reload data. Message 103 only calls `onRefreshComplete`
                        // through the handler, so a pull just stamps the current date and time on
                        // the label and closes the indicator.
                        SendMessage(103, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // 注册上下文菜单
            registerForContextMenu(rvTrace);

            apfl_ll_bottom = (LinearLayout) view.findViewById(R.id.apfl_ll_bottom);
            // The bottom container is styled as a single "add" row, and clicking it anywhere
            // starts the add flow.
            setLayoutAdd(apfl_ll_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor with a blank record and `TypeAdd`. Because `startActivityForResult` is
     * called on the host activity, the result for code 1000 reaches that activity's
     * `onActivityResult`, not this fragment's.
     */
    View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent it = new Intent(mContext, ActivityProductLogAdd.class);
                it.putExtra("StruTraceinfo", mStruTraceinfo);
                it.putExtra("StruProductionRecord", new StruProductionRecord());
                it.putExtra("Type", ProductFragmentLogAdd.TypeAdd);
                // Request code 1000 is the same one the edit listener uses, so the receiver cannot
                // tell add from edit by this code alone.
                activity.startActivityForResult(it,
                        1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Casts `obj` to `String`; the handler's case 102 passes the "success" or "failure" text built
     * in the upload thread.
     */
    public void show(Object obj) {
        Toast.makeText(mContext, (String) obj, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Builds a read-only preview of the record (date, field value, address, pictures) and asks for
     * confirmation. Only the positive button changes the model, and the negative button just
     * closes the dialog.
     */
    public void DialogDel(Context context, final StruProductionRecord track) {
        try {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_track_log_dialog, null);
            TextView tvAcceptTime = (TextView) itemView.findViewById(R.id.tvAcceptTime);
            TextView tvAcceptStation = (TextView) itemView.findViewById(R.id.tvAcceptStation);
            tvAcceptTime.setText(track.getRecordDate());
            tvAcceptStation.setText(track.getFieldvalue());

            TextView itl_tv_address = (TextView) itemView.findViewById(R.id.itl_tv_address);
            itl_tv_address.setText(track.getAddress());
            MyGridView itl_mgv = (MyGridView) itemView.findViewById(R.id.itl_mgv);
            // The same picture-grid adapter as in the list rows, built with a null last argument.
            PicturesAdapter mPictureAdapter = new PicturesAdapter(mContext, track.getImgs(), track, null);
            itl_mgv.setAdapter(mPictureAdapter);

            // The record is tagged on the preview view, matching how list rows tag their clickable
            // area.
            itemView.setTag(track);

            Dialog dialog = new AlertDialog.Builder(context)
                    .setTitle("亲,确认要删除吗？")
                    .setView(itemView)
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The record is removed locally before the upload starts. Message
                                // 101 sets the toast verb to the delete text and then sends the
                                // whole modified trace record.
                                mStruTraceinfo.removeProductionRecords(track);
                                SendMessage(101, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit flow: reads the record that `bindHolder` stored as the tag of the clicked area, and
     * opens the editor with `TypeEdit` plus the full trace record.
     */
    View.OnClickListener fieldvalueOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The cast relies on `bindHolder` having called `setTag` with a
                // `StruProductionRecord` before attaching this listener.
                StruProductionRecord struRecord = (StruProductionRecord) view.getTag();
                Intent it = new Intent(mContext, ActivityProductLogAdd.class);
                it.putExtra("StruTraceinfo", mStruTraceinfo);
                it.putExtra("StruProductionRecord", struRecord);
                it.putExtra("Type", ProductFragmentLogAdd.TypeEdit);
                activity.startActivityForResult(it,
                        1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reuses the shared list-item layout: it hides the top and both bottom sections and keeps the
     * divider line visible. It then sets the label to "添加日志" and makes the whole passed view
     * clickable.
     */
    private void setLayoutAdd(View view) {
        try {
            LinearLayout iuta_ll_top = (LinearLayout) view.findViewById(R.id.iuta_ll_top);
            LinearLayout iuta_ll_line = (LinearLayout) view.findViewById(R.id.iuta_ll_line);
            LinearLayout iuta_ll_bottom = (LinearLayout) view.findViewById(R.id.iuta_ll_bottom);
            LinearLayout iuta_ll_bottom_line = (LinearLayout) view.findViewById(R.id.iuta_ll_bottom_line);
            TextView iuta_tv_name = (TextView) view.findViewById(R.id.iuta_tv_name);

            iuta_ll_top.setVisibility(View.GONE);
            iuta_ll_line.setVisibility(View.VISIBLE);
            iuta_ll_bottom.setVisibility(View.GONE);
            iuta_ll_bottom_line.setVisibility(View.GONE);
            iuta_tv_name.setText("添加日志");
            view.setOnClickListener(addOnClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action verb put in front of the toast text. It is set on the handler's thread before the
     * worker starts, and the worker reads it when it posts 102.
     */
    private String mType = "";

    /**
     * A no-argument `Handler` binds to the `Looper` of the thread that creates this fragment
     * instance, and cases 102 and 103 touch views there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Codes: 99 edit, 100 add, 101 delete (all three upload), 102 upload finished, 103
                // refresh finished.
                switch (msg.what) {
                    case 99:
                    case 100:
                    case 101:
                        // 执行接口上传
                        if (msg.what == 99) {
                            mType = "修改";
                        } else if (msg.what == 101) {
                            mType = "删除";
                        } else if (msg.what == 100) {
                            mType = "添加";
                        }
                        // The network call runs off the handler thread. The worker never touches
                        // views; it only replaces the model and posts 102.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    String url = ComConstant.phoenix_url_traceinfos;
                                    String reqMethod = "POST";
                                    // _id存在则为更新
                                    if (mStruTraceinfo._id.length() > 0) {
                                        url += "/" + mStruTraceinfo._id;
                                        reqMethod = "PUT";
                                    }
                                    // The whole `StruTraceinfo` is sent, not the single changed
                                    // record. A null result is treated as failure.
                                    StruTraceinfo result = SendTraceinfo.readXmlFile(url, mStruTraceinfo, reqMethod);
                                    if (result == null) {
                                        // 通过发送消息更新数据
                                        SendMessage(102, mType + "日志失败!");
                                    } else {
                                        // The server reply becomes the model, so case 102 shows
                                        // the server's record list, including any `_id` it
                                        // assigned.
                                        mStruTraceinfo = result;
                                        SendMessage(102, mType + "日志成功!");
                                    }
                                } catch (Exception e) {
                                    // An exception in the worker posts nothing, so no toast
                                    // appears and the list is not redrawn.
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case 102:
                        // Re-reads the list from the current model, which picks up the object
                        // swapped in by the worker thread.
                        mAdapter.setTraceList(mStruTraceinfo.getProductionRecords());
                        show(msg.obj);
                        break;
                    case 103:
                        // Closes the pull indicator started by the refresh listener.
                        rvTrace.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wraps `what` and `obj` in a new `Message` for `mHandler`. Callers on any thread have their
     * work done on the handler's thread, in the order they were sent.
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
     * Adapter that draws records as timeline rows. First and last positions get different
     * connector lines, dot and text colours.
     */
    class ActivityListAdapter extends BaseAdapter {
        private Context context;
        private static final int TYPE_TOP = 0;
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_BOTTOM = 2;
        private static final int TYPE_TOP_BOTTOM = 3;
        /**
         * The empty starting list is overwritten by the constructor argument, which may be null.
         * `getCount` and `getItem` treat null as an empty list.
         */
        private List<StruProductionRecord> traceList = new ArrayList<StruProductionRecord>();

        public ActivityListAdapter(Context context, List<StruProductionRecord> traceList) {
            this.context = context;
            this.traceList = traceList;
            this.notifyDataSetChanged();
        }

        public void setTraceList(List<StruProductionRecord> traceList) {
            this.traceList = traceList;
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return traceList == null ? null : traceList.get(position);
        }

        @Override
        public int getCount() {
            return traceList == null ? 0 : traceList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position types, by example: with one record, position 0 is `TYPE_TOP_BOTTOM`. With
            // three, positions 0, 1 and 2 give `TYPE_TOP`, `TYPE_NORMAL` and `TYPE_BOTTOM`.
            if (position == 0 && position == (getCount() - 1)) {
                return TYPE_TOP_BOTTOM;
            } else if (position == 0) {
                return TYPE_TOP;
            } else if (position == (getCount() - 1)) {
                return TYPE_BOTTOM;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // A new row is inflated on every call and `convertView` is ignored, so no row
                // state carries over between positions.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_track_log, null);
                ViewHolder itemHolder = new ViewHolder(convertView);
                itemHolder.bindHolder(traceList.get(position));
                // Defaults first (both lines, grey #999999 text, normal dot), then per-type
                // overrides. The last row and a lone row get darker #555555 text and the
                // first-style dot. The top row only hides its upper line.
                itemHolder.tvTopLine.setVisibility(View.VISIBLE);
                itemHolder.tvBottomLine.setVisibility(View.VISIBLE);
                itemHolder.tvAcceptTime.setTextColor(Color.parseColor("#999999"));
                itemHolder.tvAcceptStation.setTextColor(Color.parseColor("#999999"));
                itemHolder.tvDot.setBackgroundResource(R.drawable.timelline_dot_normal);
                // A single row hides both connector lines, since it has no neighbour above or
                // below.
                if (getItemViewType(position) == TYPE_TOP_BOTTOM) {
                    itemHolder.tvTopLine.setVisibility(View.INVISIBLE);
                    itemHolder.tvBottomLine.setVisibility(View.INVISIBLE);
                    itemHolder.tvAcceptTime.setTextColor(Color.parseColor("#555555"));
                    itemHolder.tvAcceptStation.setTextColor(Color.parseColor("#555555"));
                    itemHolder.tvDot.setBackgroundResource(R.drawable.timelline_dot_first);
                }
                if (getItemViewType(position) == TYPE_TOP) {
                    itemHolder.tvTopLine.setVisibility(View.INVISIBLE);
                } else if (getItemViewType(position) == TYPE_BOTTOM) {
                    itemHolder.tvBottomLine.setVisibility(View.INVISIBLE);
                    itemHolder.tvAcceptTime.setTextColor(Color.parseColor("#555555"));
                    itemHolder.tvAcceptStation.setTextColor(Color.parseColor("#555555"));
                    itemHolder.tvDot.setBackgroundResource(R.drawable.timelline_dot_first);
                }
                itemHolder.bindHolder(traceList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the row's subviews, looked up once per inflated row.
         */
        public class ViewHolder {
            private TextView tvAcceptTime, tvAcceptStation, tvTopLine, tvBottomLine, tvDot;
            private RelativeLayout rlCenter;
            private ImageView ivdel;

            private View view;
            private MyGridView itl_mgv;
            private LinearLayout itl_ll_mgv;
            private TextView itl_tv_address;
            private ImageView itl_iv_address;
            private LinearLayout itl_ll_clicke;

            public ViewHolder(View itemView) {
                try {
                    tvAcceptTime = (TextView) itemView.findViewById(R.id.tvAcceptTime);
                    tvAcceptStation = (TextView) itemView.findViewById(R.id.tvAcceptStation);
                    tvTopLine = (TextView) itemView.findViewById(R.id.tvTopLine);
                    tvBottomLine = (TextView) itemView.findViewById(R.id.tvBottomLine);
                    tvDot = (TextView) itemView.findViewById(R.id.tvDot);
                    ivdel = (ImageView) itemView.findViewById(R.id.ivdel);
                    rlCenter = (RelativeLayout) itemView.findViewById(R.id.rlCenter);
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

            /**
             * Fills date, field value and pictures, shows or hides the address, and marks the
             * clickable area as an edit trigger for this record.
             */
            public void bindHolder(final StruProductionRecord trace) {
                try {
                    tvAcceptTime.setText(trace.getRecordDate());
                    tvAcceptStation.setText(trace.getFieldvalue());
                    PicturesAdapter mPictureAdapter = new PicturesAdapter(mContext, trace.getImgs(), trace, null);
                    itl_mgv.setAdapter(mPictureAdapter);

					/*
                     * 当没有填写时,gone相应区域
					 */
                    if (trace.getAddress().length() > 0) {
                        // An empty address hides both the pin icon and the text. `getAddress` must
                        // not return null, or the length check throws and the rest of the binding
                        // is skipped.
                        itl_tv_address.setText(trace.getAddress());
                        itl_iv_address.setVisibility(View.VISIBLE);
                        itl_tv_address.setVisibility(View.VISIBLE);
                    } else {
                        itl_iv_address.setVisibility(View.GONE);
                        itl_tv_address.setVisibility(View.GONE);
                    }
                    // The tag carries the record to `fieldvalueOnClickListener`, which reads it
                    // back with `getTag`.
                    itl_ll_clicke.setTag(trace);
                    itl_ll_clicke.setOnClickListener(fieldvalueOnClickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
