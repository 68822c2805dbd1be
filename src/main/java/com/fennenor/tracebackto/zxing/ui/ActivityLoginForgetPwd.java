/*
 * Runs the password-reset screen, which checks a mobile number and an image captcha before sending
 * a reset request. onTextChanged checks the phone format, and compares the typed code with
 * realCode ignoring case. A worker thread posts mobileTel to the forget-password URL and sends the
 * result as a Message to mHandler on the main thread. Success shows a toast and closes the screen;
 * failure shows the text as a toast and in tv_message, and draws a new captcha. actLogig_flg stops
 * a second request from starting while one runs.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.Code;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.LBC_Utils;
import com.fennenor.tracebackto.zxing.data.ReadLoginFrogetPwd;
import com.fennenor.tracebackto.zxing.data.StruForgetpwd;

import java.util.HashMap;
import java.util.Map;

public class ActivityLoginForgetPwd extends Activity
{
	private final static int CONNECT_START = 1;
	private final static int CONNECT_OK = 2;
	private final static int CONNECT_NO = 3;

	private EditText myTvUserName = null, myTvUserCode = null;

	private ImageView myIvShowCode = null;

	// 定义程序等待
	private ProgressBar myProgressBar = null;
	// 错误提醒
	private TextView myTvMessage = null;
	// 实际验证码
	private String realCode = "";

	private boolean actLogig_flg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// title取消
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_login_forgetpwd);
		initTitleView();
		showView();
	}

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
		try
		{
			// 判断请求
			if (actLogig_flg && onTextChanged())
			{
				// A request starts only when none is running and onTextChanged has accepted the
				// input.
				myShowDilog(CONNECT_START, "");
				final String userName = myTvUserName.getText().toString();
				// 线程请求
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							// Cleared once the worker runs; every path below sets it back to true
							// before the thread ends.
							actLogig_flg = false;

							Map<String, String> paramsLogin = new HashMap<String, String>();
							paramsLogin.put("mobileTel", userName);
							StruForgetpwd _loginMsg = ReadLoginFrogetPwd.readXmlFile(ComConstant.phoenix_url_forgetpwd, paramsLogin, "utf-8");
							
							// A null result means no connection. Success needs both an OK request
							// and a message that contains 成功.
							if (_loginMsg == null)
							{
								myShowDilog(CONNECT_NO, "无法与服务器建立连接!");
								actLogig_flg = true;
								return;
							}
							else if (_loginMsg.isRequestOK() && _loginMsg.getMessage().indexOf("成功") >= 0)
							{
								myShowDilog(CONNECT_OK, "新密码已发送至手机号" + userName);
								actLogig_flg = true;
								return;
							}
							else
							{
								// Any other reply shows the server's err text; the flag is
								// restored after the if chain.
								myShowDilog(CONNECT_NO, _loginMsg.getErr());
							}

						}
						catch (Exception e)
						{
							actLogig_flg = true;
							myShowDilog(CONNECT_NO, "无法与服务器建立连接!");
							e.printStackTrace();
						}
						actLogig_flg = true;
					}
				}.start();
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	public void myShowDilog(int what, String obj)
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The bar is looked up again and hidden first, so only CONNECT_START leaves it
			// visible.
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myProgressBar.setVisibility(View.GONE);
			switch (msg.what)
			{
			case CONNECT_START:
				myProgressBar.setVisibility(View.VISIBLE);
				break;
			case CONNECT_OK:
				// After the toast the screen closes, returning to whichever screen opened it.
				show(msg.obj);
				finish();
				break;
			case CONNECT_NO:
				show(msg.obj);
				myTvMessage.setText("提示：" + msg.obj);
				// A new captcha after each failure means the user must type a fresh code before
				// retrying.
				restCode();
				break;
			default:
				break;
			}
		}
	};

	private void initTitleView()
	{
		try
		{
			Button title_bt_left = (Button) findViewById(R.id.title_bt_left);
			title_bt_left.setText("返回");
			title_bt_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			Button title_bt_right = (Button) findViewById(R.id.title_bt_right);
			title_bt_right.setVisibility(View.GONE);
			TextView title_text = (TextView) findViewById(R.id.title_text);
			title_text.setText("找回密码");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Binds the fields, makes a tap on the captcha image draw a new one, and draws the first
	 * captcha so realCode is set before any submit.
	 */
	private void showView()
	{
		try
		{
			myTvMessage = (TextView) findViewById(R.id.tv_message);

			myTvUserName = (EditText) findViewById(R.id.etUserName);
			myTvUserCode = (EditText) findViewById(R.id.etUserCode);
			myIvShowCode = (ImageView) findViewById(R.id.ivShowCode);
			// 添加监听
			myIvShowCode.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					restCode();
				}
			});
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myProgressBar.setVisibility(View.GONE);
			restCode();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void restCode()
	{
		try
		{
			// realCode is stored in lowercase so onTextChanged can compare it with the lowercased
			// input.
			myIvShowCode.setImageBitmap(Code.getInstance().createBitmap());
			realCode = Code.getInstance().getCode().toLowerCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Skips empty text; a non-String obj throws inside the try and is only logged.
	 */
	public void show(Object obj)
	{
		try
		{
			String text = (String) obj;
			if (text.length() > 0)
			{
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if the number passes LBC_Utils.isMobileNO and the typed code matches
	 * realCode ignoring case. For example, "aB3" typed as "AB3" gives "ab3" on both sides. Each
	 * call first clears tv_message, then writes the first failing reason into it; an exception
	 * returns false.
	 */
	public boolean onTextChanged()
	{
		boolean xRetValue = false;
		try
		{
			String userName = myTvUserName.getText().toString();
			String userCode = myTvUserCode.getText().toString().toLowerCase();

			myTvMessage.setVisibility(View.VISIBLE);
			myTvMessage.setText("");

			if (!LBC_Utils.isMobileNO(userName))
			{
				myTvMessage.setText("提示：手机号格式不正确");
			}
			else if (!realCode.equals(userCode))
			{
				myTvMessage.setText("提示：验证码输入错误");
			}
			else
			{
				xRetValue = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return xRetValue;
	}
}
