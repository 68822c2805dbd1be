/*
 * Lets the user edit a free-text introduction of at most 200 characters and save it to the server.
 * onCreate reads the StruUser passed under the "StruUser" extra, and initView fills the edit box
 * and a remaining-characters counter from it. Save opens a confirm dialog whose positive button
 * posts FLG_PUT_DATA to mHandler, which copies the text into _struUser and starts a worker thread
 * that sends a PUT request. The worker touches no views and reports back only through SendMessage,
 * in this order: show progress, toast the outcome, then hide progress and finish.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.SendUserinfo;
import com.fennenor.tracebackto.zxing.data.StruUser;

public class ActivityIDManageInfo extends Activity implements View.OnClickListener
{
	private Activity mActivity;
	private Context mContext;
	/**
	 * Message codes for mHandler's switch; each value, including FLG_PB_HIDDEN and FLG_PB_SHOW
	 * below, must stay distinct or two cases would collide.
	 */
	private static final int FLG_GET_DATA_END = 1;
	private static final int FLG_GET_DATA_ERR = 2;
	private static final int FLG_PUT_DATA = 4;
	private static final int FLG_PUT_DATA_END = 12;
	private TextView pageTitle;
	private LinearLayout lbc_ll_pb;
	private TextView lbc_ll_pb_tv;
	private static final int FLG_PB_HIDDEN = 8;
	private static final int FLG_PB_SHOW = 9;
	private EditText lbc_tv_data;
	/**
	 * Set from the launching intent, then replaced on the worker thread by the server's reply; if
	 * the extra is missing it stays null, and initView leaves the box empty and the counter unset.
	 */
	private StruUser mUser = null;
	private TextView lbc_tv_data_count;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity上面的标题
		setContentView(R.layout.lbc_activity_id_manage_info);
		mContext = this;
		mActivity = this;

		try
		{
			mUser = (StruUser) getIntent().getSerializableExtra("StruUser");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		initView();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Back calls finish first, and the event is still passed on to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * May run more than once (see FLG_GET_DATA_END), and each run adds another TextWatcher to the
	 * same box.
	 */
	private void initView()
	{
		try
		{
			// 标题设置
			pageTitle = (TextView) findViewById(R.id.title_text);
			pageTitle.setText("介绍信息");

			Button backIv = (Button) findViewById(R.id.title_bt_left);
			backIv.setOnClickListener(this);

			Button title_bt_right = (Button) findViewById(R.id.title_bt_right);
			title_bt_right.setText("保存");
			title_bt_right.setOnClickListener(this);

			lbc_ll_pb = (LinearLayout) findViewById(R.id.lbc_ll_pb);
			lbc_ll_pb.setVisibility(View.GONE);// 进度条
			lbc_ll_pb_tv = (TextView) findViewById(R.id.lbc_ll_pb_tv);

			lbc_tv_data_count = (TextView) findViewById(R.id.lbc_tv_data_count);
			lbc_tv_data = (EditText) findViewById(R.id.lbc_tv_data);

			// 输入框监听事件
			lbc_tv_data.addTextChangedListener(new TextWatcher()
			{
				// Runs on every edit, including the setText calls made by this class. Over 200
				// characters the text is cut to its first 200; that setText re-enters this method
				// with length 200, which rewrites the counter to 0 and does not cut again.
				// Example: a paste bringing the text to 205 with the cursor at 205 first shows -5,
				// then truncates, and the cursor is clamped from 205 to 200.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					Editable editable = lbc_tv_data.getText();
					int len = editable.length();
					int max = 200;
					lbc_tv_data_count.setText("可输入" + (max - len) + "个字符");

					if (len > max)
					{
						show(mContext, "限制输入字符数为" + max + "个");

						// Read before setText, because setText resets the selection.
						int selEndIndex = Selection.getSelectionEnd(editable);
						String str = editable.toString();
						// 截取新字符串
						String newStr = str.substring(0, max);
						lbc_tv_data.setText(newStr);
						editable = lbc_tv_data.getText();

						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen)
						{
							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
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

			// This setText also fires the watcher above, so the counter is set there too; a null
			// usrinfo is caught inside setEditText, then throws again on the next line and is
			// caught below.
			setEditText(lbc_tv_data, mUser.getUsrinfo());

			// Example: a 150-character introduction shows 可输入50个字符.
			lbc_tv_data_count.setText("可输入" + (200 - mUser.getUsrinfo().length()) + "个字符");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_bt_left:
				finish();
				break;
			case R.id.title_bt_right:
				DialogSave(mContext);
				break;
			default:
				break;
		}
	}

	/**
	 * A null context shows nothing.
	 */
	public static void show(Context contex, Object obj)
	{
		if (contex != null)
		{
			try
			{
				// An obj that is not a String throws ClassCastException, which is swallowed.
				Toast.makeText(contex, (String) obj, Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// 设置编辑框内容
	private void setEditText(EditText textView, String text)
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

	/**
	 * Called from both the UI thread and the worker thread; either way the message is handled on
	 * the thread mHandler belongs to.
	 */
	public void SendMessage(int what, Object arg)
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = arg;

		mHandler.sendMessage(msg);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * and every view change in handleMessage runs there.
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
					// Rebuilds the views from the current mUser.
					case FLG_GET_DATA_END:
						initView();
						break;
					// Carries both the failure and the success text; an empty string shows no
					// toast, and a null obj throws on length() and is caught below.
					case FLG_GET_DATA_ERR:
					{
						String msg_sta = "";

						msg_sta = (String) msg.obj;
						if (msg_sta.length() > 0)
						{
							Toast.makeText(mContext, msg_sta, Toast.LENGTH_SHORT).show();
						}
					}
						break;
					case FLG_PB_HIDDEN:
						lbc_ll_pb.setVisibility(View.GONE);
						break;
					// The FLG_PB_HIDDEN message is queued behind this one, so it is handled after
					// finish() has been requested.
					case FLG_PUT_DATA_END:
						// 关闭progressbar
						SendMessage(FLG_PB_HIDDEN, "");

						finish();
						break;
					case FLG_PB_SHOW:
					{
						lbc_ll_pb.setVisibility(View.VISIBLE);
						String msg_sta = "";

						msg_sta = (String) msg.obj;
						if (msg_sta != null)
						{
							lbc_ll_pb_tv.setText("" + msg_sta);
						}
					}
						break;
					// The text is read here on the handler's thread, before the worker starts, so
					// the worker never reads the EditText.
					case FLG_PUT_DATA:

						// 发送修改请求
						_struUser.setUsrinfo(lbc_tv_data.getText() + "");

						new Thread()
						{
							public void run()
							{
								try
								{
									SendMessage(FLG_PB_SHOW, "正在修改用户信息...");

									// Uses the id of the user passed in, read before mUser is
									// overwritten by the reply.
									String _reqURL = ComConstant.phoenix_url_usersedit + "/" + mUser._id + "?access_token=" + ReadConfig.getToken();
									String reqMethod = "PUT";
									mUser = SendUserinfo.readXmlFile(_reqURL, _struUser, reqMethod);
									// A null reply and any response other than 200 both give the
									// failure toast.
									if (mUser == null)
									{
										SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
									}
									else
									{
										if (mUser.response == 200)
										{
											SendMessage(FLG_GET_DATA_ERR, "修改用户信息成功!");
										}
										else
										{
											SendMessage(FLG_GET_DATA_ERR, "修改用户信息失败!");
										}
									}

									// Sent on success and on failure alike, so the screen closes
									// after the toast; if readXmlFile throws, the catch skips this
									// message, and the progress bar stays shown and the screen
									// stays open.
									SendMessage(FLG_PUT_DATA_END, null);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}.start();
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
	 * Request body for the PUT; only its usrinfo is set, from the edit box, when FLG_PUT_DATA is
	 * handled.
	 */
	StruUser.PutDataUsrinfo _struUser = new StruUser.PutDataUsrinfo();

	// 对话框—————————保存事物信息————————————//
	public void DialogSave(Context context)
	{
		try
		{
			Dialog dialog = new AlertDialog.Builder(context)
					.setMessage("亲,确认要保存信息吗？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								SendMessage(FLG_PUT_DATA, null);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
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
