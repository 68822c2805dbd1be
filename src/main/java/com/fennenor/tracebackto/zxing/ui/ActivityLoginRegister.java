/*
 * Drives a phone-number registration screen where the user requests an SMS code, then enters the
 * phone number, the code and the password twice. actVerification generates a six-digit code on the
 * device and remembers it together with the phone number it was sent to. It then starts one thread
 * that counts down and another that asks the server to send the code. actLogin checks the fields
 * and compares the entered code and phone with those remembered values before it posts the
 * registration on a background thread. Background threads report back by posting message codes
 * through myShowDilog to mHandler, which updates the progress bar, the code button and the dialogs
 * on the main thread.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.LBC_Utils;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadLogin;
import com.fennenor.tracebackto.zxing.data.SendCodeGet;
import com.fennenor.tracebackto.zxing.data.StruAuthLocal;
import com.fennenor.tracebackto.zxing.data.StruCodeResult;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ActivityLoginRegister extends Activity implements TextWatcher {
	/**
	 * Message codes handled by mHandler; the CONNECT_* codes each map to a fixed dialog text, and
	 * the numeric literals used elsewhere (2001, 2002, 3001) drive the code button.
	 */
	private static final int CONNECT_START = 1;
	private static final int CONNECT_OK = 2;
	private static final int CONNECT_NO = 3;
	private static final int CONNECT_ERROR01 = 4;
	private static final int CONNECT_ERROR02 = 5;
	private static final int CONNECT_NM_NULL = 6;
	private static final int CONNECT_PW_NULL = 7;
	private static final int CONNECT_NM_SPACE = 8;
	private static final int CONNECT_PW_SPACE = 9;
	private static final int CONNECT_TIMEOUT = 10;
	private static final int CONNECT_UE_NULL = 11;
	private static final int CONNECT_UE_SPACE = 12;
	private static final int PB_GONG = 15;
	private static final int PB_SHOW = 16;
	// 用户名密码框和进度条
	private EditText myTvUserName = null;
	private EditText myTvPassWord = null;
	private EditText myTvCode = null;
	private EditText myTvPassWord02 = null;
	private ProgressBar myProgressBar = null;
	private TextView myTvMessage = null;
	private Button myLoginBtn = null;
	/**
	 * Hold the code last generated and the phone number captured when it was generated; actLogin
	 * compares the typed code and phone against these.
	 */
	private String myCODE = "defaultcode";
	private String myPHONE = "defaultphone";
	private Button btCode = null;
	/**
	 * Blocks a second submission while a registration request is running; it is cleared before the
	 * request thread starts and set back to true on every exit path of that thread.
	 */
	private boolean actLogig_flg = true;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The bar is hidden before the switch, so every message except CONNECT_START leaves it
			// hidden, and CONNECT_START shows it again.
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case CONNECT_START:
				myProgressBar.setVisibility(View.VISIBLE);
				break;
			case CONNECT_OK:
				startTableMainView();
				break;
			case CONNECT_NO:
				DialogCon(R.drawable.ic_delete, null, (String) msg.obj, "确定");
				break;
			case CONNECT_ERROR01:
				DialogCon(R.drawable.ic_delete, null, "无法与服务器建立连接!", "确定");
				break;
			case CONNECT_ERROR02:
				DialogCon(R.drawable.ic_delete, null, "服务器返回的数据错误!", "确定");
				break;
			case CONNECT_NM_NULL:
				DialogCon(R.drawable.ic_delete, null, "登录账号不能为空!", "确定");
				break;
			case CONNECT_PW_NULL:
				DialogCon(R.drawable.ic_delete, null, "登录密码不能为空!", "确定");
				break;
			case CONNECT_NM_SPACE:
				DialogCon(R.drawable.ic_delete, null, "登录账号不能含有空格!", "确定");
				break;
			case CONNECT_PW_SPACE:
				DialogCon(R.drawable.ic_delete, null, "登录密码不能含有空格!", "确定");
				break;
			case CONNECT_TIMEOUT:
				DialogCon(R.drawable.ic_delete, null, "请求连接超时，请重新登录!", "确定");
				break;
			case CONNECT_UE_NULL:
				DialogCon(R.drawable.ic_delete, null, "验证码不能为空!", "确定");
				break;
			case CONNECT_UE_SPACE:
				break;
			case PB_GONG:
				myProgressBar.setVisibility(View.GONE);
				break;
			case 1001:
				show("注册失败");
				break;
			case 1002:
				show("用户已存在");
				break;
			case 2001:
				// Sending failed: setting time to 0 makes the countdown loop post one last tick
				// and then stop (0 becomes -1), and the button becomes usable again.
				time = 0;
				canRequestCode();
				show("发送验证码失败");
				break;
			case 2002:
				dontRequestCode();
				show("验证码发送成功");
				break;
			// Posted once a second by the countdown thread, and also after a registration reply;
			// while time is above 0 the button shows the seconds left, and once it reaches 0 the
			// button returns to its request state.
			case 3001:
				if (time > 0) {
					dontRequestCode();
				} else {
					canRequestCode();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_register);
		showView();
		register_change();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * actVerifi_flg true means the next tap on the code button generates and sends a new code;
	 * time is the countdown in seconds, shared by the countdown thread, the send thread and the
	 * handler.
	 */
	private boolean actVerifi_flg = true;
	private int time = 0;

	/**
	 * Submit handler; takes a View so it can serve as a click callback.
	 */
	public void actLogin(View v) {
		try {
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myProgressBar.setVisibility(View.VISIBLE);
			if (actLogig_flg) {
				// CONNECT_START is queued before validation, so any failure message queued after
				// it hides the bar again when the handler processes it.
				myShowDilog(CONNECT_START, "");
				// Checks run in order (code, phone, password, confirmation empty, then spaces);
				// the first failure posts its message code and nothing is sent.
				if ("".equals(myTvCode.getText().toString())) {
					myShowDilog(CONNECT_UE_NULL, "");
				} else if ("".equals(myTvUserName.getText().toString())) {
					myShowDilog(CONNECT_NM_NULL, "");
				} else if ("".equals(myTvPassWord.getText().toString())) {
					myShowDilog(CONNECT_PW_NULL, "");
				} else if ("".equals(myTvPassWord02.getText().toString())) {
					myShowDilog(CONNECT_PW_NULL, "");
				} else if (myTvUserName.getText().toString().indexOf(" ") >= 0) {
					myShowDilog(CONNECT_UE_SPACE, "");
				} else if (myTvUserName.getText().toString().indexOf(" ") >= 0) {
					myShowDilog(CONNECT_NM_SPACE, "");
				} else if (myTvPassWord.getText().toString().indexOf(" ") >= 0) {
					myShowDilog(CONNECT_PW_SPACE, "");
				} else if (myTvPassWord02.getText().toString().indexOf(" ") >= 0) {
					myShowDilog(CONNECT_PW_SPACE, "");
				} else {
					final String userName = myTvUserName.getText().toString();
					final String password = myTvPassWord.getText().toString();
					final String code = myTvCode.getText().toString();
					final String password02 = myTvPassWord02.getText()
							.toString();
					// Then three gates in turn: the passwords must match, the typed code must
					// equal myCODE, and the phone must still equal myPHONE.
					if (password.equals(password02)) {
						if (!myCODE.equals(code)) {
							show("验证码输入不正确，请重新输入");
							myShowDilog(PB_GONG, "");
						} else {
							// The code was sent to a different number than the one now typed, for
							// example after editing the phone field during the countdown, so the
							// countdown is reset and the user must request a new code.
							if (!myPHONE.equals(userName)) {
								time = 0;
								myShowDilog(3001);
								show("请重新获取验证码");
								myShowDilog(PB_GONG, "");
							} else {
								// Saves the phone as the stored user name before the request
								// starts, whatever the outcome.
								setConfig();
								actLogig_flg = false;
								new Thread() {
									public void run() {
										try {
											actLogig_flg = false;
											// The request carries the phone as mobileTel, the
											// password, and the fixed role "farmer"; a null result
											// is treated as a connection failure.
											Map<String, String> paramsLogin = new HashMap<String, String>();
											paramsLogin.put("mobileTel",
													userName);
											paramsLogin.put("password",
													password);
											paramsLogin.put("role", "farmer");
											StruAuthLocal _loginMsg = ReadLogin
													.readXmlFile(
															ComConstant.phoenix_url_usersedit,
															paramsLogin,
															"utf-8");
											// Any reply ends the countdown and re-enables the code
											// button through message 3001.
											time = 0;
											myShowDilog(3001);
											if (_loginMsg == null) {
												// 表示网络链接错误
												myShowDilog(CONNECT_ERROR01,
														"");
												actLogig_flg = true;
											} else if (!_loginMsg
													.isRequestOK()) {
												// 有错误信息传回
												myShowDilog(CONNECT_NO,
														_loginMsg
																.getErrorMessage());
												actLogig_flg = true;
											} else {
												// 登录成功
												ReadConfig.setToken(
														ActivityLoginRegister.this,
														_loginMsg.token);
												myShowDilog(CONNECT_OK, "");
												actLogig_flg = true;
											}
										} catch (Exception e) {
											actLogig_flg = true;
											myShowDilog(CONNECT_ERROR01, "");
											e.printStackTrace();
											actLogig_flg = true;
										}
									}
								}.start();
							}
						}
					} else {
						show("密码输入不正确，请重新输入");
						myShowDilog(PB_GONG, "");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both overloads wrap the code in a Message and queue it for mHandler, so they can be called
	 * from worker threads while the view changes run on the handler's thread.
	 */
	public void myShowDilog(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public void myShowDilog(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	/**
	 * Setting the flag back to true means the next tap generates a fresh code rather than reusing
	 * the old one.
	 */
	public void canRequestCode() {
		try {
			actVerifi_flg = true;
			btCode.setText("获取验证码");
			btCode.setBackgroundResource(R.drawable.btn_prize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the remaining seconds, for example "剩余90秒" right after a request, and blocks code
	 * regeneration.
	 */
	public void dontRequestCode() {
		try {
			actVerifi_flg = false;
			btCode.setText("剩余" + time + "秒");
			btCode.setBackgroundResource(R.drawable.login_btn_nor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示确认框
	 *
	 */
	private void DialogCon(int iconID, String title, String Message,
			String button) {
		try {
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
			myBuilder.setMessage(Message);
			myBuilder.setPositiveButton(button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			myBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控件初始化
	 */
	private void showView() {
		try {
			myTvMessage = (TextView) findViewById(R.id.tv_message);
			myTvCode = (EditText) findViewById(R.id.etCode);
			myTvCode.addTextChangedListener(this);
			myTvUserName = (EditText) findViewById(R.id.etUserName);
			myTvUserName.addTextChangedListener(this);
			myTvPassWord = (EditText) findViewById(R.id.etPassWord);
			myTvPassWord.addTextChangedListener(this);
			myTvPassWord02 = (EditText) findViewById(R.id.etPassWord02);
			myTvPassWord02.addTextChangedListener(this);
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myProgressBar.setVisibility(View.GONE);
			// 登录按钮设置
			myLoginBtn = (Button) findViewById(R.id.btnLogin);
			myLoginBtn.setEnabled(false);
			myLoginBtn.setBackgroundResource(R.drawable.login_btn_grey_nor);
			btCode = (Button) findViewById(R.id.btCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地文件.Config设置
	 */
	private void setConfig() {
		try {
			ReadConfig.setUserName(myTvUserName.getText().toString());
			ReadConfig.setPassWord("");
			ReadConfig.saveSetting(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the protocol screen and finishes this one, then the key event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				gotoProtocol();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void register_change() {
		try {
			// 跳转注册页面
			TextView text_register = (TextView) findViewById(R.id.text_register);
			text_register.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoProtocol();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The argument is cast to String, so passing any other type throws ClassCastException.
	 */
	public void show(Object text) {
		Toast.makeText(ActivityLoginRegister.this, (String) text,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Re-evaluates every field after any edit: the button is disabled first, and only re-enabled
	 * when the phone passes LBC_Utils.isMobileNO, both passwords are 6–16 characters and they are
	 * equal; the first failing check leaves its hint and returns.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String username = myTvUserName.getText().toString();
			String password = myTvPassWord.getText().toString();
			String password02 = myTvPassWord02.getText().toString();
			myLoginBtn.setEnabled(false);
			myLoginBtn.setBackgroundResource(R.drawable.login_btn_grey_nor);
			myTvMessage.setVisibility(View.VISIBLE);
			myTvMessage.setText("");
			// 验证用户名
			if (LBC_Utils.isMobileNO(username)) {
			} else {
				myTvMessage.setText("提示：用户名格式不正确，请输入手机号");
				return;
			}
			// 验证密码
			if (password.length() <= 16 && password.length() >= 6) {
			} else {
				myTvMessage
						.setText("提示：请输入密码，请输入6-16位数字或字母，字母区分大小写");
				return;
			}
			// 验证确认密码
			if (password02.length() <= 16 && password02.length() >= 6) {
			} else {
				myTvMessage
						.setText("提示：请输入确认密码，格式为 6-16位数字或字母，字母区分大小写");
				return;
			}
			if (password02.equals(password)) {
				myTvMessage.setVisibility(View.GONE);
				myLoginBtn.setBackgroundResource(R.drawable.login_btn);
				myLoginBtn.setEnabled(true);
			} else {
				myTvMessage.setText("提示：密码输入前后不一致，请重新输入");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送短信验证
	 * 
	 * @param v
	 */
	public void actVerification(View v) {
		// Code request handler: while actVerifi_flg is true a new code is drawn as 100000 +
		// nextInt(900000), so nextInt returning 0 gives 100000 and 899999 gives 999999; during a
		// countdown the stored code and phone are reused.
		try {
			// 六位验证码 100000-999999 (倒计时中不重新生成)
			if (actVerifi_flg) {
				int x = 100000 + new SecureRandom().nextInt(900000);
				myCODE = String.valueOf(x);
				// 获取手机号
				myPHONE = myTvUserName.getText().toString();
			}
			// Validates the captured phone, so during a countdown it is the stored number that is
			// checked, not the field.
			if ("".equals(myPHONE)) {
				show("请输入手机号");
			} else if (!LBC_Utils.isMobileNO(myPHONE)) {
				show("手机号格式不正确");
			} else {
				if (actVerifi_flg) {
					btCode.setBackgroundResource(R.drawable.login_btn_grey_pressed);
					// The countdown loop posts 3001 for time 90 down to 0, which is 91 ticks about
					// a second apart, and ends with time at -1.
					time = 90;
					new Thread() {
						public void run() {
							try {
								while (time >= 0) {
									myShowDilog(3001);
									Thread.sleep(1000);
									time--;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					new Thread() {
						public void run() {
							try {
								// Cleared at once so taps during the countdown neither regenerate
								// nor resend; the phone and code go in the query string, and only
								// a result with respose 200 counts as success, while null, any
								// other status or an exception falls through to 2001.
								actVerifi_flg = false;
								String url = ComConstant.phoenix_url_code
										+ "?phone=" + myPHONE
										+ "&num=" + myCODE;
								StruCodeResult mStruCodeResult = SendCodeGet
										.readXmlFile(url);
								if (mStruCodeResult != null) {
									if (mStruCodeResult.respose == 200) {
										myShowDilog(2002);
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							myShowDilog(2001);
						}
					}.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转
	 */
	private void startTableMainView() {
		try {
			Intent it = new Intent(this, ActivityMain.class);
			startActivity(it);
			finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/***
	 * 跳转
	 */
	private void gotoProtocol() {
		try {
			Intent it = new Intent(this, ActivityLoginProtocol.class);
			startActivity(it);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
