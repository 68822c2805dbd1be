/*
 * Shows and edits the track records of a StruTraceinfo read from the fragment arguments under the
 * key "StruTraceinfo". onCreateView reads that object, and initView then attaches an adapter that
 * draws one row per record plus a final "add" row. Tapping a row's fields opens an edit dialog, a
 * date picker or a delete confirmation. Each of these writes straight into mStruTraceinfo's record
 * list and then calls notifyDataSetChanged, so the list redraws from that shared object. Row
 * indices and record objects travel from the adapter to the listeners as view tags.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.data.StruRecord;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;

import java.util.ArrayList;

public class ProductFragment03 extends Fragment {

    private View view;
    private Context context;
    private ListView mListView;
    private ActivityListAdapter mAdapter;
    /**
     * Stays null if the arguments are missing or hold something else; getCount then falls back to
     * showing only the add row.
     */
    public StruTraceinfo mStruTraceinfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.activity_product_fragment03, container, false);
        context = getActivity();
        try {
            // If getArguments() returns null or the cast fails, the catch keeps view creation
            // going with mStruTraceinfo left null.
            mStruTraceinfo = (StruTraceinfo) getArguments().getSerializable("StruTraceinfo");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Must run after the arguments are read, because the adapter's getCount reads
        // mStruTraceinfo as soon as the list asks for rows.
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

    private void initView() {
        try {
            // The inner adapter reads the fragment's fields directly; the Activity context is only
            // used to inflate row layouts.
            mAdapter = new ActivityListAdapter(context);
            mListView = (ListView) view.findViewById(R.id.listview);
            mListView.setAdapter(mAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Casts obj to String, so passing any other type throws ClassCastException.
     */
    public void show(Object obj){
        Toast.makeText(context, (String)obj,Toast.LENGTH_SHORT).show();
    }

    /**
     * Expects v to be a TextView tagged with an Integer row index by setLayoutTraceinfo. It
     * pre-fills the dialog with the text currently shown, and OK writes the edited text into that
     * record's field value.
     */
    View.OnClickListener fieldvalueOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                int postion = (int)v.getTag();
                final StruRecord struRecord = mStruTraceinfo.getTrackRecords().get(postion);
                //使用自定义的dialog
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(context);
                final View dialogView = LayoutInflater.from(context)
                        .inflate(R.layout.item_edit,null);
                final EditText edit_text = (EditText)dialogView.findViewById(R.id.ie_et_text);
                edit_text.setText(((TextView)v).getText().toString());
                edit_text.setHint(R.string.des_trackrecords_fieldvalue);
                // Stores the index on the dialog view so the OK handler can read it back from
                // there.
                dialogView.setTag(postion);
                customizeDialog.setTitle(null);
                customizeDialog.setView(dialogView);
                customizeDialog.setNegativeButton("取消",null);
                customizeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks the record up by index again at the moment OK is pressed, then
                        // redraws the list so the row shows the new text.
                        int postion = (int)dialogView.getTag();
                        EditText edit_text = (EditText)dialogView.findViewById(R.id.ie_et_text);
                        StruRecord struRecord = mStruTraceinfo.getTrackRecords().get(postion);
                        struRecord.setFieldvalue(edit_text.getText().toString());
                        mAdapter.notifyDataSetChanged();
                    }
                });
                customizeDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Same flow as the field value editor, but it uses the fieldzh hint and writes through
     * setFieldzh.
     */
    View.OnClickListener fieldzhOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                int postion = (int)v.getTag();
                final StruRecord struRecord = mStruTraceinfo.getTrackRecords().get(postion);
                //使用自定义的dialog
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(context);
                final View dialogView = LayoutInflater.from(context)
                        .inflate(R.layout.item_edit,null);
                final EditText edit_text = (EditText)dialogView.findViewById(R.id.ie_et_text);
                edit_text.setText(((TextView)v).getText().toString());
                edit_text.setHint(R.string.des_trackrecords_fieldzh);
                dialogView.setTag(postion);
                customizeDialog.setTitle(null);
                customizeDialog.setView(dialogView);
                customizeDialog.setNegativeButton("取消",null);
                customizeDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int postion = (int)dialogView.getTag();
                        EditText edit_text = (EditText)dialogView.findViewById(R.id.ie_et_text);
                        StruRecord struRecord = mStruTraceinfo.getTrackRecords().get(postion);
                        struRecord.setFieldzh(edit_text.getText().toString());
                        mAdapter.notifyDataSetChanged();
                    }
                });
                customizeDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Unlike the text editors, this reads the StruRecord object itself from the tag, not an index.
     */
    View.OnClickListener recordDateOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try{
                StruRecord struRecord = (StruRecord)v.getTag();
                // DatePickerDialog months are zero-based, so a stored month of 3 opens the picker
                // on index 2, the third month.
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(context, mDateSetListener, struRecord.getYear(), struRecord.getMouth() - 1, struRecord.getDay());
                // The date-set listener is shared by all pickers, so the record is tagged onto the
                // picker to tell it which record to update.
                mDatePickerDialog.getDatePicker().setTag(struRecord);
                mDatePickerDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try{
                StruRecord struRecord = (StruRecord)view.getTag();
                // Converts the zero-based month back: picking month index 2 and day 7 in year Y
                // gives mMonth 3 and the string "Y-3-7", with no zero padding.
                int mMonth = monthOfYear + 1;
                String date = year + "-" + mMonth + "-" +dayOfMonth;
                struRecord.setRecordDate(date);
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Asks for confirmation before deleting the record at postion; the cancel button does nothing.
     */
    public void DialogDel(Context context, final int postion){
        try {
            Dialog dialog = new AlertDialog.Builder(context).setTitle(null).setIcon(null).setMessage("亲,确认要删除吗？"
            ).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // An int argument selects List.remove(int index), so later records shift
                        // down by one; the redraw re-tags every row with its new index.
                        mStruTraceinfo.getTrackRecords().remove(postion);
                        mAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create();
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Row count is the number of records plus one, and the last position is always the add row.
     */
    class ActivityListAdapter extends BaseAdapter {
        Context context;

        public ActivityListAdapter(Context con) {
            context = con;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            try{
                if (mStruTraceinfo.getTrackRecords() != null){
                    // For example, 3 records give 4 rows: positions 0 to 2 are records and
                    // position 3 is the add row.
                    return mStruTraceinfo.getTrackRecords().size() + 1;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when the list is null, or when mStruTraceinfo is null and the exception is
            // caught, leaving only the add row.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from mStruTraceinfo, so no item object is handed out here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call inflates a fresh layout. If inflation throws,
            // null is returned.
            View view = null;
            try {
                // Compares against getCount() - 1 so the add row stays last as records are added
                // or removed.
                if(position == getCount() - 1){
                    view = LayoutInflater.from(context).inflate(R.layout.item_user_trace_add, null);
                    setLayoutAdd(view,position);
                }else{
                    view = LayoutInflater.from(context).inflate(R.layout.item_track_records, null);
                    setLayoutTraceinfo(view,position);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Hides the top and bottom sections, keeps the connecting lines visible and labels the
         * row; tapping it appends an empty record.
         */
        private void setLayoutAdd(View view, int postion){
            try{
                LinearLayout iuta_ll_top = (LinearLayout)view.findViewById(R.id.iuta_ll_top);
                LinearLayout iuta_ll_line = (LinearLayout)view.findViewById(R.id.iuta_ll_line);
                LinearLayout iuta_ll_bottom = (LinearLayout)view.findViewById(R.id.iuta_ll_bottom);
                LinearLayout iuta_ll_bottom_line = (LinearLayout)view.findViewById(R.id.iuta_ll_bottom_line);
                TextView iuta_tv_name = (TextView)view.findViewById(R.id.iuta_tv_name);
                iuta_ll_top.setVisibility(View.GONE);
                iuta_ll_line.setVisibility(View.VISIBLE);
                iuta_ll_bottom.setVisibility(View.GONE);
                iuta_ll_bottom_line.setVisibility(View.VISIBLE);
                iuta_tv_name.setText("添加信息");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Creates the list on the first add, so a trace that arrived with no
                            // records can still be extended.
                            if(mStruTraceinfo.getTrackRecords() == null){
                                mStruTraceinfo.setTrackRecords(new ArrayList<StruRecord>());
                            }
                            // The new record takes the index the add row had, and the add row
                            // moves down one position after the redraw.
                            mStruTraceinfo.getTrackRecords().add(new StruRecord());
                            mAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setLayoutTraceinfo(View view, int postion){
            try{
                if (mStruTraceinfo.getTrackRecords() != null){
                    LinearLayout itr_ll_top_line = (LinearLayout)view.findViewById(R.id.itr_ll_top_line);
                    // The first record hides its top connector line; every later row shows it.
                    if(postion == 0){
                        itr_ll_top_line.setVisibility(View.GONE);
                    }else{
                        itr_ll_top_line.setVisibility(View.VISIBLE);
                    }
                    StruRecord _struRecord = mStruTraceinfo.getTrackRecords().get(postion);
                    LinearLayout itr_ll_right = (LinearLayout)view.findViewById(R.id.itr_ll_right);
                    // The delete area carries the row index that DialogDel receives on tap.
                    itr_ll_right.setTag(postion);
                    itr_ll_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int postion = (int)v.getTag();
                                DialogDel(context, postion);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    TextView itr_tv_fieldzh = (TextView)view.findViewById(R.id.itr_tv_fieldzh);
                    TextView itr_tv_fieldvalue = (TextView)view.findViewById(R.id.itr_tv_fieldvalue);
                    TextView itr_tv_recordDate = (TextView)view.findViewById(R.id.itr_tv_recordDate);
                    itr_tv_fieldzh.setText(_struRecord.getFieldzh());
                    itr_tv_fieldvalue.setText(_struRecord.getFieldvalue());
                    itr_tv_recordDate.setText(_struRecord.getRecordDate());
                    // Both text fields are tagged with the index and the date field with the
                    // record itself, matching what each shared listener casts its tag to.
                    itr_tv_fieldzh.setTag(postion);
                    itr_tv_fieldvalue.setTag(postion);
                    itr_tv_recordDate.setTag(_struRecord);
                    itr_tv_fieldzh.setOnClickListener(fieldzhOnClickListener);
                    itr_tv_fieldvalue.setOnClickListener(fieldvalueOnClickListener);
                    itr_tv_recordDate.setOnClickListener(recordDateOnClickListener);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
