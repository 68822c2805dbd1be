/*
 * Shows the user's ID-card verification state, lets the user photograph an ID card, recognizes it
 * with the Baidu OCR SDK, then uploads the card image and sends the recognized name and ID number
 * to the user-edit endpoint. Control runs from onActivityResult to recIDCard, whose OCR callbacks
 * post FLG_CARD_OK or FLG_CARD_ERR to mHandler. FLG_CARD_OK posts FLG_PUT_DATA, which starts a
 * worker thread for the upload and the PUT and ends with FLG_GET_DATA_END, which rebuilds the
 * screen through initView. Worker threads and OCR callbacks post messages to mHandler rather than
 * touching views themselves. mFilePath, mPersonCard, mUser and mImageMax are written on one thread
 * and read on another.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.FileUtil;
import com.baidu.ocr.ui.util.PersonCard;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.CustomMultipartEntity;
import com.fennenor.tracebackto.zxing.com.LOG;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.com.UpdataImage;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.SendUserinfo;
import com.fennenor.tracebackto.zxing.data.StruImageUpdate;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.ocr.Ocr;

import java.io.File;

/**
 * 身份证管理
 * 包含 身份认证 拍照识别 上传身份信息等
 */

public class ActivityIDManageCard extends Activity implements View.OnClickListener {
    /**
     * Upload progress bar; FLG_UPDATA_SHOW shows and advances it, and FLG_UPDATA_OVER hides it
     * again.
     */
    public ProgressBar mIid_ll_progressBar;
    /**
     * Byte length of the file actually uploaded; the worker thread sets it before the upload
     * starts, and FLG_UPDATA_SHOW uses it as the denominator of the percentage.
     */
    public long mImageMax = 0;

    // 查询数据
    public static final int FLG_GET_DATA = 0;
    /**
     * Message codes handled by mHandler's switch; FLG_GET_DATA_ERR only shows a toast, so it also
     * carries success texts such as "修改用户信息成功!".
     */
    public static final int FLG_GET_DATA_END = 1;
    public static final int FLG_GET_DATA_ERR = 2;
    public static final int FLG_PUT_DATA = 4;

    /**
     * OCR stages: STA when recognition is requested, OK or ERR from the recognition callback.
     */
    public static final int FLG_CARD_STA = 5;
    public static final int FLG_CARD_OK = 6;
    public static final int FLG_CARD_ERR = 7;


    /**
     * PB codes show or hide the lbc_ll_pb recognition overlay; UPDATA codes drive
     * mIid_ll_progressBar during the upload.
     */
    public static final int FLG_PB_HIDDEN = 8;
    public static final int FLG_PB_SHOW = 9;
    public static final int FLG_UPDATA_OVER = 10;
    public static final int FLG_UPDATA_SHOW = 11;
    public static final int FLG_PUT_DATA_END = 12;


    private Context mContext;
    private Activity mActivity;
    /**
     * Comes from the "StruUser" intent extra and is replaced on worker threads after a successful
     * fetch or PUT; if the extra is absent it stays null, and setUserInfo's reads then throw into
     * its catch.
     */
    private StruUser mUser = null;
    private TextView pageTitle;
    public StruTraceinfo mStruTraceinfo = new StruTraceinfo();


    private ImageView lbc_iv_auth, lbc_iv_head_image, lbc_iv_head_idcard;
    private LinearLayout lbc_ll_pb;
    private TextView lbc_tv_name, lbc_tv_idcardnumber, lbc_ll_pb_tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mUser is read before initView because initView ends with setUserInfo, which displays
        // mUser.
        super.onCreate(savedInstanceState);
        // 去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lbc_activity_id_manage_card);
        mContext = this;
        mActivity = this;

