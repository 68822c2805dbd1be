/*
 * Edit page for a product's trace record: it fills the form from the StruTraceinfo passed as the
 * Serializable argument "StruTraceinfo" and writes every change straight back into that same
 * object. Text fields use TextWatchers, the production date uses a DatePickerDialog, the address
 * comes from a map screen whose location setApf_et_address takes, and product images are managed
 * in a grid by PictureAdapter. Adding and deleting images each change the list on mStruTraceinfo,
 * then resetProductImg keeps the main image equal to the first entry, then the adapter is
 * refreshed. The host activity must be an ActivityProduct, since the add tile stores its
 * ImageDialog there.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadUtil;
import com.fennenor.tracebackto.zxing.data.StruImage;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ui.ActivityList;
import com.fennenor.tracebackto.zxing.ui.ActivityProduct;
import com.fennenor.tracebackto.zxing.ui.ImageDialog;
import com.fennenor.tracebackto.zxing.ui.ImageDialogView;
import com.fennenor.tracebackto.zxing.ui.MyGridView;

import java.util.ArrayList;
import java.util.List;

//产品
public class ProductFragment01_new extends Fragment {

    /**
     * Root view inflated in onCreateView; initView looks up every widget inside it.
     */
    private View view;
    private Context context;
    private Activity activity;

    /**
     * Shared mutable record: the watchers, date listener, map callback and image actions all write
     * into it, so it holds the edited state; it stays null if the argument is missing.
     */
    public StruTraceinfo mStruTraceinfo = null;

    private EditText apf_et_productName;
    private TextView apf_tv_quarantine_id;
    private EditText apf_et_productType;
    private TextView apf_tv_produceDate;
    private EditText apf_et_productPeriod;
    private EditText apf_et_productWeight;
    private EditText apf_et_productSpec;
    private MyGridView apf_gv_productImgs;
    private EditText apf_et_address;
    private LinearLayout apf_ll_address;
    /**
     * Kept so the image add and delete handlers can call setPictures after changing the list.
     */
    private PictureAdapter mPictureAdapter;

    public ProductFragment01_new() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.product_fragment01_new, container, false);
        context = getActivity();
        activity = getActivity();
        try {
            // With no arguments or a value of another type, the exception is caught,
            // mStruTraceinfo stays null, and initView leaves every widget unbound and empty.
            mStruTraceinfo = (StruTraceinfo) getArguments().getSerializable("StruTraceinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        return view;
    }

    /**
     * 输入的内容直接写入 mStruTraceinfo
     */
    private void initView() {
        try {
            // All binding is skipped when no record was passed, so the listeners below never see a
            // null record.
            if (mStruTraceinfo != null) {
                apf_et_productName = (EditText) view.findViewById(R.id.apf_et_productName);
                apf_tv_quarantine_id = (TextView) view.findViewById(R.id.apf_tv_quarantine_id);
                apf_et_productType = (EditText) view.findViewById(R.id.apf_et_productType);
                apf_tv_produceDate = (TextView) view.findViewById(R.id.apf_tv_produceDate);
                apf_et_productPeriod = (EditText) view.findViewById(R.id.apf_et_productPeriod);
                apf_et_productWeight = (EditText) view.findViewById(R.id.apf_et_productWeight);
                apf_et_productSpec = (EditText) view.findViewById(R.id.apf_et_productSpec);
                apf_gv_productImgs = (MyGridView) view.findViewById(R.id.apf_gv_productImgs);
                apf_et_address = (EditText) view.findViewById(R.id.apf_et_address);
                apf_ll_address = (LinearLayout) view.findViewById(R.id.apf_ll_address);

                // 先赋值再加监听，赋值时不回写
                apf_tv_quarantine_id.setText(mStruTraceinfo.getQuarantine_id());
                apf_et_productName.setText(mStruTraceinfo.getProductName());
                apf_et_productType.setText(mStruTraceinfo.getProductType());
                apf_et_productPeriod.setText(mStruTraceinfo.getProductPeriod());
                apf_et_productWeight.setText(mStruTraceinfo.getProductWeight());
                apf_et_productSpec.setText(mStruTraceinfo.getProductSpec());
                apf_et_address.setText(mStruTraceinfo.getAddress());
                apf_tv_produceDate.setText(mStruTraceinfo.getProduceDate());

                // Each watcher copies the whole current text into its field after every edit, so
                // the record always matches what is on screen.
                apf_et_productName.addTextChangedListener(new TextChanged() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        mStruTraceinfo.setProductName(editable.toString());
                    }
                });
                apf_et_productType.addTextChangedListener(new TextChanged() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        mStruTraceinfo.setProductType(editable.toString());
                    }
                });
                apf_et_productPeriod.addTextChangedListener(new TextChanged() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        mStruTraceinfo.setProductPeriod(editable.toString());
                    }
                });
                apf_et_productWeight.addTextChangedListener(new TextChanged() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        mStruTraceinfo.setProductWeight(editable.toString());
                    }
                });
                apf_et_productSpec.addTextChangedListener(new TextChanged() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        mStruTraceinfo.setProductSpec(editable.toString());
                    }
                });
                apf_et_address.addTextChangedListener(new TextChanged() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        mStruTraceinfo.setAddress(editable.toString());
                    }
                });

                // The quarantine id and production date are TextViews: the id is display only, and
                // the date changes only through this picker, which opens at the record's stored
                // year, month and day.
                apf_tv_produceDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // DatePickerDialog 的月份为 0-11
                        new DatePickerDialog(context,
                                mDateSetListener,
                                mStruTraceinfo.getYear(),
                                mStruTraceinfo.getMouth() - 1,
                                mStruTraceinfo.getDay()).show();
                    }
                });

                // 地图选择位置，结果 911 由 ActivityProduct 处理
                apf_ll_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the record to the map screen; the chosen place comes back later
                        // through setApf_et_address.
                        ActivityList.startActivityMap(getActivity(), mStruTraceinfo);
                    }
                });

                // The grid gets the list from getProductImgs; after each change setPictures hands
                // it the list again, so the grid follows the record.
                mPictureAdapter = new PictureAdapter(context, mStruTraceinfo.getProductImgs());
                apf_gv_productImgs.setAdapter(mPictureAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图返回的位置
     */
    public void setApf_et_address(StruTraceinfo data) {
        try {
            // If no record was passed, mStruTraceinfo is null and the NullPointerException is
            // caught, changing nothing.
            mStruTraceinfo.setLatitude(data.getLatitude());
            mStruTraceinfo.setLongitude(data.getLongitude());
            mStruTraceinfo.setAddress(data.getAddress());
            // setText fires the address watcher, which writes the same address back, so record and
            // field stay equal.
            apf_et_address.setText(data.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field initializer, so it exists before initView wires the date click to it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
            try {
                // The picker's month is zero-based, so one is added; parts are not zero-padded,
                // e.g. month index 2 and day 5 end the string in "-3-5".
                String date = mYear + "-" + (mMonth + 1) + "-" + mDay;
                apf_tv_produceDate.setText(date);
                // Label and record are set together here because the date has no TextWatcher.
                mStruTraceinfo.setProduceDate(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 产品主图取第一张图片
     */
    private void resetProductImg() {
        // An empty or null list sets the main image to the empty string; otherwise it takes index
        // 0, so deleting the first picture promotes the next one.
        ArrayList<String> imgs = mStruTraceinfo.getProductImgs();
        mStruTraceinfo.setProductImg((imgs != null && imgs.size() > 0) ? imgs.get(0) : "");
    }

    /**
     * Empty before and on methods, so each watcher above only has to implement afterTextChanged.
     */
    private abstract class TextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    /**
     * 产品图片，最后一格为添加按钮
     */
    public class PictureAdapter extends BaseAdapter {
        /**
         * Whatever list the caller passes in, with no copy made here; setPictures replaces it
         * after each change.
         */
        private List<String> pictures;
        private Context context;

        public PictureAdapter(Context context, List<String> pictures) {
            this.context = context;
            this.pictures = pictures;
        }

        public void setPictures(List<String> pictures) {
            this.pictures = pictures;
            // notifyDataSetChanged makes the grid call getView again for its cells, which rebuilds
            // them with fresh captured positions.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra cell for the add tile. Example: three pictures give four cells, positions
            // 0 to 2 show images and 3 is the add tile; a null list gives only the add tile.
            return (pictures != null) ? pictures.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for image positions; the add tile's position is one past the end of the
            // list.
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 当前显示的操作层，同时只显示一个
        private LinearLayout ii_ll_all_old = null;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Inflated fresh on each call, ignoring convertView, so every cell gets new
                // listeners bound to its current position.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img, null);
                ImageView ii_iv_image = (ImageView) convertView.findViewById(R.id.ii_iv_image);
                LinearLayout ii_ll_all = (LinearLayout) convertView.findViewById(R.id.ii_ll_all);
                LinearLayout ii_ll_del = (LinearLayout) convertView.findViewById(R.id.ii_ll_del);
                LinearLayout ii_ll_search = (LinearLayout) convertView.findViewById(R.id.ii_ll_search);
                // The last position is the add tile, because getCount adds one to the list size.
                if (position == (getCount() - 1)) {
                    ii_iv_image.setImageResource(R.drawable.btn_menu_add_product);
                    ii_iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ii_ll_all_old != null) {
                                ii_ll_all_old.setVisibility(View.GONE);
                            }
                            ((ActivityProduct) activity).mImageDialog = new ImageDialog(getContext(), getActivity());
                            ((ActivityProduct) activity).mImageDialog.initList(new ImageDialog.OnListItemClickListener() {
                                @Override
                                public void onItemClick(Object obj) {
                                    try {
                                        // The dialog hands back a StruImage; its URL is appended,
                                        // then the main image is recomputed, then the grid gets
                                        // the updated list.
                                        StruImage _struImage = (StruImage) obj;
                                        mStruTraceinfo.setProductImgsAdd(_struImage.getImgUrl());
                                        resetProductImg();
                                        mPictureAdapter.setPictures(mStruTraceinfo.getProductImgs());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            ((ActivityProduct) activity).mImageDialog.show();
                        }
                    });
                } else {
                    // Captured for the preview click below; it is the raw path, while CheckImg
                    // gives the full URL only for loading the thumbnail.
                    final String picture = pictures.get(position);
                    ComFunction.setImageViewSquare(ii_iv_image, ReadUtil.CheckImg(picture));
                    // The tag carries this cell's overlay, so the click handler can show it
                    // without capturing ii_ll_all.
                    ii_iv_image.setTag(ii_ll_all);
                    ii_iv_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ii_ll_all_old != null) {
                                ii_ll_all_old.setVisibility(View.GONE);
                            }
                            LinearLayout ii_ll_all = (LinearLayout) view.getTag();
                            ii_ll_all.setVisibility(View.VISIBLE);
                            // Remembered so the next click anywhere in the grid can hide it.
                            ii_ll_all_old = ii_ll_all;
                        }
                    });
                    ii_ll_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ii_ll_all_old != null) {
                                ii_ll_all_old.setVisibility(View.GONE);
                            }
                            // Passes the index captured at bind time; the delete dialog removes
                            // that index from the record.
                            DialogDel(context, position);
                        }
                    });
                    ii_ll_search.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (ii_ll_all_old != null) {
                                    ii_ll_all_old.setVisibility(View.GONE);
                                }
                                // The preview dialog gets the raw path rather than the CheckImg
                                // URL.
                                ImageDialogView mImageDialogView = new ImageDialogView(getContext(), picture);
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
     * 删除图片确认
     */
    public void DialogDel(Context context, final int postion) {
        try {
            // No title or icon, only the message with confirm and cancel buttons; only confirm
            // changes anything.
            Dialog dialog = new AlertDialog
                    .Builder(context)
                    .setTitle(null)
                    .setIcon(null)
                    .setMessage("亲,确认要删除吗？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Removes by index, then recomputes the main image, since removing
                                // index 0 changes which picture comes first, then refreshes the
                                // grid.
                                mStruTraceinfo.setProductImgsRemove(postion);
                                resetProductImg();
                                mPictureAdapter.setPictures(mStruTraceinfo.getProductImgs());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
