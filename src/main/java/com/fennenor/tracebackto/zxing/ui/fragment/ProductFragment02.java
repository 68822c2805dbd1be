/*
 * Shows and edits the inspection part of a trace record that the host passes in the fragment
 * arguments under the key "StruTraceinfo". onCreateView reads that record, and then initView binds
 * the check result toggle, the two text fields, the date label and an image grid to the record's
 * quarantine info object. Every listener writes the user's change back through getQuarantine_inf()
 * when the event happens, so the host sees the edits in the same record it passed in. Images are
 * listed by the inner PictureAdapter. That adapter ends with an add tile that opens the host's
 * ImageDialog, and deletions go through the DialogDel confirmation.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadUtil;
import com.fennenor.tracebackto.zxing.data.StruImage;
import com.fennenor.tracebackto.zxing.data.StruQuarantineInf;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ui.ActivityProduct;
import com.fennenor.tracebackto.zxing.ui.ImageDialog;
import com.fennenor.tracebackto.zxing.ui.ImageDialogView;

import java.util.ArrayList;
import java.util.List;

//检验
public class ProductFragment02 extends Fragment{

    /**
     * Root layout inflated in onCreateView. initView looks up all its widgets here, so it must be
     * assigned before initView runs.
     */
    private View view;
    private Context context;
    /**
     * Kept apart from context only so the adapter can cast it to ActivityProduct and store the
     * image picker dialog on it.
     */
    private Activity activity;

    /**
     * Stays null if the arguments are missing or hold no StruTraceinfo. In that case initView
     * binds nothing and the screen keeps its layout defaults.
     */
    public StruTraceinfo mStruTraceinfo = null;

    private EditText apf_et_checkinfo;
    private EditText apf_et_detector;
    private TextView apf_tv_inspection_date;
    private ToggleButton apf_tb_checkResult;
    private GridView apf_gv_img;
    /**
     * Built in initView. The add callback and the delete confirmation both refresh it after
     * changing the record's image list.
     */
    private PictureAdapter mPictureAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_product_fragment02, container, false);
        context = getActivity();
        activity = getActivity();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        try {
            // A null Bundle or a value of another type throws here. The catch only logs it, so
            // layout inflation still succeeds.
            mStruTraceinfo =  (StruTraceinfo)getArguments().getSerializable("StruTraceinfo");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs last because it needs both view and mStruTraceinfo set.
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
     * The whole body is guarded by the null check and a catch-all. If one lookup or cast fails,
     * the widgets after it stay unbound and no error reaches the user.
     */
    private void initView() {

        try {
            if (mStruTraceinfo != null) {

                // Gives records without inspection data an empty object, so the getters and
                // setters below can be called without a null check.
                if(mStruTraceinfo.getQuarantine_inf() == null){
                    mStruTraceinfo.setQuarantine_inf(new StruQuarantineInf());
                }

                apf_et_checkinfo = view.findViewById(R.id.apf_et_checkinfo);
                apf_et_detector = view.findViewById(R.id.apf_et_detector);
                apf_tv_inspection_date = view.findViewById(R.id.apf_tv_inspection_date);
                apf_tb_checkResult = view.findViewById(R.id.apf_tb_checkResult);
                apf_gv_img = view.findViewById(R.id.apf_gv_img);

                // The initial state is set before the listener is attached, so loading the record
                // does not call setCheckResult.
                apf_tb_checkResult.setChecked(mStruTraceinfo.getQuarantine_inf().getCheckResultTorF());
                apf_tb_checkResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        mStruTraceinfo.getQuarantine_inf().setCheckResult(b);
                    }
                });

                // The fields are filled before the TextWatchers are added, so the initial setText
                // calls do not write the same values back into the record.
                apf_et_checkinfo.setText(mStruTraceinfo.getQuarantine_inf().getCheckinfo());
                apf_et_detector.setText(mStruTraceinfo.getQuarantine_inf().getDetector());
                apf_et_checkinfo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence,
                                              int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Stores the full field text after every edit, so the record always
                        // matches what is on screen.
                        mStruTraceinfo.getQuarantine_inf().setCheckinfo(editable.toString());
                    }
                });
                apf_et_detector.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence,
                                              int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        mStruTraceinfo.getQuarantine_inf().setDetector(editable.toString());
                    }
                });

                apf_tv_inspection_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored month is 1-based but DatePickerDialog expects 0-11. A stored
                        // month of 3 therefore opens the picker at index 2. The dialog is rebuilt
                        // on each click, so it starts from the latest saved date.
                        new DatePickerDialog(context,
                                mDateSetListener,
                                mStruTraceinfo.getQuarantine_inf().getYear(),
                                mStruTraceinfo.getQuarantine_inf().getMouth()-1,
                                mStruTraceinfo.getQuarantine_inf().getDay()).show();
                    }
                });
                // Shows the stored date string exactly as saved, which is the format that
                // mDateSetListener writes.
                apf_tv_inspection_date.setText(mStruTraceinfo.getQuarantine_inf().getInspection_date());


                mPictureAdapter = new PictureAdapter(context,mStruTraceinfo.getQuarantine_inf().getCheckImgs());
                apf_gv_img.setAdapter(mPictureAdapter);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the picked date, updates the label and the record together, and builds the string
     * without zero padding.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay){
            // The picker's month is 0-based. Picking month index 0 and day 5 in year Y gives the
            // text "Y-1-5".
            int month = mMonth+1;
            try {
                String date = mYear + "-" + month + "-" + mDay;
                apf_tv_inspection_date.setText(date);
                mStruTraceinfo.getQuarantine_inf().setInspection_date(date);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Queues a Message carrying what and obj on mHandler, which handles it on the Looper of the
     * thread that created the fragment.
     */
    public void SendMessage(int what, Object arg)
    { Message msg = new Message();
        msg.what = what;
        msg.obj = arg;
        mHandler.sendMessage(msg);
    }

    public void show(Object obj){
        // obj must be a String, because any other type throws ClassCastException at this cast.
        Toast.makeText(context, (String)obj, Toast.LENGTH_SHORT).show();
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            try{
                switch (msg.what) {

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Grid adapter over image URL strings that always shows one extra add tile after the images.
     * It keeps a reference to the list it is given instead of a copy it owns.
     */
    public class PictureAdapter extends BaseAdapter {
        private List<String> pictures = new ArrayList<>();
        private Context context;

        public PictureAdapter(Context context, List<String> pictures) {
            this.context = context;
            this.pictures = pictures;
        }

        public void setPictures(List<String> pictures) {
            try {
                this.pictures = pictures;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // The add tile is counted here. Three URLs give four cells, with positions 0 to 2 as
            // images and 3 as the add tile. A null list gives just the add tile.
            return (pictures != null) ? pictures.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // Only valid for image positions, because the add tile has no entry in the list.
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The overlay of the cell opened last. Every click hides it first, so at most one cell
         * shows its delete and preview buttons at a time.
         */
        private LinearLayout ii_ll_all_old = null;
        @Override
        public View getView(final  int position, View convertView, ViewGroup parent) {
            try {
                // A new item view is inflated on every call and convertView is ignored. Tags and
                // listeners are therefore always set for the current position and never left over
                // from a recycled cell.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img, null);
                ImageView ii_iv_image = (ImageView) convertView.findViewById(R.id.ii_iv_image);
                LinearLayout ii_ll_all = convertView.findViewById(R.id.ii_ll_all);
                LinearLayout ii_ll_del = convertView.findViewById(R.id.ii_ll_del);
                LinearLayout ii_ll_search = convertView.findViewById(R.id.ii_ll_search);
                // The last cell is the add tile, which getCount reserves beyond the list size.
                if (position == (getCount() - 1)) {
                    ii_iv_image.setImageResource(R.drawable.btn_menu_add_product);
                    ii_iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ii_ll_all_old != null) {
                                ii_ll_all_old.setVisibility(View.GONE);
                            }
                            ((ActivityProduct) activity).mImageDialog = new ImageDialog(getContext(),getActivity());
                            ((ActivityProduct) activity).mImageDialog.initList(new ImageDialog.OnListItemClickListener() {
                                @Override
                                public void onItemClick(Object obj) {
                                    try {
                                        StruImage _struImage = (StruImage)obj;
                                        mStruTraceinfo.getQuarantine_inf().setCheckImgsAdd(_struImage.getImgUrl());
                                        mPictureAdapter.setPictures(mStruTraceinfo.getQuarantine_inf().getCheckImgs());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            ((ActivityProduct) activity).mImageDialog.show();
                        }
                    });
                } else {
                    final String picture = pictures.get(position);
                    // Passes the result of ReadUtil.CheckImg for this URL to
                    // ComFunction.setImageViewSquare to fill the cell.
                    ComFunction.setImageViewSquare(ii_iv_image, ReadUtil.CheckImg(picture));

                    // The cell's overlay is stored as the image's tag so the click handler can
                    // find it from the clicked view alone.
                    ii_iv_image.setTag(ii_ll_all);
                    ii_iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ii_ll_all_old != null) {
                                ii_ll_all_old.setVisibility(View.GONE);
                            }
                            LinearLayout ii_ll_all = (LinearLayout) view.getTag();
                            ii_ll_all.setVisibility(View.VISIBLE);
                            ii_ll_all_old = ii_ll_all;
                        }
                    });
                    // The index is stored for DialogDel. Each refresh rebuilds every cell, so
                    // after a removal each tag again matches its current position.
                    ii_ll_del.setTag(position);
                    ii_ll_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (ii_ll_all_old != null) {
                                    ii_ll_all_old.setVisibility(View.GONE);
                                }
                                int postion = (Integer) view.getTag();
                                DialogDel(context, postion);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The URL is stored for the full-size preview opened by ImageDialogView.
                    ii_ll_search.setTag(picture);
                    ii_ll_search.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (ii_ll_all_old != null) {
                                    ii_ll_all_old.setVisibility(View.GONE);
                                }
                                String picture = (String) view.getTag();;
                                ImageDialogView mImageDialogView = new ImageDialogView(getContext(),picture);
                                mImageDialogView.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Asks the user to confirm before removing the image at postion. Only the positive button
     * changes the record, and cancelling leaves the record and the grid as they were.
     */
    public void DialogDel(Context context, final int postion) {
        try {
            Dialog dialog = new AlertDialog
                    .Builder(context)
                    .setTitle(null)
                    .setIcon(null)
                    .setMessage("亲,确认要删除吗？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {// 添加"Yes"按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Removes the entry from the record and then only calls
                                // notifyDataSetChanged, so the grid redraws from whatever list the
                                // adapter already holds.
                                mStruTraceinfo.getQuarantine_inf().setCheckImgsRemove(postion);
                                mPictureAdapter.notifyDataSetChanged();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加取消
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