        try {
            // A missing extra or a failed cast is caught here and leaves mUser null.
            mUser = (StruUser) getIntent().getSerializableExtra("StruUser");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
        Ocr.initAccessTokenWithAkSk(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity as soon as the key goes down; every key, back included, is
        // still passed on to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Also run again by FLG_GET_DATA_END, so it re-finds the views and re-attaches listeners each
     * time; the whole body is in one try, so an exception leaves later views unbound and
     * setUserInfo not called.
     */
    private void initView() {
        try {
            pageTitle = (TextView) this.findViewById(R.id.title_text);
            pageTitle.setText("身份认证");
            Button backIv = (Button) findViewById(R.id.title_bt_left);
            backIv.setOnClickListener(this);
            Button title_bt_right = (Button) findViewById(R.id.title_bt_right);
            title_bt_right.setText("保存");
            title_bt_right.setOnClickListener(this);
            // The save button is hidden, so its click branch to DialogSave does not fire while it
            // stays GONE.
            title_bt_right.setVisibility(View.GONE);

            //上传数据 旋转图标
            mIid_ll_progressBar = (ProgressBar) findViewById(R.id.mIid_ll_progressBar);
            mIid_ll_progressBar.setVisibility(View.GONE);


            // 中间内容
            lbc_iv_auth = (ImageView) findViewById(R.id.lbc_iv_auth);
            lbc_ll_pb = (LinearLayout) findViewById(R.id.lbc_ll_pb);
            lbc_ll_pb.setVisibility(View.GONE);
            lbc_iv_head_image = (ImageView) findViewById(R.id.lbc_iv_head_image);
            lbc_iv_head_image.setOnClickListener(this);
            lbc_iv_head_idcard = (ImageView) findViewById(R.id.lbc_iv_head_idcard);
            lbc_iv_head_idcard.setOnClickListener(this);
            lbc_tv_name = (TextView) findViewById(R.id.lbc_tv_name);
            lbc_tv_idcardnumber = (TextView) findViewById(R.id.lbc_tv_idcardnumber);

            // 点击身份证图片拍摄
            lbc_iv_head_idcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The capture result comes back through onActivityResult, which acts only on
                    // request code 102 with RESULT_OK.
                    Ocr.startActivityCamera(ActivityIDManageCard.this);
                }
            });


            lbc_ll_pb_tv = (TextView) findViewById(R.id.lbc_ll_pb_tv);
            // Called last because it writes into all of the views bound above.
            setUserInfo();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button finishes; the right button asks for confirmation before posting
        // FLG_PUT_DATA.
        switch (v.getId()) {
            case R.id.title_bt_left:
                finish();
                break;
            case R.id.title_bt_right:
                // 更新数据
                DialogSave(mContext);
                break;
            default:
                break;

        }
    }


