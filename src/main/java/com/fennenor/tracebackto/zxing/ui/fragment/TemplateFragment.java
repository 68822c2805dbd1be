/*
 * Shows a pull-to-refresh list of template products fetched over the network, and opens a
 * product's web page when its row is tapped. refreshView queues one fetch task in the shared
 * allTask list and posts message 100. The Handler then starts a worker thread, which drains the
 * queue through doTask and posts each result back as a message whose what is the task ID. On its
 * own thread, the Handler stores the returned list in mProductList and sets a fresh
 * _ActivityListAdapter, which reads that field directly. onStop and onDestroy clear the queue, so
 * the worker loop ends after its current task.
 */
package com.fennenor.tracebackto.zxing.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.CaptureActivity;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.Task;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.ReadProductList;
import com.fennenor.tracebackto.zxing.data.StruProduct;
import com.fennenor.tracebackto.zxing.data.StruProductList;
import com.fennenor.tracebackto.zxing.ui.ActivityChildList;
import com.fennenor.tracebackto.zxing.ui.ActivityWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 产品模板
 */
public class TemplateFragment extends Fragment {

    private Activity activity;

    private View process;

    private View view;
    private Context context;

    /**
     * Read by the adapter on every getCount and getView call. The Handler replaces it whole when a
     * fetch returns, possibly with null, which getCount turns into an empty list.
     */
    public  StruProductList mProductList = new StruProductList();
    private static final int FLG_GET_PAGEFIRST = 0;//取得模板产品
    /**
     * Static, so every instance of this fragment shares one queue. The worker only ever runs the
     * first entry, and doTask removes it when done.
     */
    private static ArrayList<Task> allTask = new ArrayList<Task>();//任务
    /**
     * Non-null while a worker is running. startThread checks it so a second message 100 does not
     * start another worker, and the worker sets it back to null once the queue is empty.
     */
    private Thread mThread = null;// 线程
    private PullToRefreshListView lv;
    public _ActivityListAdapter mMyAdapter;

    private int widthPixels;
    private float density;
    /**
     * Created with no looper argument, so it handles messages on the thread that builds the
     * fragment, which is where the list view is updated.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FLG_GET_PAGEFIRST:
                         {
                            try {
                                lv.onRefreshComplete();
                                // The new list is taken here, on the list's thread, just
                                // before the new adapter is set.
                                mProductList = (StruProductList) msg.obj;
                                mMyAdapter = new _ActivityListAdapter(context);
                                lv.setAdapter(mMyAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Posted by refreshView so the worker is started from the Handler's thread
                    // after the task has been queued.
                    case 100: {
                        startThread();//启动任务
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
    /**
     * 退出程序
     */
    private void exit() {
        try {
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int _RequestCode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_phoenix_fragment_living, container, false);
        context = getActivity();
        activity = getActivity();
        // Screen width and density are kept for the adapter's image height calculation.
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        density = dm.density;
        initTitlView("产品模板");
        initView();
        // Starts the first load as soon as the view exists; later loads come from pull-to-refresh.
        refreshView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the queue makes the worker's while loop exit after the task it is on.
        stopThread();


    }


    private void initTitlView(String name) {
        TextView tv = (TextView) view.findViewById(R.id.title_text);
        tv.setText(name);

        Button title_bt_left = (Button) view.findViewById(R.id.title_bt_left);
        title_bt_left.setText("扫一扫");
        title_bt_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent it= new Intent(context, CaptureActivity.class);
                    it.putExtra("isWebCode",true);
                    context.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button title_bt_right = (Button) view.findViewById(R.id.title_bt_right);
        title_bt_right.setText("我的");
        title_bt_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent it= new Intent(context, ActivityChildList.class);
                    context.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        process = view.findViewById(R.id.progress);
        process.setVisibility(View.GONE);
        lv = (PullToRefreshListView) view.findViewById(R.id.freelook_listview);
        lv.setClickable(true);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    // Stamps the pull header with the current date and time in abbreviated form
                    // before reloading, so the next pull shows when the last refresh began.
                    String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refreshView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        registerForContextMenu(lv);

    }

    private void refreshView() {
        Log.w("ActivityHomeList", "刷新主界面");
         {
            // Any fetch still queued is dropped, so only the new one stays; a task the worker
            // already took still finishes and posts its result.
            allTask.clear();
            allTask.add(new Task(FLG_GET_PAGEFIRST, null));
        }

        SendMessage(100, null);//启动任务
    }

