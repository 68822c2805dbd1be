/*
 * Splash screen that fades the logo in, then opens either the main screen or the login screen.
 * onCreate loads the configuration and posts message 0, which starts a one-second fade whose end
 * posts LOGIN_YZBY. LoginYZBT sends the user straight to login when no token is stored; otherwise
 * it checks the token with the server on a background thread. That thread posts LOGIN_YZBY_OK or
 * LOGIN_YZBY_ERR back to the handler, which switches screens on the main thread.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.ui.lbc.utiles.DataBaseUtil;

import java.io.IOException;

public class ActivityLogo extends Activity {
	/**
	 * Handler message codes; 0 starts the fade and is used as a literal.
	 */
	public static final int LOGIN_YZBY = 9;
	public static final int LOGIN_YZBY_ERR = 10;
	public static final int LOGIN_YZBY_OK = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		ComFunction.initImageLoader(this);
		// 初始化
		ReadConfig.readConfig(this);
		// 调用初始方法
		sendMessage(0, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void stopScreenStateUpdate() {
	}

	/**
	 * 注册屏幕状态广播接收器
	 */
	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(new LocalBroadcastReceiver(), filter);
	}

	/**
	 * 发送消息
	 * 
	 * @param what
	 * @param obj
	 */
	public void sendMessage(int what, Object obj) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理界面消息
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// Fades from 10% to full opacity over 1000 ms; the check starts only after the
					// animation ends.
					AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
					aa.setDuration(1000);
					aa.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							ComLog.write("msg");
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							ComLog.write("msg");
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							ActivityLogo.this.sendMessage(LOGIN_YZBY, null);
						}
					});
					FrameLayout mLOGO = (FrameLayout) findViewById(R.id.ui_logo);
					mLOGO.startAnimation(aa);
					break;
				case LOGIN_YZBY:
					LoginYZBT();
					break;
				case LOGIN_YZBY_ERR:
					// A toast appears only for a non-empty text, so the no-token path (null) goes
					// to login silently.
					String str = (String) msg.obj;
					if (str != null) {
						if (str.length() > 0) {
							Toast.makeText(ActivityLogo.this, str,
									Toast.LENGTH_SHORT).show();
						}
					}
					startLogin();
					break;
				case LOGIN_YZBY_OK:
					startMainView();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 登录前验证
	 */
	private void LoginYZBT() {
		// An empty stored token means no saved login, so no server call is made.
		if ("".equals(ReadConfig.getToken())) {
			sendMessage(LOGIN_YZBY_ERR, null);
		} else {
			new Thread() {
				public void run() {
					try {
						// The token is sent as the access_token query parameter; a null reply, a
						// failed request or an exception all end in the same error toast and the
						// login screen.
						StruUser mUser = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme +"?access_token=" +ReadConfig.getToken());
						if(mUser==null){
							sendMessage(LOGIN_YZBY_ERR,"链接服务器异常!");
							return;
						}
						if (mUser.isRequestOK()){
							sendMessage(LOGIN_YZBY_OK , null);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendMessage(LOGIN_YZBY_ERR,"链接服务器异常!");
				}
			}.start();
		}
	}

	/**
	 * 跳转函数
	 */
	private void startMainView() {
		try {
			Intent it = new Intent(ActivityLogo.this, ActivityMain.class);
			startActivity(it);
			finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void startLogin() {
		try {
			Intent it = new Intent(ActivityLogo.this, ActivityLogin.class);
			startActivity(it);
			finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies the database only when external storage reports MEDIA_MOUNTED; otherwise it shows a
	 * toast.
	 */
	private void invitView() {
		try {
			boolean hasSDCard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (hasSDCard) { // 判断是否存在sd卡
				copyDataBaseToPhone();
			} else {
				Toast.makeText(this, "未检测到SDCard", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the bundled database only when checkDataBase reports it absent; a copy IOException is
	 * rethrown as an Error, which nothing here catches.
	 */
	private void copyDataBaseToPhone() {
		DataBaseUtil util = new DataBaseUtil(this);
		boolean dbExist = util.checkDataBase();

		if (dbExist) {
			Log.i("tag", "The database is exist.");
		} else { // 不存在就把数据库写入手机
			try {
				util.copyDataBase();

			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

}
