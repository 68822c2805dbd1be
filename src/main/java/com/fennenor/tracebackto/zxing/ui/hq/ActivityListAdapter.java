/*
 * Adapts a list of name and price entries for a ListView, with a fixed header row on top. Row 0
 * always shows the column titles and row n shows entry n - 1; setStruPrice swaps in a new list and
 * tells the view to redraw.
 */
package com.fennenor.tracebackto.zxing.ui.hq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComLog;

import java.util.List;

/**
 * 蔬菜价格列表
 */
public class ActivityListAdapter extends BaseAdapter {

    Context context;

    /**
     * May be null, in which case getCount reports only the header row.
     */
    List<StruPrice> struPriceList;

    public ActivityListAdapter(Context con) {
        this.context = con;
        super.notifyDataSetChanged();
    }

    /**
     * 设置价格数据
     *
     * @param struPrice
     */
    public void setStruPrice(List<StruPrice> struPrice) {
        try {
            // Passing null clears the data rows and leaves only the header.
            struPriceList = struPrice;
            super.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        try {
            if (struPriceList != null) {
                // One extra row for the header: three prices give four rows.
                return struPriceList.size() + 1;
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

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        try {

            // Position 0 is the header, and a data row at position 2 shows struPriceList.get(1).
            // Each call inflates a new row without reusing convertView.
            if (position == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.item_price_title, null);
                setLayoutHeader(view);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_price, null);
                setLayoutData(view, position - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;

    }//end getView

    /**
     * 填充内容数据
     *
     * @param view
     * @param postion
     */
    private void setLayoutData(View view, int postion) {
        try {
            if (struPriceList != null) {
                StruPrice _struPrice = struPriceList.get(postion);

                TextView ip_tv_01 = (TextView) view.findViewById(R.id.ip_tv_01);
                TextView ip_tv_02 = (TextView) view.findViewById(R.id.ip_tv_02);
                setTextView(ip_tv_01, _struPrice.name);
                setTextView(ip_tv_02, _struPrice.price);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置标题内容
     *
     * @param view
     */
    private void setLayoutHeader(View view) {
        try {

            TextView ip_tv_01 = (TextView) view.findViewById(R.id.ip_tv_01);
            TextView ip_tv_02 = (TextView) view.findViewById(R.id.ip_tv_02);
            setTextView(ip_tv_01, "蔬菜名称");
            setTextView(ip_tv_02, "价格(元)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置item 的内容
     */
    private void setTextView(TextView textView, String text) {
        try {
            // Every value shown, the header titles included, is passed to ComLog.write first.
            ComLog.write(text);
            // A null text throws here, and the catch leaves the view with whatever text the layout
            // gave it.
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
     * 设置item color
     */
    private void setTextColor(TextView textView, String text) {
        // Maps the marker "priceUp" to colorUp, "priceDown" to colorDown, and anything else, null
        // included, to colorBlack. Calling equals on the literal keeps a null marker from
        // throwing.
        try {

            if ("priceUp".equals(text)) {
                textView.setTextColor(context.getResources().getColor(R.color.colorUp));
            } else if ("priceDown".equals(text)) {
                textView.setTextColor(context.getResources().getColor(R.color.colorDown));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
