/*
 * Shows either a product page or a given web address in a WebView inside a pull-to-refresh scroll
 * view. The title bar has a back button and, for scanned products, an activation button that opens
 * CaptureActivity with the product. onCreate picks the url from the intent extras: isWeb uses
 * isWebUrl, template products get an empty url, and other products get a url built from
 * phoenix_url_product. initWebView configures the WebView and its clients only for a non-empty
 * url. File uploads requested by the page are held as pending callbacks until onActivityResult
 * delivers the chosen file.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.CaptureActivity;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.SendData;
import com.fennenor.tracebackto.zxing.data.StruProduct;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 
 * 描    述：产品信息浏览器界面。
 *
 */
@SuppressLint("NewApi")
public class ActivityWebView extends Activity {
  /**
   * Request code for the onShowFileChooser path; onActivityResult checks it on Lollipop and later.
   */
  public final static int REQUEST_SELECT_FILE = 100;
  /**
   * Request code for the openFileChooser overloads; onActivityResult checks it below Lollipop.
   */
  private final static int FILECHOOSER_RESULTCODE = 1;

  public StruProduct _product; 
  public Context context; 
  /**
   * Single-Uri callback from openFileChooser, kept until onActivityResult answers it and clears
   * it.
   */
  private ValueCallback<Uri> mUploadMessage; 
  /**
   * Uri-array callback from onShowFileChooser; at most one is kept pending at a time.
   */
  public ValueCallback<Uri[]> uploadMessage;

  public boolean isScan = false;
  public boolean isTemplate = false;
  public boolean isWeb = false;
  public String isWebUrl = "";

  public Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      try {
        switch (msg.what) {
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_webview);

    context = this;
    // Unless isWeb is true, the StruProduct extra must be present, because both other branches
    // read _product.name.
    _product = (StruProduct) getIntent().getSerializableExtra("StruProduct");
    isScan = getIntent().getBooleanExtra("isScan", false);
    isTemplate = getIntent().getBooleanExtra("isTemplate", false);

    isWeb = getIntent().getBooleanExtra("isWeb", false);
    // When isWeb is true, the isWebUrl extra is needed. A missing one leaves url null, and
    // initWebView then stops at its url length check.
    isWebUrl = getIntent().getStringExtra("isWebUrl");

    String url = "";
    Button btn_del = (Button) findViewById(R.id.btnDelete);
    btn_del.setVisibility(View.GONE);

    // With formId "12" and dataId "34", a plain product loads phoenix_url_product + "/12/34". A
    // template product keeps url as "", so nothing is loaded.
    if (isWeb) {
      url = isWebUrl;
      initTitlView(getString(R.string.app_name));
    } else {
      if (isTemplate) {
        initTitlView(_product.name);
      } else {
        url = ComConstant.phoenix_url_product + "/" + _product.formId + "/" + _product.dataId;
        initTitlView(_product.name);
      }
    }
    initWebView(url);
  }

