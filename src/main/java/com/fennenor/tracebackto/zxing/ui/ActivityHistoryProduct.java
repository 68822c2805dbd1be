/*
 * Shows a product's trace history as a list with a header, a line chart and one row per time
 * summary. onStart and each pull-to-refresh send FLG_GET_DATA to the UI-thread handler, which
 * closes the screen when the token is empty and otherwise starts a worker thread that calls
 * GetActives.readXmlFile twice with the product's quarantine_id. After each call the worker stores
 * the result in a field and posts FLG_GET_DATA_END, so the list is refreshed twice per load.
 * ActivityListAdapter reads those shared fields when it builds rows. The back key and the header's
 * back button both finish the activity.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmedor.chartlibrary.bean.Ccl_ChartPointOfDateAndInt;
import com.melmedor.chartlibrary.brokenline.Ccl_BrokenLineChart;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.DateUtil;
import com.fennenor.tracebackto.zxing.data.GetActives;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.StruActivesResult;
import com.fennenor.tracebackto.zxing.data.StruTimeSum;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ocr.Ocr;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class ActivityHistoryProduct extends Activity {

    /**
     * Message codes handled by mHandler; FLG_GET_DATA starts a load, FLG_GET_DATA_END redraws,
     * FLG_GET_DATA_ERR shows a toast and FLG_USER_EXIT closes the screen.
     */
    protected static final int FLG_GET_DATA_END = 1;

    protected static final int FLG_GET_DATA_ERR = 2;

    protected static final int FLG_GET_DATA = 0;
    protected static final int FLG_USER_EXIT = 6;

    /**
     * Read from the "StruTraceinfo" intent extra in onCreate; its quarantine_id is appended to
     * both request URLs and its product name fills the header.
     */
    private StruTraceinfo mStruTraceinfo = null;

    /**
     * Summary result from the second request; stays null until that request returns, and its
     * timeSums feed both the chart and the summary rows.
     */
    private StruActivesResult mStruActivesResultSumms = null;

    /**
     * Starts as an empty instance so the header can read getTotals() before the first request
     * replaces it.
     */
    private StruActivesResult mStruActivesResult = new StruActivesResult();

    private Activity mActivity = null;

    private Context context;
    private ActivityListAdapter mAdapter;

    private PullToRefreshListView mListView;

    private int PAGE = 1;
    private boolean PAGEGETNEXT = false;

    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper and every message below runs on the UI thread, one at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // msg.obj must be a String here; an empty message shows no toast.
                    case FLG_GET_DATA_ERR: {
                        String mess = (String) msg.obj;
                        if (mess.length() > 0) {
                            Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    // Arrives once after the product activities load and again after the summaries
                    // load, so the header total can change before the summary rows do.
                    case FLG_GET_DATA_END: {
                        initUserView();
                        break;
                    }
                    case FLG_GET_DATA: {
                        try {
                            // An empty token means no login session, so the screen is closed
                            // instead of loading.
                            String token = ReadConfig.getToken();
                            if ("".equals(token)) {
                                backLogin();
                            } else {
                                // The requests run off the UI thread; the worker only assigns
                                // fields and posts messages, leaving every view change to the
                                // handler.
                                new Thread() {
                                    public void run() {
                                        try {
                                            mStruActivesResult = GetActives
                                                    .readXmlFile(
                                                            ComConstant.phoenix_url_activesOfProduct
                                                                    + "?id=" + mStruTraceinfo.quarantine_id, false);

                                            SendMessage(FLG_GET_DATA_END, null);

                                            mStruActivesResultSumms = GetActives
                                                    .readXmlFile(
                                                            ComConstant.phoenix_url_activesSumms
                                                                    + "?id=" + mStruTraceinfo.quarantine_id, true);

                                            SendMessage(FLG_GET_DATA_END, null);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                    case FLG_USER_EXIT: {
                        backLogin();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user);
        try {
            context = this;
            mActivity = this;
            try {
                mStruTraceinfo = (StruTraceinfo) getIntent().getSerializableExtra("StruTraceinfo");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mAdapter = new ActivityListAdapter(context);
            mListView = (PullToRefreshListView) findViewById(R.id.listview);
            mListView.setAdapter(mAdapter);
            mListView.setClickable(true);
            // Pulling the list stamps the current date and time as the last-updated label and then
            // runs the same load that onStart does.
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(), System
                                        .currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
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
     * Returns false so onKeyDown reports the back key as unhandled, even though finish() has
     * already been called.
     */
    private boolean backLogin() {
        try {
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private void initUserView() {
        try {

            // Hides the pull-to-refresh indicator; this is called on every FLG_GET_DATA_END,
            // including the first of the two per load.
            mListView.onRefreshComplete();

            // If the summaries or their timeSums are null, the adapter gets null and shows only
            // the header and chart rows.
            if(mStruActivesResultSumms!=null&&mStruActivesResultSumms.timeSums!=null){
                mAdapter.setTraceinfoList(mStruActivesResultSumms.timeSums);
            }else{
                mAdapter.setTraceinfoList(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Ocr.onDestroy();
    }

    /**
     * Safe to call from the worker thread, because sendMessage queues the message on mHandler's
     * looper rather than running it directly.
     */
    public void SendMessage(int FlgGet, Object Mess) {
        try {

            Message msg = new Message();
            msg.what = FlgGet;
            msg.obj = Mess;

            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so coming back to this screen reloads both
        // results.
        SendMessage(FLG_GET_DATA, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) { // 如果是返回键
            return backLogin();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A null value makes length() throw; the exception is caught and the view keeps its previous
     * text.
     */
    private void setTextView(TextView tv, String value) {
        try {
            if (value.length() > 0) {
                tv.setText(value);
            } else {
                tv.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Row 0 is the header, row 1 is the chart, and row n (n ≥ 2) is summary n − 2 of
     * traceinfoList.
     */
    class ActivityListAdapter extends BaseAdapter {
        public Context context;
        /**
         * setTraceinfoList may set this to null, so every reader checks for null first.
         */
        public ArrayList<StruTimeSum> traceinfoList = new ArrayList<StruTimeSum>();

        public ActivityListAdapter(Context con) {
            this.context = con;
        }

        public void setTraceinfoList(
                ArrayList<StruTimeSum> _traceinfoList) {
            try {

                traceinfoList = _traceinfoList;

                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            try {
                if (traceinfoList != null) {
                    return traceinfoList.size()+2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 2;
        }

        @Override
        public Object getItem(int postion) {
            return null;
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            try {
                View view;
                if (postion == 0) {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_history_header, null);
                    setLayoutHeader(view);
                }else if (postion == 1) {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_history_chart, null);
                    setLayoutChart(view);
                } else {
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_history_summs, null);
                    setLayoutTraceinfo(view, postion-2);
                }
                return view;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Builds the chart points from traceinfoList and sets the Y-axis top to MaxVal/4 + MaxVal,
         * where MaxVal is the largest total but at least 8. For example, totals of at most 8 give
         * 8/4 + 8 = 10, a largest total of 40 gives 10 + 40 = 50, and 9 gives 2 + 9 = 11 because
         * of integer division.
         */
        private void setLayoutChart(View view) {
            try{
                Ccl_ChartPointOfDateAndInt[] Ccl_ChartPointOfDateAndInt_list = null;

                int MaxVal = 8;

                // With no summaries, a single zero point at the current time is drawn so the chart
                // still has data.
                if (traceinfoList == null) {
                    Ccl_ChartPointOfDateAndInt_list =new Ccl_ChartPointOfDateAndInt[1];
                    Ccl_ChartPointOfDateAndInt_list[0] =  new Ccl_ChartPointOfDateAndInt(new Date(), 0);
                }
                else if (traceinfoList.size() == 0) {
                    Ccl_ChartPointOfDateAndInt_list =new Ccl_ChartPointOfDateAndInt[1];
                    Ccl_ChartPointOfDateAndInt_list[0] =  new Ccl_ChartPointOfDateAndInt(new Date(), 0);
                }
                else if (traceinfoList.size() == 1) {
                    // With one summary, a zero point at a fixed start date is placed before it so
                    // the line has two points to join.
                    Ccl_ChartPointOfDateAndInt_list =new Ccl_ChartPointOfDateAndInt[2];

                    StruTimeSum _struTimeSum = traceinfoList.get(0);

                    if (MaxVal < _struTimeSum.getTotalsInt()) {
                        MaxVal = _struTimeSum.getTotalsInt();
                    }

                    Ccl_ChartPointOfDateAndInt_list[0] =  new Ccl_ChartPointOfDateAndInt(DateUtil.getTimeDate("2018-01-01"), 0);
                    Ccl_ChartPointOfDateAndInt_list[1] =  new Ccl_ChartPointOfDateAndInt(_struTimeSum.getTimeDate(), _struTimeSum.getTotalsInt());
                }
                else {

                    // With two or more summaries, one point is made per summary in list order, and
                    // the largest total is tracked along the way.
                    Ccl_ChartPointOfDateAndInt_list =new Ccl_ChartPointOfDateAndInt[traceinfoList.size()];

                    for (int i = 0; i < traceinfoList.size(); i++) {
                        StruTimeSum _struTimeSum = traceinfoList.get(i);
                        Ccl_ChartPointOfDateAndInt_list[i] =  new Ccl_ChartPointOfDateAndInt(_struTimeSum.getTimeDate(), _struTimeSum.getTotalsInt());

                        if (MaxVal < _struTimeSum.getTotalsInt()) {
                            MaxVal = _struTimeSum.getTotalsInt();
                        }
                    }
                }

                // The chart view is added to this container inside the chart row; since rows are
                // never reused, each getView call adds a new chart to a new container.
                RelativeLayout title_framelayout = (RelativeLayout) view.findViewById(R.id.title_framelayout);

                Ccl_BrokenLineChart chart = new Ccl_BrokenLineChart("", Ccl_ChartPointOfDateAndInt_list, context,MaxVal/4+MaxVal);

                title_framelayout.addView(chart.GetView());
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        /**
         * postion here is already an index into traceinfoList; an index at or past the list's end
         * leaves the inflated row unfilled.
         */
        private void setLayoutTraceinfo(View view, int postion) {
            try {
                if (traceinfoList != null) {
                    if (postion < traceinfoList.size()) {
                        StruTimeSum _struTimeSum = traceinfoList.get(postion);

                        LinearLayout iut_ll_top = (LinearLayout) view.findViewById(R.id.iut_ll_top);
                        LinearLayout iut_ll_line = (LinearLayout) view.findViewById(R.id.iut_ll_line);

                        // Only the first summary shows the iut_ll_top block, and every later row
                        // shows the iut_ll_line block instead.
                        iut_ll_top.setVisibility(View.GONE);
                        iut_ll_line.setVisibility(View.VISIBLE);
                        if (postion == 0) {
                            iut_ll_line.setVisibility(View.GONE);
                            iut_ll_top.setVisibility(View.VISIBLE);
                        }

                        TextView iut_name = (TextView) view
                                .findViewById(R.id.iut_name);
                        TextView iut_time = (TextView) view
                                .findViewById(R.id.iut_time);
                        // The name field shows the summary's totals string and the time field
                        // shows its time string.
                        setTextView(iut_name, _struTimeSum.getTotals());
                        setTextView(iut_time, _struTimeSum.getTime());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Fills the header from mStruTraceinfo's product name and the activities result's total;
         * before the first load finishes, the total comes from the empty StruActivesResult.
         */
        private void setLayoutHeader(View view) {
            try {

                Button title_bt_left = (Button) view
                        .findViewById(R.id.title_bt_left);

                TextView title_text = (TextView) view.findViewById(R.id.title_text);
                title_text.setText(mStruTraceinfo.getProductName());


                TextView au_screen_Count = (TextView) view.findViewById(R.id.au_screen_Count);
                au_screen_Count.setText(mStruActivesResult.getTotals());

                // The back button goes through the handler as FLG_USER_EXIT, which calls backLogin
                // and finishes the activity.
                View.OnClickListener backClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendMessage(FLG_USER_EXIT, null);
                    }
                };
                title_bt_left.setOnClickListener(backClick);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
