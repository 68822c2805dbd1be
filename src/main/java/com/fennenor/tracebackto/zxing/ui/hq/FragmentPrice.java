/*
 * Shows vegetable prices for a region in a list, fetches them over the network, and lets the user
 * pick another region from the title bar. onCreateView derives a region name from the activity's
 * "Address" extra, initTitle loads saved settings, and initView attaches an ActivityListAdapter
 * and posts message 100. Message 100 starts a thread that fetches prices for the region from
 * ReadConfig and posts 101. Message 101 passes the result to the adapter and, on failure, moves
 * the region one level up the picked path and fetches again. Region changes are saved through
 * ReadConfig, which later requests read back.
 */
package com.fennenor.tracebackto.zxing.ui.hq;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gk.lbc.address.utils.Cga_CallBackListen;
import com.gk.lbc.address.view.Cga_TextView;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.ReadConfig;

/**
 * 蔬菜行情
 */
public class FragmentPrice extends Fragment {

    private Activity mActivity;
    private View view;
    private Context context;
    private Cga_TextView title_right;

    /**
     * Written by the fetch thread and read by the Handler once message 101 arrives.
     */
    private StruPriceGet mStruPriceGet = null;

    private ActivityListAdapter mAdapter;

    private ListView mListView;

    /**
     * Region name derived from the activity extra; it is passed to ReadConfig.getShengFen wherever
     * a region name is needed.
     */
    private String Address = "";
    /**
     * Dot-separated path of the levels above the current region, as built in the picker callback;
     * a failed fetch removes one level.
     */
    private String AddressAll = "";
    public static FragmentPrice newInstance() {
        FragmentPrice fragment = new FragmentPrice();
        return fragment;
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100: {

                        Toast.makeText(context, "正在获取" + (ReadConfig.getShengFen(Address)) + "蔬菜行情...", Toast.LENGTH_SHORT).show();
                        new Thread() {//获取json数据
                            @Override
                            public void run() {
                                try {
                                    // The request uses the region ReadConfig holds at this moment,
                                    // so a region just saved by the picker or by a failed fetch is
                                    // the one fetched.
                                    mStruPriceGet = ReadPrice.readJson(ComConstant.URL_Price + "?area=" + (ReadConfig.getShengFen(Address)) + "&type=sc");//取得数据
                                    // readJson returns null instead of throwing on a failed
                                    // request, so 101 is then sent with that null stored.
                                    SendMessage(101, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    break;
                    case 101: {
                        // isOk is false when no entry had a price other than "0", and a failed
                        // request gives no result at all. The code then
                        // moves one level up the picked path and fetches again. Example:
                        // AddressAll "P.C." becomes region "C" and leaves "P".
                        if (mStruPriceGet == null || !mStruPriceGet.isOk) {
                            // The toast names the region that failed. The results of this attempt
                            // are still passed to the adapter after this block, even when a retry
                            // has been queued.
                            Toast.makeText(context, "获取" + (ReadConfig.getShengFen(Address)) + "蔬菜行情失败", Toast.LENGTH_SHORT).show();

                            // With an empty path there is nothing left to climb, so no further
                            // retry is sent.
                            if(AddressAll.length()>0){
                                // A trailing dot, as left by the picker callback, is cut first so
                                // the last segment is not empty.
                                if (AddressAll.lastIndexOf(".") == (AddressAll.length() - 1)) {
                                    AddressAll = AddressAll.substring(0, (AddressAll.length() - 1));
                                }
                                // This local Address hides the field, which keeps its value; the
                                // new region reaches the next request only through
                                // ReadConfig.setShengFen.
                                String Address = "";
                                // A dot at index 0 does not count as a separator, so ".C" becomes
                                // the region whole.
                                if (AddressAll.lastIndexOf(".") > 0) {
                                    Address = AddressAll.substring((AddressAll.lastIndexOf(".") + 1));
                                    AddressAll = AddressAll.substring(0, (AddressAll.lastIndexOf(".")));
                                } else {
                                    Address = AddressAll;
                                    AddressAll = "";
                                }
                                title_right.setText(Address);
                                ReadConfig.setShengFen(Address);
                                ReadConfig.saveSetting(context);
                                SendMessage(100, null);
                            }


                        }
                        //获取数据完成
                        mAdapter.setStruPrice(mStruPriceGet.results);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_price, container, false);
            context = getActivity();
            mActivity = getActivity();
            try {
                // The extra is cut down to a bare name. Text before the first "省" is kept, then
                // text after the first "国", so "X国Y省Z" becomes "X国Y" and then "Y". A match at
                // index 0 is left alone.
                Address = (String) mActivity.getIntent().getSerializableExtra("Address");
                if (Address.indexOf("省") > 0) {
                    Address = Address.substring(0, Address.indexOf("省"));
                }
                if (Address.indexOf("国") > 0) {
                    Address = Address.substring(Address.indexOf("国") + 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            initTitle();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }//end onCreateView


    /**
     * 初始化顶部标题栏
     */
    private void initTitle() {
        try {//城市选择接口
            // Settings are read before the title text is set, so getShengFen can use the saved
            // region.
            ReadConfig.readConfig(context);
            TextView tv = (TextView) view.findViewById(R.id.textview_name);
            tv.setText("蔬菜行情");
            title_right = (Cga_TextView) view.findViewById(R.id.title_right);
            title_right.setText(ReadConfig.getShengFen(Address));
            title_right.setOnClickListenerForButtom(new Cga_CallBackListen() {
                @Override
                public void request(String org1, String org2) {
                    try {
                        // Turns the picker's space-separated path into dots and removes the picked
                        // name. For example, org1 "A B C" with org2 "C" gives "A.B.", and the 101
                        // handler trims the trailing dot later.
                        AddressAll = org1.replaceAll(" ", ".");
                        AddressAll = (AddressAll.replaceAll(org2, ""));
                        title_right.setText(org2);
                        ReadConfig.setShengFen(org2);
                        ReadConfig.saveSetting(context);
                        SendMessage(100, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            TextView title_left = (TextView) view.findViewById(R.id.title_left);
            title_left.setVisibility(View.VISIBLE);
            title_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The back button closes the whole hosting activity.
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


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


    /**
     * 初始化页面组件
     */
    private void initView() {
        try {
            mAdapter = new ActivityListAdapter(context);
            mListView = (ListView) view.findViewById(R.id.listview);
            mListView.setAdapter(mAdapter);

            // The first fetch starts as soon as the list and adapter exist.
            SendMessage(100, null);//获取蔬菜数据

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送一个消息给handle
     */
    public void SendMessage(int what, Object arg) {
        // The fetch thread calls this to report completion, which moves handling onto the
        // Handler's thread.
        try {
            Message msg = new Message();
            msg.what = what;
            msg.obj = arg;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkData() {
    }

}//end class