  /**
   * Asks for confirmation before deleting. Confirming requests phoenix_url_delete + "?id=" + the
   * product id (for example "?id=7") through SendData.ClickXml and then closes the screen.
   * Cancelling only dismisses the dialog.
   */
  private void showDelAlert() {
    try {
      AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
      myBuilder.setIcon(null);
      myBuilder.setTitle("确认删除");
      myBuilder.setMessage("点击确定按钮删除本产品");
      myBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          try {
            String del_url = ComConstant.phoenix_url_delete + "?id=" + _product.id;

            SendData.ClickXml(del_url);
            finish();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      myBuilder.setNegativeButton("取消", null);
      myBuilder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void onResume() {
    super.onResume();
  }

  /**
   * Wraps what and arg in a Message and posts it to handler, which was created on the thread that
   * built the activity.
   */
  public void sendMessage(int what, Object arg) {
    try {
      Message msg = new Message();
      msg.what = what;
      msg.obj = arg;
      handler.sendMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void exit() {
    try {
      finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the title text and makes the left button close the screen. The right button stays hidden
   * unless isScan is true.
   */
  private void initTitlView(String name) {
    TextView tv = (TextView) findViewById(R.id.title_text);
    tv.setText(name);

    Button title_bt_left = (Button) findViewById(R.id.title_bt_left);
    title_bt_left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exit();
      }
    });

    Button title_bt_right = (Button) findViewById(R.id.title_bt_right);
    title_bt_right.setVisibility(View.GONE);
    if (isScan) {
      title_bt_right.setVisibility(View.VISIBLE);
      title_bt_right.setText("激活");
      title_bt_right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            Intent it = new Intent(context, CaptureActivity.class);
            // With no product, pressing the activation button starts nothing.
            if (_product != null) {
              it.putExtra("StruProduct", _product);
              context.startActivity(it);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  // 加载web
  LinearLayout aw_ll_progressBar1 = null;
  PullToRefreshScrollView mScrollView1 = null;
  /**
   * True while a pull-triggered reload is running, so onPageStarted leaves the progress bar hidden
   * and the pull view shows its own indicator.
   */
  private boolean isOnRefresh = false;
  private WebView aw_webView1 = null;
  private String URL = "";

  @SuppressWarnings("deprecation")
  @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
  private void initWebView(String url) {
    try {
      aw_ll_progressBar1 = (LinearLayout) findViewById(R.id.aw_ll_progressBar1);
      mScrollView1 = (PullToRefreshScrollView) findViewById(R.id.scrollView1);
      // On a pull, the listener stamps the current date and time as the last-updated label, marks
      // a refresh in progress and reloads the page.
      mScrollView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
          try {
            String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            isOnRefresh = true;
            aw_webView1.reload();
            // Without a url no WebViewClient is set, so nothing else ends the refresh.
            if (url.length() == 0) {
              mScrollView1.onRefreshComplete();
              isOnRefresh = false;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        };
      });

      aw_webView1 = (WebView) findViewById(R.id.aw_webView1);

      // An empty url leaves the WebView with default settings and no clients. Pull-to-refresh
      // still calls reload on it, then ends at once.
      if (url.length() > 0) {

        WebSettings ws = aw_webView1.getSettings();
        ws.setJavaScriptEnabled(true);

        // 支持js
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        // 任意比例缩放
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); // 支持内容重新布局

        ws.setDisplayZoomControls(true);
        ws.setAllowFileAccess(true); // 允许访问文件
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setBuiltInZoomControls(true); // 设置显示缩放按钮
        ws.setSupportZoom(true); // 支持缩放

        ws.setDefaultTextEncodingName("utf-8");// 设置默认为utf-8

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAppCacheEnabled(true); // 说明支持缓存
        ws.setLightTouchEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // setInitialScale takes a percentage, so with a scaledDensity of 2.0 the page opens at 92
        // percent.
        aw_webView1.setInitialScale((int) (46 * metrics.scaledDensity));
        aw_webView1.loadUrl(url);

        aw_webView1.setWebViewClient(new WebViewClient() {
          // Runs for both the first load and each pull reload. It hides the progress bar, ends the
          // pull animation and clears isOnRefresh.
          public void onPageFinished(WebView view, String url) {
            try {
              super.onPageFinished(view, url);

              aw_ll_progressBar1.setVisibility(View.GONE);
              mScrollView1.onRefreshComplete();
              isOnRefresh = false;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          // The progress bar appears only for loads that were not started by a pull.
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
              super.onPageStarted(view, url, favicon);
              if (!isOnRefresh) {
                aw_ll_progressBar1.setVisibility(View.VISIBLE);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

        });
        // 设置 支持文件上传 显示webview对话框
        aw_webView1.setWebChromeClient(new WebChromeClient() {
          
          @Override
          public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
              // Any earlier pending callback is answered with null before the new one is stored,
              // so the page is not left waiting on it. Returning false tells the WebView that no
              // chooser was opened; in that case the stored callback has already been dropped.
              boolean flag = true;
              if (uploadMessage != null) {
                  uploadMessage.onReceiveValue(null);
                  uploadMessage = null;
              }
              uploadMessage = filePathCallback;
              Intent intent = fileChooserParams.createIntent();
              try {
                  startActivityForResult(intent, REQUEST_SELECT_FILE);
              } catch (ActivityNotFoundException e) {
                  uploadMessage = null;
                  Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                  flag = false;
              }
              return flag;
          }

            // These three overloads carry no @Override. Each stores the single-Uri callback and
            // opens a chooser for openable image content under FILECHOOSER_RESULTCODE, which the
            // pre-Lollipop branch of onActivityResult answers.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                    String capture) {
                mUploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
    
                ActivityWebView.this.startActivityForResult(
                        Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
              mUploadMessage = uploadMsg;
              Intent i = new Intent(Intent.ACTION_GET_CONTENT);
              i.addCategory(Intent.CATEGORY_OPENABLE);
              i.setType("image/*");
              ActivityWebView.this.startActivityForResult(Intent.createChooser(i, "File Browser"),
                      FILECHOOSER_RESULTCODE);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
              mUploadMessage = uploadMsg;
              Intent i = new Intent(Intent.ACTION_GET_CONTENT);
              i.addCategory(Intent.CATEGORY_OPENABLE);
              i.setType("image/*");
              ActivityWebView.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),
                      FILECHOOSER_RESULTCODE);
            }

        });
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // On Lollipop and later, only a REQUEST_SELECT_FILE result with a pending uploadMessage is
      // delivered; parseResult turns the result code and intent into the Uri array. Below
      // Lollipop, a FILECHOOSER_RESULTCODE result passes null when the user cancels or no intent
      // comes back. Any other request code on that branch shows a failure toast.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
          if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null)
              return;

          uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
          uploadMessage = null;
      }else {
          if (requestCode == FILECHOOSER_RESULTCODE) {
              if (null == mUploadMessage)
                  return;
              Uri result = intent == null || resultCode != ActivityWebView.this.RESULT_OK ? null
                      : intent.getData();
              mUploadMessage.onReceiveValue(result);
              mUploadMessage = null;
          } else
              Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show();

      }

  }


}