    /**
     * Fetches the template list once. If the server answered with code "403", it calls
     * ReadLogin.reLogin and fetches the same URL one more time. Any exception, including a null
     * first result, makes it return null, and the Handler then shows an empty list.
     */
    private StruProductList getPageFirst() {
        StruProductList list = null;
        try {
            String url=ComConstant.phoenix_url_templatelist+"/1/50";
            list = ReadProductList.readXmlFile(url);
            if ("403".equals(list.code)) {
                ReadLogin.reLogin();
                list = ReadProductList.readXmlFile(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    private void startThread() {
        if (mThread == null) {
            initThread();
        }
    }

    private void stopThread() {
        allTask.clear();
    }

    private void initThread() {
        mThread = new Thread() {
            public void run() {

                // Runs until the queue is empty, one task per pass, with a 100 ms pause between
                // passes.
                while (allTask.size() > 0) {
                    try {
                        // The queue's lock is held for the whole of doTask, including its network
                        // call.
                        synchronized (allTask) {
                            Task lasttask = allTask.get(0);
                            doTask(lasttask);
                        }
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared on exit so the next startThread call builds a new worker.
                mThread = null;
            }
        };
        mThread.start();
    }


    /**
     * Runs one task on the worker thread and always sends a message, even after a failure;
     * message.obj stays null when the fetch threw or the ID is unknown.
     */
    public void doTask(Task task) {
        Message message = mHandler.obtainMessage();
        try {
            switch (task.getTaskID()) {
                case FLG_GET_PAGEFIRST:
                {
                    message.obj = getPageFirst();
                }
                break;
                default:
                    break;
            }
        } catch (Exception es) {
            es.printStackTrace();
        }
        message.what = task.getTaskID();
        // The task is removed before the message is sent, so by the time the Handler sees the
        // result the queue no longer holds it and the worker loop can end.
        allTask.remove(task);
        mHandler.sendMessage(message);
    }

    /**
     * Builds a plain Message and posts it to the Handler; refreshView uses it with what 100 to
     * start the worker.
     */
    public void SendMessage(int what, Object arg) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = arg;
        mHandler.sendMessage(msg);
    }

    /**
     * Expects a String; any other object makes the cast throw, and the exception is not caught
     * here.
     */
    public void show(Object obj) {
        Toast.makeText(context, (String) obj, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopThread();
    }

    // listview 滑动加载item数据
    class _ActivityListAdapter extends BaseAdapter {
        Context context;
        /**
         * One holder shared by all rows. It is refilled for each row in setListLayoutBrilliant and
         * used only while that row is being filled.
         */
        private ViewHolder vh = new ViewHolder();

        public _ActivityListAdapter(Context con) {
            this.context = con;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Null checks on both the list and its data make a failed fetch show zero rows.
            return (mProductList != null && mProductList.data != null) ? mProductList.data.size() : 0;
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
            // A new row is inflated on every call; convertView is not reused.
            View weiboitem = null;
            try {

                StruProduct _uiItem = mProductList.data.get(position);
                weiboitem = LayoutInflater.from(context).inflate(R.layout.itemview_home_product, null);
                setListLayoutBrilliant(weiboitem, _uiItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return weiboitem;
        }

        /**
         * Binds one product to a freshly inflated row. It hides every optional part, sizes the
         * image, attaches the product as the row's tag for the click handler, then shows the name
         * and image.
         */
        private void setListLayoutBrilliant(View weiboitem, StruProduct mStruProduct) {
            try {
                vh.ihpRightLayout = (LinearLayout) weiboitem.findViewById(R.id.ihpRightLayout);
                vh.ihpRightLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                vh.ihpName = (LinearLayout) weiboitem.findViewById(R.id.ihpName);
                vh.ihpContentName = (TextView) weiboitem.findViewById(R.id.ihpContentName);//标题
                vh.tvItemContent = (TextView) weiboitem.findViewById(R.id.tvItemContent);//内容
                vh.ihpImage = (ImageView) weiboitem.findViewById(R.id.ihpImage);//图片
                vh.tvItemDate = (TextView) weiboitem.findViewById(R.id.tvItemDate);
                vh.tvItemDate_flg = (TextView) weiboitem.findViewById(R.id.tvItemDate_flg);
                vh.tvItemDate_flg.setVisibility(View.GONE);
                vh.tvItemDate.setVisibility(View.GONE);
                vh.ihpContentName.setVisibility(View.GONE);
                vh.ihpName.setVisibility(View.GONE);
                vh.tvItemContent.setVisibility(View.GONE);
                // The image height set next is the screen width minus 14 dp in pixels, times 9,
                // divided by 16 with integer division. For example, widthPixels 1080 at density 3
                // gives (1080 - 42) * 9 / 16 = 583 px.
                vh.ihpImage.setVisibility(View.GONE);

                // 图片按 16:9 显示
                vh.ihpImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((widthPixels - ((int) (14 * density))) * 9 / 16)));


                weiboitem.setTag(mStruProduct);
                weiboitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent it = new Intent(context, ActivityWebView.class);
                            // The product comes from the clicked view's tag rather than from a
                            // list position, so it is the one this row was bound to.
                            StruProduct _StruProduct = (StruProduct) v.getTag();
                            if (_StruProduct != null) {
                                it.putExtra("StruProduct", _StruProduct);
                                it.putExtra("isScan", false);
                                it.putExtra("isTemplate", true);
                                context.startActivity(it);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The name line appears only for a non-empty name; otherwise it stays hidden from
                // the reset above.
                if (mStruProduct.name.length() > 0) {
                    vh.tvItemContent.setText(mStruProduct.name);
                    vh.tvItemContent.setVisibility(View.VISIBLE);
                }
                // The image area is always shown at its computed size, even when there is no image
                // URL to load.
                vh.ihpImage.setVisibility(View.VISIBLE);

                // The shared ImageLoader loads the image with options and a listener from
                // ComFunction; an empty URL skips loading.
                if (mStruProduct.image.length() > 0) {
                    ImageLoader.getInstance().displayImage(mStruProduct.image, vh.ihpImage, ComFunction.options_square, ComFunction.animateFirstListener);

                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only groups one row's views during binding; it is never stored on the row as a tag.
         */
        class ViewHolder {
            LinearLayout ihpRightLayout;
            TextView tvItemDate_flg;
            TextView tvItemDate;
            LinearLayout ihpName;
            TextView ihpContentName;//标题
            ImageView ihpImage;//图片
            TextView tvItemContent;//内容

        }
    }
}
