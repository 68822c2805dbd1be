/*
 * Shows the registration protocol screen, where the proceed button is enabled only while the
 * agreement checkbox is ticked. actLogin opens ActivityLoginRegister and closes this screen. The
 * Back key and the text_register link both start a new ActivityLogin and finish this one, since
 * the login screen closed itself when it opened this one.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;

public class ActivityLoginProtocol extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// title取消
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_protocol);
		register_change();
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
	 * Finishing here keeps the protocol screen off the back stack behind the register screen.
	 */
	public void actLogin(View v)
	{
		Intent it = new Intent(this, ActivityLoginRegister.class);// 跳转到注册画面
		this.startActivity(it);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent it = new Intent(this, ActivityLogin.class);// 跳转到登陆画面
			this.startActivity(it);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 返回
	 */
	private void register_change()
	{
		TextView text_register_back = (TextView) this.findViewById(R.id.text_register);
		text_register_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				 Intent it=new Intent(ActivityLoginProtocol.this,ActivityLogin.class);
				 startActivity(it);
				 ActivityLoginProtocol.this.finish();
			}
		});
		protocol();
	}

	private void protocol()
	{
		CheckBox text_zhuce = (CheckBox) this.findViewById(R.id.checkBox1);
		text_zhuce.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox text_zhuce = (CheckBox) ActivityLoginProtocol.this.findViewById(R.id.checkBox1);
				Button btnLogin = (Button) ActivityLoginProtocol.this.findViewById(R.id.btnLogin);
				// The button is reset to grey and disabled on every click, then re-enabled only if
				// the box is now checked, so unticking it disables the button again.
				btnLogin.setBackgroundResource(R.drawable.login_btn_grey_nor);
				btnLogin.setEnabled(false);

				if (text_zhuce.isChecked())
				{
					btnLogin.setBackgroundResource(R.drawable.login_btn);
					btnLogin.setEnabled(true);
				}
			}
		});
	}

	
	public void show(Object obj)
	{
			Toast.makeText(this, (String) obj, Toast.LENGTH_SHORT).show();
	}
}