    /**
     * A null context does nothing; obj is cast to String, so a non-String value throws inside the
     * try and no toast appears.
     */
    public static void show(Context contex, Object obj) {
        if (contex != null) {
            try {
                Toast.makeText(contex, (String) obj, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 显示用户信息
     */
    private void setUserInfo() {
        try {
            ComFunction.setImageViewCircular(lbc_iv_head_image, mUser.getHead_img_url_check());
            ComFunction.setImageViewSquarePeople(lbc_iv_head_idcard, mUser.getIdCard_check());
            setTextView(lbc_tv_name, mUser.getName());
            setTextView(lbc_tv_idcardnumber, mUser.getIdCardNumber());

            if (!"".equals(mUser.getIdCard()) && !"".equals(mUser.getName()) && !"".equals(mUser.getIdCardNumber())) {
                // 已经认证
                lbc_iv_auth.setImageResource(R.drawable.card_auth);
            } else {
                // 没有认证
                lbc_iv_auth.setImageResource(R.drawable.card_auth_no);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null text throws at length() and is caught, so the view keeps its previous text; an empty
     * text sets "".
     */
    private void setTextView(TextView textView, String text) {
        try {
            if (text.length() > 0) {
                textView.setText(text);
            } else {
                textView.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 发送 更新数据
    public void SendMessage(int what, Object arg) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = arg;
        mHandler.sendMessage(msg);
    }

    // 线程数据处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FLG_GET_DATA:
                        try {
                            // The network read runs off the main thread; the result comes back
                            // only through SendMessage.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    //获取用户信息
                                    StruUser _user = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + ReadConfig.getToken());
                                    //获取数据
                                    if (_user == null || _user.isRequestOK() == false) {
                                        SendMessage(FLG_GET_DATA_ERR, "获取用户信息失败");
                                    } else {
                                        // The stored user id is kept so later requests can find
                                        // the user.
                                        mUser = _user;
                                        //保存数据
                                        ReadConfig.setUserId(ActivityIDManageCard.this.mContext, mUser._id);
                                        SendMessage(FLG_GET_DATA_END, null);
                                    }
                                }
                            };
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case FLG_GET_DATA_END:
                        // Re-binding through initView calls setUserInfo, which redraws the screen
                        // from the current mUser.
                        initView();
                        break;
                    case FLG_GET_DATA_ERR:
                        // obj must be a String; a null obj throws at length() and the outer catch
                        // swallows it without a toast.
                        String msgstrno = (String) msg.obj;
                        if (msgstrno.length() > 0) {
                            Toast.makeText(mContext, msgstrno, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case FLG_PUT_DATA:

                        // Needs a photo path and a recognized name and number; mFilePath stays ""
                        // until recIDCard runs, so saving before any scan shows the re-shoot
                        // toast.
                        if ("".equals(mFilePath) || "".equals(mPersonCard.getName()) || "".equals(mPersonCard.getIdNumber())) {
                            // 没有重要信息
                            SendMessage(FLG_GET_DATA_ERR, "请重拍摄身份证照片!");
                        } else {
                            // 信息完成   开始上传数据
                            new Thread() {
                                @Override
                                public void run() {

                                    try {
                                        //上传身份证头像
                                        File fileOld = new File(mFilePath);
                                        File filenew = SaveBitmap.CropFileFromPath(mFilePath);
                                        // Uploads whichever file is smaller: with a 300 KB
                                        // original and a 120 KB crop, the crop is sent; the sizes
                                        // are equal only if the crop is not smaller, and then the
                                        // crop is sent too.
                                        File mFile = fileOld.length() < filenew.length() ? fileOld : filenew;
                                        // 初始化 为了上传进度
                                        mImageMax = mFile.length();
                                        // Blocks this worker thread until the upload ends; the
                                        // outcome is then read from UpdataImage's static
                                        // resultCode and result fields.
                                        UpdataImage.postImageMD(mFile, ComConstant.phoenix_url_imgupload, new CustomMultipartEntity.ProgressListener() {
                                            public int Max = 0;

                                            @Override
                                            public void transferred(long num) {
                                                LOG.W("recoder file HttpPost 视频传输 num=" + (int) num + " " + " mImageMax=" + mImageMax);
                                                // The long num is boxed to Long, and FLG_UPDATA_SHOW
                                                // casts it back to Long.
                                                SendMessage(FLG_UPDATA_SHOW, num);
                                            }
                                        });
                                        StruImageUpdate mStruImageUpdate = new StruImageUpdate();
                                        // The response is parsed only on HTTP 200 with a non-empty
                                        // body; otherwise the image URL is read from a fresh
                                        // StruImageUpdate.
                                        if (UpdataImage.resultCode == 200 && !"".equals(UpdataImage.result)) {
                                            mStruImageUpdate.setJsonStr(UpdataImage.result);
                                        }
                                        // The progress bar is hidden before the outcome is known,
                                        // so it also disappears when the upload failed.
                                        SendMessage(FLG_UPDATA_OVER, null);
                                        if ("".equals(mStruImageUpdate.getImgUrl())) {
                                            // 上传图片失败
                                            SendMessage(FLG_GET_DATA_ERR, "上传身份证图片失败!");
                                            return;
                                        }
                                        // 更新用户信息
                                        // The user is edited by id, so mUser._id must come from a
                                        // user loaded earlier.
                                        String url = ComConstant.phoenix_url_usersedit + "/" + mUser._id + "?access_token=" + ReadConfig.getToken();
                                        String reqMethod = "PUT";
                                        StruUser.PutDataIdCard _struUser = new StruUser.PutDataIdCard();
                                        _struUser.setIdCard(mStruImageUpdate.getImgUrl());
                                        _struUser.setName(mPersonCard.getName());
                                        _struUser.setIdCardNumber(mPersonCard.getIdNumber());
                                        // Only a PUT response with code 200 replaces mUser and counts
                                        // as success; a null response counts as failure.
                                        StruUser _user = SendUserinfo.readXmlFile(url, _struUser, reqMethod);
                                        if (null == _user) {
                                            SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
                                        } else if (_user.response == 200) {
                                            mUser = _user;
                                            SendMessage(FLG_GET_DATA_ERR, "修改用户信息成功!");
                                        } else {
                                            SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
                                        }
                                        // 刷新界面
                                        SendMessage(FLG_GET_DATA_END, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception in the crop, upload or PUT hides the
                                        // progress bar and reports an image-upload failure.
                                        SendMessage(FLG_UPDATA_OVER, null);
                                        SendMessage(FLG_GET_DATA_ERR, "上传身份证图片失败!");
                                    }


                                }
                            }.start();
                        }
                        break;
                    // Hides the recognition overlay and, when a text is given, shows it as a
                    // toast.
                    case FLG_PB_HIDDEN:
                        lbc_ll_pb.setVisibility(View.GONE);
                        String msg_err = (String) msg.obj;
                        if (msg_err != null) {
                            show(mContext, msg_err);
                        }
                        break;
                    case FLG_PB_SHOW:
                        lbc_ll_pb.setVisibility(View.VISIBLE);
                        String msg_sta = (String) msg.obj;
                        if (msg_sta != null) {
                            lbc_ll_pb_tv.setText(msg_sta + "");
                        }
                        break;
                    // Posted by recIDCard before recognizeIDCard is called, so the preview and the
                    // "正在识别..." overlay appear before any OCR result arrives.
                    case FLG_CARD_STA:
                        // 设置图标
                        lbc_iv_head_idcard.setImageDrawable(Drawable.createFromPath(mFilePath));
                        SendMessage(FLG_PB_SHOW, "正在识别...");
                        break;
                    case FLG_PUT_DATA_END:
                        finish();
                        break;
                    // Whatever was recognized, this case ends by posting FLG_PUT_DATA, so the
                    // upload starts without the save button; when the name or number is empty,
                    // FLG_PUT_DATA then rejects it with the re-shoot toast.
                    case FLG_CARD_OK:
                        // 正常读取
                        if ("".equals(mPersonCard.getName()) || "".equals(mPersonCard.getIdNumber())) {
                            // 没读取正常的名字或者身份证号码
                            SendMessage(FLG_PB_HIDDEN, "识别身份信息失败!");
                        } else {
                            // 读取OK
                            SendMessage(FLG_PB_HIDDEN, "识别身份信息完成!");
                        }
                        // 显示名字
                        setTextView(lbc_tv_name, mPersonCard.getName());
                        setTextView(lbc_tv_idcardnumber, mPersonCard.getIdNumber());
                        // The icon reflects the new scan only; a successful PUT later rebuilds it
                        // from mUser.
                        if ("".equals(mPersonCard.getName()) || "".equals(mPersonCard.getIdNumber())) {
                            // 没有认证的图片
                            lbc_iv_auth.setImageResource(R.drawable.card_auth_no);
                        } else {
                            lbc_iv_auth.setImageResource(R.drawable.card_auth);
                        }
                        //  上传数据
                        SendMessage(FLG_PUT_DATA, null);
                        break;
                    case FLG_CARD_ERR:
                        // 读取失败
                        SendMessage(FLG_PB_HIDDEN, "识别身份信息失败!");
                        break;
                    case FLG_UPDATA_SHOW:
                        // 上传进度  会回调上来若干次
                        long mIntProgress = (Long) msg.obj;
                        // The 1.0 factor forces floating-point division: 50000 of 200000 bytes
                        // gives 0.25 * 100 = 25, where integer division would give 0 before
                        // scaling.
                        int porgress = (int) (mIntProgress * 1.0 / mImageMax * 100);
                        LOG.W("porgress=" + porgress);
                        mIid_ll_progressBar.setVisibility(View.VISIBLE);
                        // The maximum is set to 100 each time because porgress is already a
                        // percentage.
                        mIid_ll_progressBar.setMax(100);
                        mIid_ll_progressBar.setProgress(porgress);

                        break;
                    case FLG_UPDATA_OVER:
                        // 上传数据完成
                        mIid_ll_progressBar.setVisibility(View.GONE);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 识别成功回调，身份证识别
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                if (null != data) {
                    String contentType = data.getStringExtra("contentType");
                    // The image path is taken from FileUtil.getSaveFile, not from the intent; only
                    // contentType comes from the result.
                    String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                    if (!TextUtils.isEmpty(contentType)) {
                        // contentType chooses the card side passed to OCR; values other than
                        // IDCardFront and IDCardBack are ignored.
                        if ("IDCardFront".equals(contentType)) {
                            recIDCard("front", filePath);
                        } else if ("IDCardBack".equals(contentType)) {
                            recIDCard("back", filePath);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Path of the last photo sent to recognition; "" means no scan yet, and FLG_PUT_DATA checks
     * for that.
     */
    private String mFilePath = "";
    /**
     * Filled by copyFrom in the OCR callback and reused for every scan; the handler reads it after
     * FLG_CARD_OK arrives.
     */
    private PersonCard mPersonCard = new PersonCard();

    /**
     * Confirm posts FLG_PUT_DATA, which goes through the same checks as an upload started after
     * recognition; cancel only closes the dialog.
     */
    public void DialogSave(Context context) {
        try {
            Dialog dialog = new AlertDialog.Builder(context)
                    .setMessage("亲,确认要保存信息吗？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                SendMessage(FLG_PUT_DATA, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets mFilePath before posting FLG_CARD_STA, because that case loads the preview from
     * mFilePath; recognition then runs asynchronously and reports back only through messages.
     */
    private void recIDCard(String idCardSide, String filePath) {
        // 发送身份识别  成功以后的处理
        try {
            mFilePath = filePath;
            SendMessage(FLG_CARD_STA, null);

            IDCardParams param = new IDCardParams();
            // The image file passed here is the same path that FLG_PUT_DATA later crops and
            // uploads.
            param.setImageFile(new File(filePath));
            // 设置身份证正反面
            param.setIdCardSide(idCardSide);
            // 设置方向检测
            param.setDetectDirection(true);
            // 设置图像参数压缩质量0-100, 越大图像质量越好但是请求时间越长
            param.setImageQuality(20);
            OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                @Override
                public void onResult(IDCardResult result) {
                    try {
                        if (result != null) {
                            // Copied on the callback's thread before FLG_CARD_OK is posted, so the
                            // handler sees the new name and number.
                            mPersonCard.copyFrom(result);
                            SendMessage(FLG_CARD_OK, null);
                        } else {
                            //  发送失败通知
                            SendMessage(FLG_CARD_ERR, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(OCRError error) {
                    try {
                        //  发送失败通知
                        SendMessage(FLG_CARD_ERR, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request reports a recognition failure and
            // then calls Ocr.onDestroy.
            e.printStackTrace();
            //  发送失败通知
            SendMessage(FLG_CARD_ERR, null);
            Ocr.onDestroy();
        }

    }


}
