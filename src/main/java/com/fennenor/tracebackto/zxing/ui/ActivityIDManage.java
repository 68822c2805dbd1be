/*
 * Shows the signed-in user's profile in editable fields, and handles picking logo, head and
 * ID-card images, pull-to-refresh from the server, saving edits, logging out and a version check.
 * onCreate takes a StruUser from the intent into mUser. initView binds the views and fills them
 * from mUser through setUserInfo. Refresh and save post messages to mHandler, which runs the
 * network call on a worker thread. That thread replaces mUser and posts FLG_GET_DATA_END, so
 * initView rebuilds the page on the main thread. Image picks go through ImageDialog and
 * onActivityResult, using the zoom_x/zoom_y values stored when the image was clicked.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.SendUserinfo;
import com.fennenor.tracebackto.zxing.data.StruImage;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.data.StruUserEdit;
import com.fennenor.tracebackto.zxing.updata.UpdateManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * ActivityIDManage.java
 * 
 * @category 设置
 * 
 */
public class ActivityIDManage extends Activity implements View.OnClickListener
{
	// 消息值
	private static final int FLG_GET_DATA = 0; // 获取数据
	/**
	 * These are the msg.what values switched on in mHandler; each must stay distinct from the
	 * others so that no case shadows another.
	 */
	private static final int FLG_GET_DATA_END = 1; // 获取数据完毕
	private static final int FLG_GET_DATA_ERR = 2; // 获取数据失败
	protected static final int FLG_CHEACK_VERSION = 102; // 检查版本
	protected static final int FLG_USER_RESET = 104; // 重置
	protected static final int FLG_GPS_CHECK = 109; // 检查GPS 程序运行 仅运行一次
	private static final int FLG_PUT_DATA = 4; // 提交数据

	private Context mContext; // 本程序上下文
	private Activity mActivity; // Activity

	private PullToRefreshScrollView mScrollView;//滑动控件
	private MapLayout am_maplayout;//地图定位控件
	/**
	 * Holds the intent extra at first, and is later replaced by server replies on worker threads;
	 * if the extra is missing it stays null and setUserInfo fails inside its try, leaving the
	 * fields empty.
	 */
	private StruUser mUser = null; // 本用户信息

	private ImageView lbc_iv_logo;
	private ImageView lbc_iv_head_image;
	private RelativeLayout lbc_rl_head_image;
	private ImageView lbc_iv_head_idcard;

	private EditText lbc_tv_name;
	private EditText lbc_tv_username;
	private EditText lbc_tv_address;
	private EditText lbc_tv_email;
	private EditText lbc_tv_tel;
	private EditText lbc_tv_idcardnumber; //身份证号码
	private EditText lbc_tv_mobileTel;

	private EditText lbc_tv_companyName;
	private TextView lbc_tv_created_time;
	private EditTextNew lbc_tv_usrinfo; // 用户简介

