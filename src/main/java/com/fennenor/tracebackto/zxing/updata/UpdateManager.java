/*
 * Checks for a newer app version and downloads it through the system DownloadManager. The
 * constructor starts a thread that waits 200 ms, loads version data through ReadVersion and
 * compares it with the installed versionCode. It then posts either ShowMessage or CheckUpdateInfo
 * to mHandler, so all dialogs and toasts run on the handler's thread. Choosing to download
 * enqueues a request, stores its id in the static downloadId and posts DOWN_START. That starts a
 * one-second timer posting DOWN_UPDATE, which polls progress into the progress dialog until
 * DOWN_OVER cancels the timer. installApk is static and opens the file behind downloadId.
 */
package com.fennenor.tracebackto.zxing.updata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.DateUtil;
import com.fennenor.tracebackto.zxing.com.TextFormater;
import com.fennenor.tracebackto.zxing.data.StruVersion;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager {

    /**
     * Used for system services, inflating layouts and building dialogs, so it must be able to host
     * dialogs.
     */
    private Context mContext;
    // 是否是从登录页面过来
    private boolean mIsLogin;
    // 下载对话框提示内容。
    private String updateMsg = "有最新的软件包，为了不影响您的正常使用，请下载最新版本！";
    // 更新提示对话框
    private Dialog noticeDialog;
    // 下载对话框
    private Dialog downloadDialog;
    // 系统下载任务ID
    public static long downloadId;
    /**
     * Written by the check thread before it posts CheckUpdateInfo, then read when the user taps
     * download.
     */
    private String apkUrl = "";
    // 下载对话框中的进度条
    private ProgressBar mProgress;
    /**
     * The three labels below, like mProgress, are only assigned in showDownloadDialog and are
     * written on every poll.
     */
    private TextView dp_tv_time;
    private TextView dp_tv_process;
    private TextView dp_tv_count;

    /**
     * Created on DOWN_START and cancelled on DOWN_OVER.
     */
    private Timer timer;
    /**
     * Start of the download, used to compute the elapsed time shown in the dialog.
     */
    private long timerStart = 0;

    // 进度值
    private int progress;
    // 下载的文件名
    public static final String saveFileName = "凤岐追溯.apk";

    /* 下载开始 */
    private static final int DOWN_START = 0;
    /* 下载更新 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER = 2;
    /* 显示更新提示 */
    private static final int CheckUpdateInfo = 3;
    /* 显示已经是最新版本信息 */
    private static final int ShowMessage = 4;
    /* 下载取消 */
    private static final int DOWN_REMOVE = 5;

    /**
     * 下载处理消息的方法。
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs UpdateManager,
        // so construction must happen on a Looper thread such as the main thread.
        @Override
        public void handleMessage(Message msg) {
            // Any exception thrown by a case is printed and the message is dropped.
            try {
                switch (msg.what) {
                    case DOWN_UPDATE:
                        // Arrives once a second from the timer thread while the progress dialog is
                        // open.
                        queryDownloadManager(downloadId);
                        break;
                    case DOWN_REMOVE:
                        DownloadManager mDownloadManager = (DownloadManager) mContext
                                .getSystemService(Context.DOWNLOAD_SERVICE);
                        // Removing the task stops the download; DOWN_OVER, queued right after it,
                        // closes the dialog.
                        mDownloadManager.remove(downloadId);
                        break;
                    case CheckUpdateInfo:
                        showNoticeDialog();
                        break;
                    case DOWN_START:
                        timerStart = System.currentTimeMillis();
                        // A daemon timer, so it does not keep the process alive.
                        timer = new Timer(true);
                        TimerTask task = new TimerTask() {
                            public void run() {
                                // The timer thread only posts a message, so the view updates in
                                // queryDownloadManager run on the handler's thread.
                                mHandler.sendEmptyMessage(DOWN_UPDATE);
                            }
                        };
                        // First poll runs at once, then every 1000 ms until DOWN_OVER cancels the
                        // timer.
                        timer.schedule(task, 0, 1000);

                        break;
                    case DOWN_OVER:
                        // Stopping the timer stops polling; the system download itself keeps
                        // running unless DOWN_REMOVE was sent.
                        timer.cancel();
                        downloadDialog.dismiss();
                        break;
                    case ShowMessage:
                        // Callers coming from login get no "already latest" toast.
                        if (!mIsLogin) {
                            Toast.makeText(mContext, "已经是最新版本了!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    /**
     * 更新管理的构造方法,参数布尔值表示如果没有检测到新版本则不给予提示。
     */
    public UpdateManager(Context context, Boolean isLogin) {
        this.mContext = context;
        // isLogin is a Boolean that is unboxed here, so a null argument throws.
        this.mIsLogin = isLogin;
        new Thread() {
            @Override
            public void run() {
                try {
                    // 延时0.2秒
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    PackageManager pm = mContext.getPackageManager();
                    // Flag 0 is enough here because only versionCode is needed.
                    PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);

                    // The boolean result is ignored, and the decision below reads the shared
                    // mStruVersion field.
                    ReadVersion.readXmlFile(ComConstant.URL_Version);

                    // A null or empty download URL means no update, whatever the version code.
                    // Otherwise the update path is taken only when the installed code is strictly
                    // lower: installed 5 and remote 6 show the notice, while 6 and 6 show the
                    // message.
                    if (ReadVersion.mStruVersion.getUrl() == null) {
                        mHandler.sendEmptyMessage(ShowMessage);
                    }else if ("".equals(ReadVersion.mStruVersion.getUrl())) {
                        mHandler.sendEmptyMessage(ShowMessage);
                    } else if (pi.versionCode < ReadVersion.mStruVersion.getVersionCodeInt()) {
                        apkUrl = ReadVersion.mStruVersion.getUrl();
                        // 显示更新提示
                        mHandler.sendEmptyMessage(CheckUpdateInfo);
                    } else {
                        mHandler.sendEmptyMessage(ShowMessage);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /* 更新软件版本 */
    private void showNoticeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View v = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_updata, null);

            // Each label is filled from the fetched version data; setTextView hides any whose text
            // is empty.
            TextView du_title = (TextView) v.findViewById(R.id.du_title);
            TextView du_version = (TextView) v.findViewById(R.id.du_version);
            TextView du_time = (TextView) v.findViewById(R.id.du_time);
            TextView du_message = (TextView) v.findViewById(R.id.du_message);
            TextView du_size = (TextView) v.findViewById(R.id.du_size);

            setTextView(du_title,ReadVersion.mStruVersion.title);
            setTextView(du_version,ReadVersion.mStruVersion.versionName);
            setTextView(du_time,ReadVersion.mStruVersion.time);
            setTextView(du_message,ReadVersion.mStruVersion.message);
            setTextView(du_size,ReadVersion.mStruVersion.size);

            builder.setView(v);
            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog is built before the request is enqueued and before
                    // DOWN_START, so its views exist by the first poll.
                    dialog.dismiss();
                    // 显示下载对话框
                    showDownloadDialog();

                    // apkUrl holds the URL chosen by the version check.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
                    // 通知栏可见，下载完成后仍显示
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // 通知栏标题
                    request.setTitle(saveFileName);
                    // 通知栏详情
                    request.setDescription("正在下载");
                    // The package-archive MIME type is what lets the completed file open as an
                    // installable package.
                    request.setMimeType("application/vnd.android.package-archive");
                    // 设置下载的路径
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveFileName);
                    // 在下载UI中显示
                    request.setVisibleInDownloadsUi(true);

                    // 获取系统下载服务
                    DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Kept static so installApk can find this download without an UpdateManager
                    // instance.
                    downloadId = manager.enqueue(request);
                    // Starts the progress timer only after an id exists to poll.
                    mHandler.sendEmptyMessage(DOWN_START);
                }
            });
            // Only closes the notice; nothing is enqueued.
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            noticeDialog = builder.create();
            noticeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-empty text shows the view with that text, and empty text hides it with GONE. A null str
     * throws on length(), which is caught, and the view is left as it was.
     */
    private void setTextView(TextView textView, String str) {
        try {
            if (str.length() > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(str);
            } else {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示下载应用的对话框
     */
    private void showDownloadDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("软件版本更新");

            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.dialog_progress, null);
            mProgress = (ProgressBar) v.findViewById(R.id.dialog_progress);

            dp_tv_time = (TextView) v.findViewById(R.id.dp_tv_time);
            dp_tv_process = (TextView) v.findViewById(R.id.dp_tv_process);
            dp_tv_count = (TextView) v.findViewById(R.id.dp_tv_count);

            builder.setView(v);

            // Sends only DOWN_OVER: the dialog and polling stop, but the system download continues
            // with its notification.
            builder.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 关闭下载对话框，继续后台下载
                    mHandler.sendEmptyMessage(DOWN_OVER);
                }
            });

            // The two messages are handled in the order sent, so the task is removed before the
            // timer is cancelled and the dialog closed.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消下载并关闭对话框
                    mHandler.sendEmptyMessage(DOWN_REMOVE);
                    mHandler.sendEmptyMessage(DOWN_OVER);
                }
            });
            downloadDialog = builder.create();
            downloadDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装应用的方法。需要一个应用的上下文作为参数。
     */
    public static void installApk(Context context) {
        try {
            DownloadManager mDownloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // The DownloadManager returns null unless this id names a successfully completed
            // download, so nothing starts before then.
            Uri downloadFileUri = mDownloadManager.getUriForDownloadedFile(downloadId);

            if (downloadFileUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(downloadFileUri,
                        "application/vnd.android.package-archive");
                // Required when starting an activity from a context that may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询任务状态。
     */
    private void queryDownloadManager(long mId) {
        try {
            String bytesDownload = null;
            String status = null;
            String totalSize = null;

            DownloadManager mDownloadManager = (DownloadManager) mContext
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // Filtering by a single id yields at most one row.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(mId);
            Cursor cursor = mDownloadManager.query(query);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    bytesDownload = cursor.getString(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    status = cursor.getString(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    totalSize = cursor.getString(cursor
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // A percentage derived from the two byte counts: 512000 of 2048000 bytes gives
                    // 0.25 × 100 = 25.
                    progress = (int) ((Float.valueOf(bytesDownload) / Float
                            .valueOf(totalSize)) * 100);

                    // Elapsed time since DOWN_START set timerStart.
                    dp_tv_time.setText(DateUtil
                            .getElapsedTime(System.currentTimeMillis()
                                    - timerStart)
                            + "");
                    dp_tv_process.setText(progress + "%");
                    // Shows downloaded and total sizes, each formatted by TextFormater, joined
                    // with a slash.
                    dp_tv_count.setText(TextFormater.getDataSize(Long
                            .valueOf(bytesDownload))
                            + "/"
                            + TextFormater.getDataSize(Long
                            .valueOf(totalSize)));

                    mProgress.setProgress(progress);
                    // The counts are compared as strings. When they match, DOWN_OVER is posted
                    // after 1000 ms so the finished state stays visible for a second.
                    if (totalSize.equals(bytesDownload)) {
                        mHandler.sendEmptyMessageDelayed(DOWN_OVER, 1000);
                    }
                }
                // Closed only after every row is read; an exception before this point skips the
                // close.
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
