/*
 * Shows the signed-in user's profile on a settings screen and saves changes to it. All work goes
 * through mHandler: SendMessage posts a code and payload, and the handler starts background
 * threads for network reads, writes and image uploads. Those threads post result codes back, so
 * toasts, the end of pull-to-refresh and view redraws happen on the main thread. mUser is the
 * shared state: it is filled from the launching Intent, replaced after a successful fetch or save,
 * and read by setUserInfo on each redraw. A head-image change goes from the popup through camera
 * or gallery, then crop, then onActivityResult, then the FLG_PUT_IMAGE upload, then FLG_PUT_DATA
 * with the new image URL.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.ComPermissions;
import com.fennenor.tracebackto.zxing.com.CustomMultipartEntity;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.com.UpdataImage;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.SendUserinfo;
import com.fennenor.tracebackto.zxing.data.StruImageUpdate;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.updata.UpdateManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.joker.api.Permissions4M;

import java.io.File;

/**
 * Handles clicks for the title back button and the head image; the other rows get their own
 * listeners in initView.
 */
public class ActivityIDManageNew extends Activity implements
		View.OnClickListener {
	private PullToRefreshScrollView mScrollView;
	/**
	 * Null until the Intent or a fetch supplies it; redraws read it, and background threads both
	 * read its _id and replace it.
	 */
	private StruUser mUser = null;
	private ImageView lbc_iv_auth;
	private ImageView lbc_iv_logo;
	private ImageView lbc_iv_head_image;
	private ImageView lbc_iv_head_idcard;

	private TextView lbc_tv_name;
	private EditText lbc_tv_username;
	private TextView lbc_tv_address;
	private TextView lbc_tv_email;
	private EditText lbc_tv_tel;
	private EditText lbc_tv_mobileTel;
	private EditText lbc_tv_companyName;
	private TextView lbc_tv_created_time;
	private EditText lbc_tv_idcardnumber;
	private TextView lbc_tv_usrinfo;
	private RelativeLayout lbc_fl_head_image;
	private ProgressBar mIid_ll_progressBar;


	private Context mContext;

	/**
	 * Message codes for mHandler. The handler codes 102 and 104 are separate from the request
	 * codes 102, 103 and 104 that onActivityResult compares as literals.
	 */
	private static final int FLG_GET_DATA = 0;
	private static final int FLG_GET_DATA_END = 1;
	private static final int FLG_GET_DATA_ERR = 2;
	private static final int FLG_PUT_DATA = 4;
	private static final int FLG_PUT_IMAGE = 5;
	private static final int FLG_UPDATA_OVER = 10;
	private static final int FLG_UPDATA_SHOW = 11;

	protected static final int FLG_CHEACK_VERSION = 102;
	protected static final int FLG_USER_RESET = 104;
	protected static final int FLG_GPS_CHECK = 109;
	/**
	 * Byte length of the file being uploaded; it is set before the upload starts so progress
	 * messages have a denominator.
	 */
	public long mImageMax = 0;
	/**
	 * Path of the image returned with request 104; the empty string means there is no image, and
	 * FLG_PUT_IMAGE rejects it.
	 */
	private String mFilePath = "";
	private Activity mActivity;

	private static final int PHOTO_IMAGE_ZOOM = 400;

	/**
	 * Holds the user's latitude, longitude and address, copied in setUserInfo and handed to the
	 * map screen when the address row is tapped.
	 */
	public StruTraceinfo mStruTraceinfo = new StruTraceinfo();

	private TextView pageTitle;
	private PopupWindow popWin;

	/**
	 * Created without a Looper argument, so it binds to the main thread that builds the activity.
	 * The outer catch prints any exception a case throws and drops that message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// msg.obj is not read here; the request uses the stored token.
				case FLG_GET_DATA:
					try {
						// 建立运行线程
						Thread thread = new Thread() {
							public void run() {
								// 向服务器发送请求，获得HTTP流,获得返回信息
								StruUser _user = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + ReadConfig.getToken());
								if (_user != null && _user.isRequestOK()) {
									mUser = _user;
									// The user id is stored in config before the redraw is posted.
									ReadConfig.setUserId(mContext, mUser._id);
									SendMessage(FLG_GET_DATA_END, null);
								} else {
									// A failed read keeps mUser and the screen as they were and
									// only shows the text below.
									SendMessage(FLG_GET_DATA_ERR, "获取用户信息失败");
								}
							}
						};
						// 启动线程
						thread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// initView looks up the views again, reattaches their listeners and ends in
				// setUserInfo, so the whole screen redraws from mUser.
				case FLG_GET_DATA_END:
					// 结束头部刷新动作
					if (mScrollView != null)
						mScrollView.onRefreshComplete();
					initView();
					break;
				// Also carries success texts from the save path; it only stops the spinner and
				// shows a toast.
				case FLG_GET_DATA_ERR:
					// 结束头部刷新动作
					if (mScrollView != null)
						mScrollView.onRefreshComplete();
					// msg.obj must be a non-null String; an empty string ends the refresh and
					// shows no toast.
					String sErr = (String) msg.obj;
					if (sErr.length() > 0) {
						Toast.makeText(mContext, sErr, Toast.LENGTH_SHORT).show();
					}
					break;
				case FLG_PUT_DATA:
					// Kept in a field so the worker thread can read it. The payload is a
					// PutDataHeader from the image upload or a PutDataLocal from the map; a null
					// payload does nothing.
					mPutData = msg.obj;
					if (mPutData != null) {
						// 建立运行线程
						Thread thread = new Thread() {
							public void run() {
								try {
									// The URL is built from the current mUser._id. Only a successful
									// reply replaces mUser.
									String sUrl = ComConstant.phoenix_url_usersedit + "/" + mUser._id + "?access_token=" + ReadConfig.getToken();
									String reqMethod = "PUT";
									// A null reply or any response other than 200 counts as
									// failure and leaves mUser unchanged.
									StruUser _user = SendUserinfo.readXmlFile(sUrl, mPutData, reqMethod);
									if (_user == null) {
										SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
									} else if (_user.response == 200) {
										mUser = _user;
										SendMessage(FLG_GET_DATA_ERR, "修改用户信息成功!");
									} else {
										SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
									}
									// Posted after the toast in every outcome, so the screen
									// always redraws from mUser, the saved user.
									SendMessage(FLG_GET_DATA_END, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						// 启动线程
						thread.start();
					}
					break;
				// Runs after onActivityResult stores the path from request 104.
				case FLG_PUT_IMAGE:
					if ("".equals(mFilePath)) {
						SendMessage(FLG_GET_DATA_ERR, "请重拍摄照片!");
					} else {
						// 建立运行线程
						Thread thread = new Thread() {
							public void run() {
								try {
									File tempfileOld = new File(mFilePath);
									File tempfileNew = SaveBitmap.CropFileFromPath(mFilePath);
									File tempfile;
									// Uploads the smaller of the two files. For example, an 800 KB
									// original against a 300 KB result uploads the 300 KB file.
									// Equal sizes pick the result of CropFileFromPath, because the
									// test is a strict less-than.
									if (tempfileOld.length() < tempfileNew.length())
										tempfile = tempfileOld;
									else
										tempfile = tempfileNew;
									mImageMax = tempfile.length();
									// The progress callback runs on this worker thread, so each
									// byte count goes through FLG_UPDATA_SHOW instead of touching
									// the progress bar directly.
									UpdataImage.postImageMD(tempfile, ComConstant.phoenix_url_imgupload, new CustomMultipartEntity.ProgressListener() {
										@Override
										public void transferred(long num) {
											SendMessage(FLG_UPDATA_SHOW, num);
										}
									});
									StruImageUpdate mStruImageUpdate = new StruImageUpdate();
									// The outcome is read from UpdataImage's static fields after
									// the call. The JSON is parsed only on a 200 with a non-empty
									// body; otherwise the object stays unparsed and the empty-URL
									// check below decides.
									if (UpdataImage.resultCode == 200 && !"".equals(UpdataImage.result))
										mStruImageUpdate.setJsonStr(UpdataImage.result);
									if (("").equals(mStruImageUpdate.getImgUrl())) {
										SendMessage(FLG_GET_DATA_ERR, "上传图片失败!");
									} else {
										StruUser.PutDataHeader putDataHeader = new StruUser.PutDataHeader();
										putDataHeader.setHead_img_url(mStruImageUpdate.getImgUrl());
										// Saves the new URL through the same PUT path that a
										// location change uses.
										SendMessage(FLG_PUT_DATA, putDataHeader);
									}
									// Hides the progress bar whether or not a URL came back; the
									// catch path below hides it too.
									SendMessage(FLG_UPDATA_OVER, null);
									mStruImageUpdate.getImgUrl();
								} catch (Exception e) {
									e.printStackTrace();
									SendMessage(FLG_UPDATA_OVER, null);
									SendMessage(FLG_GET_DATA_ERR, "上传图片失败!");
								}
							}
						};
						// 启动线程
						thread.start();
					}
					break;
				case FLG_UPDATA_SHOW:
					long max = (Long) msg.obj;
					// Computed in double and truncated to int. For example, 150000 of 600000 bytes
					// gives 0.25 × 100, which is 25.
					int percent = (int) ((max * 1.0) / mImageMax * 100);
					mIid_ll_progressBar.setVisibility(View.VISIBLE);
					mIid_ll_progressBar.setMax(100);
					mIid_ll_progressBar.setProgress(percent);
					break;
				case FLG_UPDATA_OVER:
					mIid_ll_progressBar.setVisibility(View.GONE);
					break;
				// Posted once, from onCreate.
				case FLG_GPS_CHECK:
					ComFunction.initGPS(mContext);
					break;
				case FLG_CHEACK_VERSION:
					new UpdateManager(mContext, false);
					break;
				case FLG_USER_RESET:
					// Asks for confirmation before logging out.
					DialogConReset();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before initView and initBottom call findViewById.
		setContentView(R.layout.lbc_activity_id_manage_new);
		mContext = this;
		mActivity = this;
		// 文件存储权限获取
		permission();
		try {
			// If the extra is missing, mUser stays null; the first initView then draws nothing
			// from it, because setUserInfo catches the exception.
			mUser = (StruUser) getIntent().getSerializableExtra("StruUser");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCompanyID();
		// Builds popWin before initView wires the head image, whose click shows popWin.
		initPopWin();
		initView();
		initBottom();
		initScrollView();
		// Goes through the handler, so it runs after onCreate returns.
		SendMessage(FLG_GPS_CHECK, null);
	}

	private void setCompanyID() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first one included. Coming back from the edit screens that
		// initView opens therefore reloads the profile from the server.
		SendMessage(FLG_GET_DATA, mUser);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Wires the logout and version-check buttons and shows the installed versionName with a "V"
	 * prefix.
	 */
	public void initBottom() {
		Button btn = (Button) findViewById(R.id.button);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendMessage(FLG_USER_RESET, null);
			}
		});

		Button button_version = (Button) findViewById(R.id.button_version);
		button_version.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendMessage(FLG_CHEACK_VERSION, null);
			}
		});

		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			TextView lbc_tv_version = (TextView) findViewById(R.id.lbc_tv_version);
			lbc_tv_version.setText("V" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called, and the key is still passed on to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on each FLG_GET_DATA_END as well as from onCreate; each call replaces the earlier
	 * listeners, because setOnClickListener keeps only the last one set.
	 */
	private void initView() {
		try {
			pageTitle = (TextView) findViewById(R.id.title_text);
			pageTitle.setText("设置");
			Button backIv = (Button) findViewById(R.id.title_bt_left);
			backIv.setOnClickListener(this);
			Button btnMap = (Button) findViewById(R.id.title_bt_right);
			btnMap.setVisibility(View.GONE);

			lbc_iv_auth = (ImageView) findViewById(R.id.lbc_iv_auth);
			lbc_iv_logo = (ImageView) findViewById(R.id.lbc_iv_logo);
			lbc_iv_head_image = (ImageView) findViewById(R.id.lbc_iv_head_image);
			lbc_iv_head_idcard = (ImageView) findViewById(R.id.lbc_iv_head_idcard);

			lbc_tv_name = (TextView) findViewById(R.id.lbc_tv_name);
			lbc_tv_username = (EditText) findViewById(R.id.lbc_tv_username);
			lbc_tv_address = (TextView) findViewById(R.id.lbc_tv_address);
			lbc_tv_email = (TextView) findViewById(R.id.lbc_tv_email);
			lbc_tv_tel = (EditText) findViewById(R.id.lbc_tv_tel);
			lbc_tv_mobileTel = (EditText) findViewById(R.id.lbc_tv_mobileTel);
			lbc_tv_companyName = (EditText) findViewById(R.id.lbc_tv_companyName);
			lbc_tv_created_time = (TextView) findViewById(R.id.lbc_tv_created_time);
			lbc_tv_idcardnumber = (EditText) findViewById(R.id.lbc_tv_idcardnumber);
			lbc_tv_usrinfo = (TextView) findViewById(R.id.lbc_tv_usrinfo);
			lbc_fl_head_image = (RelativeLayout) findViewById(R.id.lbc_fl_head_image);
			mIid_ll_progressBar = (ProgressBar) findViewById(R.id.mIid_ll_progressBar);

			// onClick handles only the head image; clicks on the logo and the ID photo reach its
			// default branch and do nothing.
			lbc_iv_logo.setOnClickListener(this); // 企业logo 设置点击事件
			lbc_iv_head_image.setOnClickListener(this); // 个人头像 设置点击事件
			lbc_iv_head_idcard.setOnClickListener(this); // 证件照 设置点击事件

			// Username and mobile are shown but cannot be edited here.
			lbc_tv_username.setEnabled(false);
			lbc_tv_mobileTel.setEnabled(false);
			mIid_ll_progressBar.setVisibility(View.GONE);

			RelativeLayout lbc_rl_address = (RelativeLayout) findViewById(R.id.lbc_rl_address);
			lbc_rl_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the map screen with the user's current location; its result comes back
					// as ActivityMap.FLG_MAP.
					ActivityList.startActivityMap(mActivity, mStruTraceinfo);
				}
			});

			RelativeLayout lbc_ll_username = (RelativeLayout) findViewById(R.id.lbc_ll_username);
			lbc_ll_username.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityList.startActivityIDManageCard(mActivity, mUser);
				}
			});

			RelativeLayout lbc_rl_email = (RelativeLayout) findViewById(R.id.lbc_rl_email);
			lbc_rl_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityList.startActivityIDManageText(mActivity, mUser);
				}
			});

			RelativeLayout lbc_ll_usrinfo = (RelativeLayout) findViewById(R.id.lbc_ll_usrinfo);
			lbc_ll_usrinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityList.startActivityIDManageInfo(mActivity, mUser);
				}
			});

			// 动态改变密码
			View.OnClickListener passwordClick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityList.startActivityPassword(mActivity, mUser);
				}
			};
			TextView lbc_tv_password = (TextView) findViewById(R.id.lbc_tv_password);
			RelativeLayout lbc_rl_password = (RelativeLayout) findViewById(R.id.lbc_rl_password);
			lbc_rl_password.setOnClickListener(passwordClick);
			lbc_tv_password.setOnClickListener(passwordClick);
			setUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A pull posts a fetch; the spinner stops when FLG_GET_DATA_END or FLG_GET_DATA_ERR arrives.
	 */
	private void initScrollView() {
		try {
			mScrollView = (PullToRefreshScrollView) findViewById(R.id.lbc_scrollView);
			mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Shows the time of this pull, with date and time in abbreviated form.
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					SendMessage(FLG_GET_DATA, mUser);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lbc_iv_head_image:
			// Opens the camera/gallery popup anchored below the head image frame.
			popWin.showAsDropDown(findViewById(R.id.lbc_fl_head_image));
			break;
		case R.id.title_bt_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * obj must be a String. Anything else is caught and printed, and no toast is shown.
	 */
	public static void show(Context context, Object obj) {
		if (context == null)
			return;
		try {
			Toast.makeText(context, (String) obj, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		// All steps share one try, so an exception at any step, such as a null mUser, skips the
		// rest and the later views keep their old values.
		try {
			ComFunction.setImageViewCircular(lbc_iv_logo, mUser.getLogurl_check()); // 企业logo
			ComFunction.setImageViewCircular(lbc_iv_head_image, mUser.getHead_img_url_check()); // 个人头像
			ComFunction.setImageViewSquarePeople(lbc_iv_head_idcard, mUser.getIdCard_check()); // 证件照
			setTextView(lbc_tv_name, mUser.getName());
			setEditText(lbc_tv_username, mUser.getUsername());
			setTextView(lbc_tv_address, mUser.getAddress());
			setTextView(lbc_tv_email, mUser.getEmail());
			setEditText(lbc_tv_tel, mUser.getTel());
			setEditText(lbc_tv_idcardnumber, mUser.getIdCardNumber());
			setEditText(lbc_tv_mobileTel, mUser.getMobileTel());
			setEditText(lbc_tv_companyName, mUser.getCompanyName());
			setTextView(lbc_tv_created_time, mUser.getCreated_time_format());
			setTextView(lbc_tv_usrinfo, mUser.getUsrinfo());

			mStruTraceinfo.setLatitude(mUser.getLatitude());
			mStruTraceinfo.setLongitude(mUser.getLongitude());
			mStruTraceinfo.setAddress(mUser.getAddress());

			// Text longer than 42 characters is left-aligned, and shorter text is right-aligned;
			// for example, 43 characters gives LEFT and 42 gives RIGHT.
			if (mUser.getUsrinfo().length() > 42)
				lbc_tv_usrinfo.setGravity(Gravity.LEFT);
			else
				lbc_tv_usrinfo.setGravity(Gravity.RIGHT);

			// Shows the not-verified badge if any of ID photo, name or ID number is exactly the
			// empty string.
			if ("".equals(mUser.getIdCard()) || "".equals(mUser.getName()) || "".equals(mUser.getIdCardNumber())) {
				lbc_iv_auth.setImageResource(R.drawable.card_auth_no);
			} else {
				lbc_iv_auth.setImageResource(R.drawable.card_auth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the text, or "" when it is empty. A null text throws inside the try, so the view
	 * keeps its old text.
	 */
	private void setEditText(EditText textView, String text) {
		try {
			if (text.length() > 0)
				textView.setText(text);
			else
				textView.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same rule as setEditText, for a plain TextView.
	 */
	private void setTextView(TextView textView, String text) {
		try {
			if (text.length() > 0)
				textView.setText(text);
			else
				textView.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送handle message
	 * 
	 * @param what
	 * @param arg
	 */
	public void SendMessage(int what, Object arg) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = arg;
		mHandler.sendMessage(msg);
	}

	/**
	 * Cancel only closes the dialog. Confirm clears the stored username, password and token, saves
	 * them with saveSetting, then closes the screen.
	 */
	private void DialogConReset() {
		try {
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(mContext);
			myBuilder.setTitle("是否注销账户");
			myBuilder.setMessage("点击确定退出当前登录账户");
			myBuilder.setNeutralButton("取消", null);
			myBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						ReadConfig.setUserName("");
						ReadConfig.setPassWord("");
						ReadConfig.setToken("");
						ReadConfig.saveSetting(mContext);
						ActivityIDManageNew.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			myBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			try {
				// The camera result is read from the capture URI that SaveBitmap supplies, not
				// from data, and is then sent to startZoom with zoom_x and zoom_y.
				if (requestCode == 102) {
					Uri uri = SaveBitmap.getImageCaptureUri(mContext);
					SaveBitmap.startZoom(mActivity, uri, zoom_x, zoom_y);
				} else if (requestCode == 103) {
					// 获取照片
					Uri uri = data.getData();
					SaveBitmap.startZoom(mActivity, uri, zoom_x, zoom_y);
				} else if (requestCode == 104) {
					// The image from startZoom ends here; its path goes to the FLG_PUT_IMAGE
					// upload.
					mFilePath = SaveBitmap.getImageZoomPath();
					SendMessage(FLG_PUT_IMAGE, null);
				} else if (requestCode == ActivityMap.FLG_MAP) {
					StruTraceinfo mStruTraceinfoMap = (StruTraceinfo) data.getSerializableExtra("StruTraceinfo");
					// The address is shown at once and then saved with a PUT; the redraw after the
					// reply draws from mUser again.
					lbc_tv_address.setText(mStruTraceinfoMap.getAddress());

					StruUser.PutDataLocal putDataLocal = new StruUser.PutDataLocal();
					putDataLocal.setLatitude(mStruTraceinfoMap.getLatitude());
					putDataLocal.setLongitude(mStruTraceinfoMap.getLongitude());
					putDataLocal.setAddress(mStruTraceinfoMap.getAddress());
					SendMessage(FLG_PUT_DATA, putDataLocal);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 拍摄和相冊選取
	private View.OnClickListener photoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 照相获取图片
			case R.id.lbc_get_photo_by_camera:
				popWin.dismiss();
				SaveBitmap.startCapture(mActivity);
				break;
			// 选择照片获取图片
			case R.id.lbc_get_photo_by_picture:
				popWin.dismiss();
				SaveBitmap.startPick(mActivity);
				break;
			}
		}
	};

	/**
	 * Both values are passed to SaveBitmap.startZoom.
	 */
	private int zoom_x = 1;
	private int zoom_y = 1;

	// 初始化拍摄和相冊選取窗口
	private void initPopWin() {
		try {
			View photoView = this.getLayoutInflater().inflate(R.layout.lbc_get_picture_new, null);
			LinearLayout imgCamera = (LinearLayout) photoView.findViewById(R.id.lbc_get_photo_by_camera);
			LinearLayout imgPhoto = (LinearLayout) photoView.findViewById(R.id.lbc_get_photo_by_picture);
			imgCamera.setOnClickListener(photoListener);
			imgPhoto.setOnClickListener(photoListener);
			// The content view takes focus so that its key listener receives Back and closes only
			// the popup.
			photoView.setFocusable(true);
			photoView.setFocusableInTouchMode(true);
			photoView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popWin.dismiss();
						ret = true;
					}
					return ret;
				}
			});
			popWin = new PopupWindow(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popWin.setFocusable(true);
			// The background is set together with outside-touchable, so touches outside the popup
			// close it.
			popWin.setBackgroundDrawable(new BitmapDrawable());
			popWin.setOutsideTouchable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The last payload given to FLG_PUT_DATA, read by the PUT worker thread.
	 */
	public Object mPutData = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull final int[] grantResults) {
		try {
			// Passes the grant results to Permissions4M before the framework's handling.
			Permissions4M.onRequestPermissionsResult(mActivity, requestCode, grantResults);
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 动态权限处理
	 */
	private void permission() {
		try {
			ComPermissions mComPermissions = new ComPermissions();
			mComPermissions.ComPermissionsSTORAGE(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