	private TextView pageTitle;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lbc_activity_id_manage);
		mContext = this;
		mActivity = this;
		try
		{
			// getSerializableExtra yields null when the key is absent; a wrong type fails the cast
			// and is caught here, leaving mUser null.
			mUser = (StruUser) getIntent().getSerializableExtra("StruUser");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// initView must run first because it assigns am_maplayout, which onResume, onPause and
		// onDestroy call directly.
		initView(); // 初始化页面
		
		initBottom();						//下方按钮
		
		initScrollView(); // 下拉刷新

		// Posted through the handler, so the GPS check runs on the main thread after onCreate
		// returns; only onCreate posts this message, so it runs once per activity instance.
		SendMessage(FLG_GPS_CHECK, null);
	}

	@Override
	protected void onPause(){
		am_maplayout.onPause();
		super.onPause();
	}
	@Override
	protected void onResume(){
		am_maplayout.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy(){
		am_maplayout.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Both buttons post a message instead of acting directly, so reset and version check run from
	 * mHandler's switch.
	 */
	public void initBottom(){
		Button btn = (Button) findViewById(R.id.button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SendMessage(FLG_USER_RESET, null);
			}
		});

		Button bt_check = (Button) findViewById(R.id.button_version);
		bt_check.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SendMessage(FLG_CHEACK_VERSION, null);
			}
		});

		try
		{
			//获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			//getPackageName()是你当前类的包名，0代表不附加标志
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			TextView lbc_tv_version = (TextView) findViewById(R.id.lbc_tv_version);
			// The label is "V" plus the manifest versionName, e.g. "V1.2"; a lookup failure leaves
			// the label as laid out.
			lbc_tv_version.setText("V" + packInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	// 按键响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The event is still passed to super afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode) // 返回键
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called from onCreate and again on every FLG_GET_DATA_END, so each call reloads mUser into
	 * the fields and replaces anything typed but not yet saved.
	 */
	private void initView()
	{
		try
		{
			pageTitle = (TextView) findViewById(R.id.title_text);
			pageTitle.setText("设置");

			Button backIv = (Button) findViewById(R.id.title_bt_left);
			backIv.setOnClickListener(this);
				
			Button title_bt_right = (Button) findViewById(R.id.title_bt_right);
			title_bt_right.setText("保存");
			title_bt_right.setOnClickListener(this);

			lbc_iv_logo = (ImageView) findViewById(R.id.lbc_iv_logo);
			lbc_iv_logo.setOnClickListener(this);
			lbc_iv_head_image = (ImageView) findViewById(R.id.lbc_iv_head_image);
			lbc_iv_head_image.setOnClickListener(this);
			lbc_iv_head_idcard = (ImageView) findViewById(R.id.lbc_iv_head_idcard);
			lbc_iv_head_idcard.setOnClickListener(this);

			lbc_tv_name = (EditText) findViewById(R.id.lbc_tv_name);

			lbc_tv_idcardnumber = (EditText) findViewById(R.id.lbc_tv_idcardnumber);

			
			lbc_tv_username = (EditText) findViewById(R.id.lbc_tv_username);
			// Disabled fields are still copied back by editUserInfo, so their shown values are
			// sent unchanged on save.
			lbc_tv_username.setEnabled(false); // 屏蔽 用户修改
			
			lbc_tv_address = (EditText) findViewById(R.id.lbc_tv_address);
			lbc_tv_email = (EditText) findViewById(R.id.lbc_tv_email);
			lbc_tv_tel = (EditText) findViewById(R.id.lbc_tv_tel);
			lbc_tv_mobileTel = (EditText) findViewById(R.id.lbc_tv_mobileTel);
			lbc_tv_mobileTel.setEnabled(false); // 屏蔽手机号码 不能修改

			lbc_tv_companyName = (EditText) findViewById(R.id.lbc_tv_companyName);
			lbc_tv_created_time = (TextView) findViewById(R.id.lbc_tv_created_time);
			lbc_tv_usrinfo = (EditTextNew) findViewById(R.id.lbc_tv_usrinfo);
			// Asks the parent not to intercept touches, so drags on the multi-line profile field
			// are not taken by the enclosing pull-to-refresh scroll view.
			lbc_tv_usrinfo.getParent().requestDisallowInterceptTouchEvent(true); // 禁止父控件拦截触摸事件
			lbc_tv_usrinfo.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					Editable editable = lbc_tv_usrinfo.getText();
					int len = editable.length();
					// Cuts the text to its first 200 characters. E.g. a paste giving 205
					// characters with the cursor at 205 leaves 200 characters with the cursor
					// clamped to 200. The setText call fires this listener again, but the length
					// is then 200, so it stops there.
					if (len > 200)
					{
						show(mContext, "限制输入字符数为200个");
						int selEndIndex = Selection.getSelectionEnd(editable);
						// 截取字符串
						String newStr = editable.toString().substring(0, 200);
						lbc_tv_usrinfo.setText(newStr);
						editable = lbc_tv_usrinfo.getText();
						// 字符串改变后获取新的游标位置
						int newLen = editable.length();
						if (selEndIndex > newLen)
						{
							selEndIndex = editable.length();
						}
						Selection.setSelection(editable, selEndIndex);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			am_maplayout = (MapLayout) findViewById(R.id.am_maplayout);
			am_maplayout.setTextview_address(lbc_tv_address);
			
			// Must follow the am_maplayout assignment, because setUserInfo sets the map location
			// only when am_maplayout is non-null.
			setUserInfo(); //字段赋值
			
			//修改密码
			TextView lbc_tv_password=(TextView)findViewById(R.id.lbc_tv_password);
			lbc_tv_password.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startPasswordView();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 启动密码修改界面
	private void startPasswordView()
	{
		try
		{
			// Passes the current mUser, including any image URLs picked but not yet saved.
			Intent it = new Intent(this, ActivityPassword.class);
			it.putExtra("StruUser", mUser);
			startActivity(it);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// PullToRefreshView
	private void initScrollView()
	{
		try
		{
			mScrollView = (PullToRefreshScrollView) findViewById(R.id.lbc_scrollView);
			mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
				{
					// Stamps the pull header with the current date and time, then asks mHandler to
					// reload the user; the spinner stops when FLG_GET_DATA_END or FLG_GET_DATA_ERR
					// arrives.
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// 重新获取用户信息
					SendMessage(FLG_GET_DATA, mUser);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; worker threads
	 * only reach the UI by posting back through SendMessage.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case FLG_GET_DATA: // 获取数据
					try
					{
						// The read runs off the main thread; the token from ReadConfig is appended
						// as the access_token query parameter.
						Thread thread = new Thread()
						{
							@Override
							public void run()
							{
								// 获取用户信息
								StruUser _user = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + ReadConfig.getToken());
								// mUser is overwritten from this worker thread, only by a good
								// reply. The UI thread reads it only after FLG_GET_DATA_END
								// arrives, which then reruns initView.
								if (_user == null || !_user.isRequestOK())
								{
									SendMessage(FLG_GET_DATA_ERR, "获取用户信息失败");
								}
								else
								{
									mUser = _user;
									// The new user id is stored through ReadConfig before the page
									// is rebuilt.
									ReadConfig.setUserId(mContext, mUser._id);
									SendMessage(FLG_GET_DATA_END, null);
								}
							}
						};
						thread.start();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				case FLG_GET_DATA_END: // 获取数据完毕
					if (mScrollView != null)
					{
						mScrollView.onRefreshComplete();
					}
					initView();
					break;

				case FLG_GET_DATA_ERR: // 获取数据失败
				{
					if (mScrollView != null)
					{
						mScrollView.onRefreshComplete();
					}
					String msgdata = (String) msg.obj;
					// Every sender of FLG_GET_DATA_ERR passes a non-null String; an empty string
					// only ends the refresh, with no toast.
					if (msgdata.length() > 0)
					{
						Toast.makeText(mContext, msgdata, Toast.LENGTH_SHORT).show();
					}
				}
					break;

				case FLG_CHEACK_VERSION: // 检查版本
					// No reference is kept; all work is left to the UpdateManager constructor.
					new UpdateManager(mContext, false);
					break;

				case FLG_USER_RESET: // 注销账户
					DialogConReset();
					break;

				case FLG_PUT_DATA: // 提交用户信息
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								// E.g. an id of "abc" gives usersedit + "/abc?access_token=" +
								// token, sent with method PUT.
								String url = ComConstant.phoenix_url_usersedit + "/" + mUser._id + "?access_token=" + ReadConfig.getToken();
								String reqMethod = "PUT";
								// Built from mUser, whose fields editUserInfo filled in DialogSave
								// before the confirm dialog appeared.
								StruUserEdit _struUser = new StruUserEdit(mUser);
								// A successful reply replaces mUser on this worker thread, and
								// the page shows the reply, not the values typed in. A failure
								// keeps mUser with the values typed in.
								StruUser _user = SendUserinfo.readXmlFile(url, _struUser, reqMethod);
								if (_user == null)
								{
									SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
								}
								else if (_user.response == 200)
								{
									mUser = _user;
									// Success is judged by response == 200 here, not by the
									// isRequestOK check used for refresh. The success text reuses
									// the ERR message, which only ends the refresh and shows the
									// toast.
									SendMessage(FLG_GET_DATA_ERR, "修改用户信息成功!");
								}
								else
								{
									SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
								}
								// This runs after the result toast has been queued, so both
								// messages reach the main thread in order. The toast appears
								// first, then the refresh ends and the page is rebuilt from
								// mUser.
								SendMessage(FLG_GET_DATA_END, null);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}.start();
					break;

				case FLG_GPS_CHECK: // 检查GPS 程序运行 仅运行一次...
					// The only sender of this message is onCreate, so a recreated activity runs it
					// again.
					ComFunction.initGPS(mContext);
					break;

				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		};
	};

	/**
	 * 检查数据是否合法（当前始终通过）
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static boolean CheackDataOK(Context context, StruUser _user)
	{
		// Returns true for any input, including a null user.
		return true;
	}
	
	
	/**
	 * True for any string other than "": "" gives false, " " gives true, and null also gives true,
	 * because "".equals(null) is false.
	 */
	public static boolean checkTextOK(String text)
	{
		boolean back = false;
		try
		{
			if(!"".equals(text)){
				back = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return back;
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.lbc_iv_head_idcard: // 身份证
			// The crop ratio is stored before the dialog opens, because onActivityResult passes
			// zoom_x/zoom_y to SaveBitmap.startZoom later: 0,0 for the ID card and 1,1 for head
			// and logo.
			zoom_x = 0;
			zoom_y = 0;
			// Each click replaces mImageDialog, so a crop result is sent to the most recently
			// opened dialog.
			mImageDialog = new ImageDialog(mContext, this);
			mImageDialog.initList(new ImageDialog.OnListItemClickListener()
			{
				@Override
				public void onItemClick(Object obj)
				{
					try
					{
						StruImage _struImage = (StruImage) obj;
						// The picked URL only changes mUser; the server gets it on the next
						// confirmed save.
						mUser.setIdCard(_struImage.getImgUrl());
						ComFunction.setImageViewSquarePeople(lbc_iv_head_idcard, mUser.getIdCard_check());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			mImageDialog.show();
			break;

		case R.id.lbc_iv_head_image: // 头像
			zoom_x = 1;
			zoom_y = 1;
			mImageDialog = new ImageDialog(mContext, this);
			mImageDialog.initList(new ImageDialog.OnListItemClickListener()
			{
				@Override
				public void onItemClick(Object obj)
				{
					try
					{
						StruImage _struImage = (StruImage) obj;
						mUser.setHead_img_url(_struImage.getImgUrl());
						ComFunction.setImageViewCircular(lbc_iv_head_image, mUser.getHead_img_url_check());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			mImageDialog.show();
			break;

		case R.id.lbc_iv_logo: // logo 徽标
			zoom_x = 1;
			zoom_y = 1;
			mImageDialog = new ImageDialog(mContext, this);
			mImageDialog.initList(new ImageDialog.OnListItemClickListener()
			{
				@Override
				public void onItemClick(Object obj)
				{
					try
					{
						StruImage _struImage = (StruImage) obj;
						mUser.setLogurl(_struImage.getImgUrl());
						ComFunction.setImageViewCircular(lbc_iv_logo, mUser.getLogurl_check());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			mImageDialog.show();
			break;

		case R.id.title_bt_left: // 返回事件
			finish();
			break;

		case R.id.title_bt_right: // 保存事件
			DialogSave(mContext);
			break;

		default:
			break;
		}
	}

	// 提示信息
	public static void show(Context contex, Object obj)
	{
		// A null context shows nothing; a non-String obj fails the cast, which is caught, so no
		// toast appears.
		if (contex != null)
		{
			try
			{
				Toast.makeText(contex, (String) obj, Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	// 用户信息赋值
	private void setUserInfo()
	{
		// A single try wraps every step, so an exception (e.g. a null mUser or a null getter
		// value) skips all fields after it. A non-numeric latitude or longitude makes
		// Double.valueOf throw, so the map is not positioned.
		try
		{
			// 头像
			ComFunction.setImageViewCircular(lbc_iv_logo, mUser.getLogurl_check());
			ComFunction.setImageViewCircular(lbc_iv_head_image, mUser.getHead_img_url_check());

			// 身份证
			ComFunction.setImageViewSquarePeople(lbc_iv_head_idcard, mUser.getIdCard_check());

			// 普通字段
			setEditText(lbc_tv_name, mUser.getName());
			setEditText(lbc_tv_username, mUser.getUsername());
			setEditText(lbc_tv_address, mUser.getAddress());
			setEditText(lbc_tv_email, mUser.getEmail());
			setEditText(lbc_tv_tel, mUser.getTel());
			setEditText(lbc_tv_idcardnumber, mUser.getIdCardNumber());
			setEditText(lbc_tv_mobileTel, mUser.getMobileTel());
			setEditText(lbc_tv_companyName, mUser.getCompanyName());
			setTextView(lbc_tv_created_time, mUser.getCreated_time_format());
			setEditText(lbc_tv_usrinfo, mUser.getUsrinfo());

			// 经纬度
			if (am_maplayout != null)
			{
				am_maplayout.initLocation(Double.valueOf(mUser.getLatitude()), Double.valueOf(mUser.getLongitude()));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 输入框 数据赋值 服务器
	private void editUserInfo()
	{
		try
		{
			// Appending "" turns each Editable into a String. Latitude and longitude come from the
			// map layout's own text views, not from mUser.
			mUser.setName(lbc_tv_name.getText() + "");

			mUser.setUsername(lbc_tv_username.getText() + "");
			mUser.setAddress(lbc_tv_address.getText() + "");
			mUser.setEmail(lbc_tv_email.getText() + "");
			mUser.setTel(lbc_tv_tel.getText() + "");
			mUser.setMobileTel(lbc_tv_mobileTel.getText() + "");
			mUser.setCompanyName(lbc_tv_companyName.getText() + "");
			mUser.setLatitude(am_maplayout.textview_latitude.getText() + "");
			mUser.setLongitude(am_maplayout.textview_longitude.getText() + "");
			mUser.setUsrinfo(lbc_tv_usrinfo.getText() + "");
			mUser.setIdCardNumber(lbc_tv_idcardnumber.getText() + "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 输入框 赋值
	 * 
	 * @param textView
	 *            文本框
	 * @param text
	 *            需要赋值的内容
	 */
	private void setEditText(EditText textView, String text)
	{
		try
		{
			// A null text throws inside the try, so the field keeps its previous content.
			if (text.length() > 0)
			{
				textView.setText(text);
			}
			else
			{
				textView.setText("");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 静态文本框 赋值
	 * 
	 * @param textView
	 *            文本框
	 * @param text
	 *            需要赋值的内容
	 */
	private void setTextView(TextView textView, String text)
	{
		try
		{
			if (text.length() > 0)
			{
				textView.setText(text);
			}
			else
			{
				textView.setText("");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 发送消息
	public void SendMessage(int what, Object arg)
	{
		// sendMessage appends to the main-thread queue, so messages sent in turn from one thread
		// are handled in that order; FLG_PUT_DATA relies on this to show the toast before the
		// rebuild.
		Message msg = new Message();
		msg.what = what;
		msg.obj = arg;
		mHandler.sendMessage(msg);
	}

	// 确定注销
	private void DialogConReset()
	{
		try
		{
			// The neutral "cancel" button has no listener, so it only dismisses the dialog.
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(mContext);
			myBuilder.setTitle("是否注销账户");
			myBuilder.setMessage("点击确定退出当前登录账户");
			myBuilder.setNeutralButton("取消", null);
			myBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// Clears the stored user name, password and token, saves the config, then
						// only finishes this activity; no other screen is started here.
						ReadConfig.setUserName("");
						ReadConfig.setPassWord("");
						ReadConfig.setToken(""); // 重置Token
						ReadConfig.saveSetting(mContext); // 保存配置文件
						
						finish();
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			myBuilder.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ***************************** 关于图片事件 *****************************//
	private static final int PHOTO_IMAGE_ZOOM = 400; // 裁切模式 缩放值
	public ImageDialog mImageDialog = null;
	/**
	 * The crop ratio passed to startZoom, set on each image click before the dialog opens.
	 */
	private int zoom_x = 1, zoom_y = 1; // 图片裁剪方式

	// 拍照、图库、裁剪回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the dialog keeps its previous image.
		if (resultCode == RESULT_OK)
		{
			try
			{
				// Code 102 is a camera result: the image is read back from the URI SaveBitmap
				// supplies rather than from data, then sent to cropping. Code 103 is a gallery
				// result and takes its URI from data. Code 104 is a crop result, and the cropped
				// file path goes to the open dialog.
				if (requestCode == 102) // 拍照
				{
					Uri _uri = SaveBitmap.getImageCaptureUri(mContext);
					SaveBitmap.startZoom(mActivity, _uri, zoom_x, zoom_y);
				}
				else if (requestCode == 103) // 图库
				{
					Uri _uri = data.getData();
					SaveBitmap.startZoom(mActivity, _uri, zoom_x, zoom_y);
				}
				else if (requestCode == 104) // 裁剪
				{
					// 显示裁剪后的图像
					mImageDialog.SendMessage(ImageDialog.FLG_UPDATA, SaveBitmap.getImageZoomPath());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 确定保存对话框
	 * 
	 * @param context
	 *            上下文
	 */
	public void DialogSave(Context context)
	{
		try
		{
			// The typed values go into mUser before the dialog shows, so cancelling still leaves
			// them in mUser until the next refresh replaces it.
			editUserInfo(); // 赋值
			Dialog dialog = new AlertDialog.Builder(context).setTitle(null).setIcon(null).setMessage("亲,确认要保存信息吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						/** 提交数据 **/
						public void onClick(DialogInterface dialog, int i)
						{
							try
							{
								// Confirming posts FLG_PUT_DATA, whose worker thread sends mUser
								// and then rebuilds the page from the reply.
								SendMessage(FLG_PUT_DATA, null); // 提交用户信息
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int i)
						{

						}
					}).create();
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
