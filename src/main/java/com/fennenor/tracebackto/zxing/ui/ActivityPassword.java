/*
 * Handles a password change that is gated by a six-digit code sent to the user's phone.
 * onTextChanged enables the submit button only while the new and confirmation passwords are 6–16
 * characters long and equal. actVerification makes a random code, starts a 300-second countdown
 * thread and sends the phone number and code to a server on a second thread. actLogin checks the
 * fields and the typed code, then posts the old and new passwords on a background thread. Worker
 * threads report only through myShowDilog, and mHandler applies the numeric message codes to the
 * views. The flags, the countdown and myCODE are shared across these threads.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.fennenor.tracebackto.zxing.data.ReadPassword;
import com.fennenor.tracebackto.zxing.data.SendCodeGet;
import com.fennenor.tracebackto.zxing.data.StruAuthLocal;
import com.fennenor.tracebackto.zxing.data.StruCodeResult;
import com.fennenor.tracebackto.zxing.data.StruUser;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ActivityPassword extends Activity implements TextWatcher {
	private static final int CONNECT_START = 1;
	private static final int CONNECT_OK = 2;

	private EditText myTvUserName = null;
	private EditText myTvPassWord = null;
	private EditText myTvCode = null;
	private EditText myTvPassWord02 = null;
	private ProgressBar myProgressBar = null;
	private TextView myTvMessage = null;
	private Button myLoginBtn = null;
	private Context context;
	/**
	 * Replaced by a random six-digit code each time actVerification sends one; actLogin compares
	 * the typed code against it.
	 */
	private String myCODE = "samplecode";
	/**
	 * Replaced in onCreate by the user's mobile number; actVerification checks it before sending a
	 * code.
	 */
	private String PHONE = "samplephone";
	private Button btCode = null;
	private StruUser mUser = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			context = this;
			mUser = (StruUser) getIntent().getSerializableExtra("StruUser");
			// 更新电话号码
			PHONE = mUser.getMobileTel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_login_password);
		showView();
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

	public void actLogin(View v) {
		myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
		myProgressBar.setVisibility(View.VISIBLE);
		if (actLogig_flg) {
			myShowDilog(CONNECT_START, "");
			final String oldPass = myTvUserName.getText().toString();
			final String newPass = myTvPassWord.getText().toString();
			final String code = myTvCode.getText().toString();
			final String confirmPass = myTvPassWord02.getText().toString();
			// Checks run in a fixed order: empty fields first, then spaces, then the new and
			// confirmation passwords must match, then the code. Only the first failure is
			// reported, as a 5000 dialog message, which also hides the progress bar.
			if ("".equals(oldPass)) {
				myShowDilog(5000, "旧密码不能为空!");
			} else if ("".equals(newPass)) {
				myShowDilog(5000, "新密码不能为空!");
			} else if ("".equals(confirmPass)) {
				myShowDilog(5000, "确认密码不能为空!");
			} else if ("".equals(code)) {
				myShowDilog(5000, "验证码不能为空!");
			} else if (oldPass.indexOf(" ") >= 0) {
				myShowDilog(5000, "旧密码不能含有空格!");
			} else if (newPass.indexOf(" ") >= 0) {
				myShowDilog(5000, "新密码不能含有空格!");
			} else if (confirmPass.indexOf(" ") >= 0) {
				myShowDilog(5000, "确认密码不能含有空格!");
			} else if (code.indexOf(" ") >= 0) {
				myShowDilog(5000, "验证码码不能含有空格!");
			} else if (!newPass.equals(confirmPass)) {
				myShowDilog(5000,
						"新密码输入前后不一致，请重新输入");
			} else if (!myCODE.equals(code)) {
				myShowDilog(5000, "验证码输入不正确，请重新输入");
			} else {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							actLogig_flg = false;
							// 填入各个表单域的值
							Map<String, String> paramsLogin = new HashMap<String, String>();
							paramsLogin.put("oldPassword", oldPass);
							paramsLogin.put("password", newPass);
							// The request URL is the users-edit base, the user id, and "/password"
							// with the stored access token. A null reply is reported as no
							// connection, a refused one shows the server's error text, and success
							// stores and saves the new password before CONNECT_OK closes the
							// screen.
							StruAuthLocal _loginMsg = ReadPassword
									.readXmlFile(ComConstant.phoenix_url_usersedit
											+ "/"
											+ mUser.get_id()
											+ "/password?access_token="
											+ ReadConfig.getToken(),
											paramsLogin, "utf-8");
							if (_loginMsg == null) {
								myShowDilog(5000,
										"无法与服务器建立连接!");
								actLogig_flg = true;
							} else if (!_loginMsg.isRequestOK()) {
								myShowDilog(5000,
										"修改密码失败," + _loginMsg.getErrorMessage());
								actLogig_flg = true;
							} else {
								// 保存PassWord
								ReadConfig.setPassWord(newPass);
								ReadConfig.saveSetting(context);
								myShowDilog(ActivityPassword.CONNECT_OK, "");
								actLogig_flg = true;
							}
						} catch (Exception e) {
							actLogig_flg = true;
							myShowDilog(5000,
									"无法与服务器建立连接!");
							e.printStackTrace();
							actLogig_flg = true;
						}
					}
				};
				// 启动线程
				actLogig_flg = false;
				t.start();
			}
		}
	}

	/**
	 * Both overloads post a Message to mHandler, so worker threads can update views by sending a
	 * code instead of touching them directly.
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
	 * Built with no Looper argument during field initialisation, so it is tied to the thread that
	 * creates the activity. Every message hides the progress bar first, and only CONNECT_START
	 * shows it again. 2001 and 2002 report the send result, and 3001 is the countdown tick.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case CONNECT_START:
				myProgressBar.setVisibility(View.VISIBLE);
				break;
			case CONNECT_OK:
				finish();
				break;
			case 5000:
				DialogCon(R.drawable.ic_delete, null, (String) msg.obj, "确定");
				break;
			case 4000:
				show(msg.obj);
				break;
			case 1001:
				show("注册失败");
				break;
			case 1002:
				show("用户已存在");
				break;
			case 2001:
				// Zeroing time frees the code button now, and the countdown thread stops after its
				// next decrement takes time below zero.
				time = 0;
				canRequestCode();
				show("发送验证码失败");
				break;
			case 2002:
				dontRequestCode();
				show("验证码发送成功");
				break;
			case 3001:
				if (time > 0) {
					dontRequestCode();
				} else {
					canRequestCode();
				}
				break;
			default:
				break;
			}
		}
	};
	private boolean actLogig_flg = true;

	/**
	 * Called once the countdown ends or sending fails: it allows a new request, and it disables
	 * and clears the new-password field.
	 */
	public void canRequestCode() {
		try {
			myTvPassWord.setEnabled(false);
			myTvPassWord.setText("");
			actVerifi_flg = true;
			btCode.setText("获取验证码");
			btCode.setBackgroundResource(R.drawable.btn_prize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the button blocked and shows the seconds left, for example the label reads 42 seconds
	 * when time is 42.
	 */
	public void dontRequestCode() {
		try {
			myTvPassWord.setEnabled(true);
			actVerifi_flg = false;
			btCode.setText("剩余" + time + "秒");
			btCode.setBackgroundResource(R.drawable.login_btn_nor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The positive button's listener is empty, so the dialog is simply dismissed by the click.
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

	private void showView() {
		try {
			// 标题栏
			TextView title_text = (TextView) findViewById(R.id.title_text);
			title_text.setText("密码修改");

			Button backIv = (Button) findViewById(R.id.title_bt_left);
			backIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Button button_right = (Button) findViewById(R.id.title_bt_right);
			button_right.setVisibility(View.GONE);
			// 错误说明
			myTvMessage = (TextView) findViewById(R.id.tv_message);
			// 验证码
			myTvCode = (EditText) findViewById(R.id.etCode);
			// 旧密码框
			myTvUserName = (EditText) findViewById(R.id.etUserName);
			// 密码框
			myTvPassWord = (EditText) findViewById(R.id.etPassWord);
			// 重输新密码框
			myTvPassWord02 = (EditText) findViewById(R.id.etPassWord02);
			// 监控密码框的变化
			myTvCode.addTextChangedListener(this);
			// All four fields share this watcher, so an edit to any of them re-runs the check in
			// onTextChanged.
			myTvUserName.addTextChangedListener(this);
			myTvPassWord.addTextChangedListener(this);
			myTvPassWord02.addTextChangedListener(this);
			// 进度条
			myProgressBar = (ProgressBar) findViewById(R.id.pgLoginBar);
			myProgressBar.setVisibility(View.GONE);
			// 登陆按钮
			myLoginBtn = (Button) findViewById(R.id.btnLogin);
			// The submit button starts disabled and grey until onTextChanged finds valid, matching
			// passwords.
			myLoginBtn.setEnabled(false);
			myLoginBtn.setBackgroundResource(R.drawable.login_btn_grey_nor);

			// 验证码按钮
			btCode = (Button) findViewById(R.id.btCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Back finishes the activity and is still passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	public void show(Object obj) {
		Toast toast = null;
		// obj must be a String, or the cast throws ClassCastException.
		toast = Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	// 检查按钮是否可用
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String newPass = myTvPassWord.getText().toString();
			String confirmPass = myTvPassWord02.getText().toString();
			myLoginBtn.setEnabled(false);
			myLoginBtn.setBackgroundResource(R.drawable.login_btn_grey_nor);
			myTvMessage.setVisibility(View.VISIBLE);
			myTvMessage.setText("");
			// Only the new and confirmation fields are tested, whichever field changed. "abc12" (5
			// characters) gets the first hint, "abc123" against "abc124" gets the mismatch hint,
			// and equal 6–16 character values hide the hint and enable the button.
			if (newPass.length() > 16 || newPass.length() < 6) {
				myTvMessage.setText("提示：请输入密码，请输入6-16位数字或字母，字母区分大小写");
			} else if (confirmPass.length() > 16 || confirmPass.length() < 6) {
				myTvMessage.setText("提示：请输入确认密码，格式为6-16位数字或字母，字母区分大小写");
			} else if (!confirmPass.equals(newPass)) {
				myTvMessage.setText("提示：密码输入前后不一致，请重新输入");
			} else {
				myTvMessage.setVisibility(View.GONE);
				myLoginBtn.setBackgroundResource(R.drawable.login_btn);
				myLoginBtn.setEnabled(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean actVerifi_flg = true;
	private int time = 0;

	public void actVerification(View v) {
		try {
			if ("".equals(PHONE)) {
				show("请输入手机号");
			} else if (!LBC_Utils.isMobileNO(PHONE)) {
				show("手机号格式不正确");
			} else if (actVerifi_flg) {
				// 六位验证码，100000-999999
				int num = new SecureRandom().nextInt(900000) + 100000;
				myCODE = String.valueOf(num);
				btCode.setBackgroundResource(R.drawable.login_btn_grey_pressed);
				time = 300;
				Thread tt = new Thread() {
					@Override
					public void run() {
						try {
							// Starting at 300, this posts 3001 for each value from 300 down to 0,
							// which is 301 ticks about a second apart. The tick at 0 frees the
							// button, and the loop exits once time reaches -1.
							while (time >= 0) {
								myShowDilog(3001);
								sleep(1000);
								time--;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				tt.start();
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							actVerifi_flg = false;
							String url = ComConstant.phoenix_url_code + "?phone="
									+ PHONE + "&num=" + myCODE;
							StruCodeResult mStruCodeResult = SendCodeGet.readXmlFile(url);
							if (mStruCodeResult != null) {
								// Only a response code of 200 counts as sent; a null result, any
								// other code or an exception falls through to 2001.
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
				};
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
