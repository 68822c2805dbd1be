/*
 * Runs the login screen and its two-step sign-in. onCreate requests runtime permissions, fills the
 * fields from saved config, wires the register and forgot-password links, and queues a network
 * check and a version check. A login tap validates the input on the UI thread, then a worker
 * thread posts the credentials and uses the returned token to fetch the user. Every outcome goes
 * back as a Message code to mHandler, which runs on the main thread and shows dialogs or opens the
 * main screen. actLogig_flg blocks a second request while one is running.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.StruAuthLocal;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.updata.UpdateManager;

import java.util.HashMap;
import java.util.Map;

public class ActivityLogin extends Activity
{
	/**
	 * Message.what codes sent through myShowDilog and handled by mHandler's switch, so each value
	 * must stay distinct, including FLG_CHEACK_VERSION (99).
	 */
	private final static int CONNECT_START = 1;
	private final static int CONNECT_LOGIN_OK = 2;
	private final static int CONNECT_NO = 3;
	private final static int CONNECT_ERROR01 = 4;
	private final static int CONNECT_ERROR02 = 5;
	private final static int CONNECT_NM_NULL = 6;
	private final static int CONNECT_PW_NULL = 7;
	private final static int CONNECT_NM_SPACE = 8;
	private final static int CONNECT_PW_SPACE = 9;
	private final static int CONNECT_TIMEOUT = 10;
	private final static int CONNECT_GET_USER = 11;
	private final static int CONNECT_NETWORK = 15;

	private TextView myTvUserName = null, myTvPassWord = null;

	// 定义程序等待
	private ProgressBar myProgressBar = null;
	/**
	 * True while no login request is running; the worker sets it back to true on each of its exit
	 * paths.
	 */
	private boolean actLogig_flg = true;

	/* 检查版本 */
	protected static final int FLG_CHEACK_VERSION = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// title取消
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout must be set before initView and registerChange, since both look up views by
		// id.
		setContentView(R.layout.activity_login_yzbt);
		permission();
		initView();
		registerChange();
        // 网络检测，检查版本
		myShowDilog(CONNECT_NETWORK, "");
		// Both calls only queue messages, so the network check and UpdateManager run after
		// onCreate returns, on the main thread, in this order.
		myShowDilog(FLG_CHEACK_VERSION, null);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Checks run in this order and the first failure posts its code: empty name, empty password,
	 * space in name, space in password. For example, name "a b" with password "x" posts
	 * CONNECT_NM_SPACE.
	 */
	public void actLogin(View v)
	{
		// 隐藏键盘
		try
		{
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 判断请求
		myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
		// The bar is shown before the flag check; the handler hides it again for every message
		// except CONNECT_START.
		myProgressBar.setVisibility(View.VISIBLE);
		if (actLogig_flg)
		{
			// CONNECT_START is queued before any validation message, so a validation failure
			// handled after it leaves the bar hidden.
			myShowDilog(CONNECT_START, "");
			if ("".equals(myTvUserName.getText().toString()))
			{
				myShowDilog(CONNECT_NM_NULL, "");
			}
			else if ("".equals(myTvPassWord.getText().toString()))
			{
				myShowDilog(CONNECT_PW_NULL, "");
			}
			else if (myTvUserName.getText().toString().indexOf(" ") >= 0)
			{
				myShowDilog(CONNECT_NM_SPACE, "");
			}
			else if (myTvPassWord.getText().toString().indexOf(" ") >= 0)
			{
				myShowDilog(CONNECT_PW_SPACE, "");
			}
			else
			{
				final String userName = myTvUserName.getText().toString();
				final String password = myTvPassWord.getText().toString();
				// The typed credentials are saved before the request, so they are kept even if the
				// login fails.
				setConfig();
				// 线程请求
				actLogig_flg = false;
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							actLogig_flg = false;

							Map<String, String> paramsLogin = new HashMap<String, String>();
							paramsLogin.put("username", userName);
							paramsLogin.put("password", password);

							// 登录获取token
							StruAuthLocal _loginMsg = ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin, paramsLogin, "utf-8");

							// A null result counts as no connection (a toast). A non-OK reply
							// shows the server's own error text in a dialog.
							if (_loginMsg == null)
							{
								myShowDilog(CONNECT_ERROR01, "");
								actLogig_flg = true;
							}
							else if (!_loginMsg.isRequestOK())
							{
								myShowDilog(CONNECT_NO, _loginMsg.getErrorMessage());
								actLogig_flg = true;
							}
							else
							{
								// 获取用户信息
								StruUser mUser = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + _loginMsg.token);
								// The token from the first request is sent as the access_token
								// query parameter. The user fetch fails if the reply is null or
								// not OK, or if the role is "cooperation".
								if (mUser == null)
								{
									myShowDilog(CONNECT_NO, "链接服务器异常!");
									actLogig_flg = true;
								}
								else if (!mUser.isRequestOK())
								{
									myShowDilog(CONNECT_NO, "获取用户信息失败,请重新登录!");
									actLogig_flg = true;
								}
								else if("cooperation".equals(mUser.role))
								{
									myShowDilog(CONNECT_NO, "您是合作社用户,请使用合作社版APP!");
									actLogig_flg = true;
								}
								else
								{
									// The token is stored only after the user check passes;
									// CONNECT_LOGIN_OK then opens the main screen.
									ReadConfig.setToken(ActivityLogin.this, _loginMsg.token);
									myShowDilog(CONNECT_LOGIN_OK, "");
									actLogig_flg = true;
								}
							}
						}
						catch (Exception e)
						{
							// Any exception from either request is reported the same way as a null
							// login reply.
							actLogig_flg = true;
							myShowDilog(CONNECT_ERROR01, "");
							e.printStackTrace();
							actLogig_flg = true;
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Wraps a code and a text (which may be "" or null) in a Message for mHandler. The worker
	 * thread calls this because only the handler touches views.
	 */
	public void myShowDilog(int what, String obj)
	{
		try
		{
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Hiding the bar first means every code except CONNECT_START ends with it hidden.
				myProgressBar.setVisibility(View.INVISIBLE);
				switch (msg.what)
				{
				case CONNECT_START:
					myProgressBar.setVisibility(View.VISIBLE);
					break;
				case CONNECT_LOGIN_OK:
					startTableMainView();
					break;
				case CONNECT_NO:
					DialogCon("登陆失败", (String) msg.obj, "确定");
					break;
				case CONNECT_ERROR01:
					// Runs the shared network check before the toast, as CONNECT_NETWORK does.
					ComFunction.isConnNet(ActivityLogin.this);
					Toast.makeText(ActivityLogin.this, "无法与服务器建立连接!", Toast.LENGTH_SHORT).show();
					break;
				case CONNECT_ERROR02:
					DialogCon("数据错误", "服务器返回的数据错误!", "确定");
					break;
				case CONNECT_NM_NULL:
					DialogCon("登录失败", "登录账号不能为空!", "确定");
					break;
				case CONNECT_PW_NULL:
					DialogCon("登录失败", "登录密码不能为空!", "确定");
					break;
				case CONNECT_NM_SPACE:
					DialogCon("登录失败", "登录账号不能含有空格!", "确定");
					break;
				case CONNECT_PW_SPACE:
					DialogCon("登录失败", "登录密码不能含有空格!", "确定");
					break;
				case CONNECT_TIMEOUT:
					DialogCon("登录超时", "请求连接超时，请重新登录!", "确定");
					break;
				case CONNECT_GET_USER:
					startTableMainView();
					break;
				case CONNECT_NETWORK:
					ComFunction.isConnNet(ActivityLogin.this);
					break;
					case FLG_CHEACK_VERSION:
						new UpdateManager(ActivityLogin.this, true);
						break;
				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows a one-button dialog whose button only dismisses it.
	 */
	private void DialogCon(String title, String Message, String button)
	{
		try
		{
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
			myBuilder.setTitle(title);
			myBuilder.setMessage(Message);
			myBuilder.setPositiveButton(button, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			myBuilder.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ReadConfig.readConfig loads the stored settings so the getters below return them; the fields
	 * are then pre-filled.
	 */
	private void initView()
	{
		try
		{
			ReadConfig.readConfig(this);
			myTvUserName = (TextView) findViewById(R.id.etUserName);
			myTvPassWord = (TextView) findViewById(R.id.etPassWord);
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myTvUserName.setText(ReadConfig.getUserName());
			myTvPassWord.setText(ReadConfig.getPassWord());
			myProgressBar.setVisibility(View.INVISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the current field text into ReadConfig and persists it with saveSetting.
	 */
	private void setConfig()
	{
		try
		{
			ReadConfig.setUserName(myTvUserName.getText().toString());
			ReadConfig.setPassWord(myTvPassWord.getText().toString());
			ReadConfig.saveSetting(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the login screen, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 注册
	 */
	private void registerChange()
	{
		try
		{
			// Register opens the protocol screen, which finishes this one. The forgot-password
			// link leaves this screen on the back stack.
			TextView text_change = (TextView) this.findViewById(R.id.text_change);
			TextView text_register = (TextView) this.findViewById(R.id.text_register);
			text_register.setVisibility(View.VISIBLE);
			text_register.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startLoginProtocolView();
				}
			});

			text_change.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startLoginPasswordSearch();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Finishing after the start keeps Back on the main screen from returning to login.
	 */
	private void startTableMainView()
	{
		try
			{
				Intent it = new Intent(this, ActivityMain.class);
				this.startActivity(it);
				this.finish();
			}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	private void startLoginProtocolView()
	{
		try
		{
			Intent it = new Intent(this, ActivityLoginProtocol.class);
			this.startActivity(it);
			// This screen is finished here; the protocol screen's back paths start a new
			// ActivityLogin.
			this.finish();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	private void startLoginPasswordSearch()
	{
		try
		{
			Intent it = new Intent(this, ActivityLoginForgetPwd.class);
			this.startActivity(it);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/*
	 * android6.0以上系统获取运行时权限 begin
	 */
	String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION };

	/**
	 * Only delegates to the superclass; the grant results are not inspected, so login works
	 * whatever the user answers.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		try
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void permission()
	{
		try
		{
			// Build.VERSION.SDK holds the API level as a string, for example "23", which parses to
			// 23.0. If any of the three permissions is missing, all three are requested with
			// request code 2.
			if (Float.valueOf(Build.VERSION.SDK) >= 23)
			{
				int checkPermission0 = ContextCompat.checkSelfPermission(this, permissions[0]);
				int checkPermission1 = ContextCompat.checkSelfPermission(this, permissions[1]);
				int checkPermission2 = ContextCompat.checkSelfPermission(this, permissions[2]);
				if (checkPermission0 != PackageManager.PERMISSION_GRANTED || checkPermission1 != PackageManager.PERMISSION_GRANTED || checkPermission2 != PackageManager.PERMISSION_GRANTED)
				{
					// 进入到这里代表没有权限.
					requestPermissions(permissions, 2);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/*
	 * android6.0以上系统获取运行时权限 end
	 */
}
