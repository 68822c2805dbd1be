/*
 * Shows the signed-in user's home screen: a header row with profile and shortcut actions, a paged
 * list of trace records, and a trailing row for adding a new record. Almost every action is turned
 * into a message for mHandler, which runs on the main thread, so background network threads post
 * their results back through SendMessage instead of touching views. Each onStart reloads the user
 * and the first page, and reaching the last row asks for the next page. The list adapter reads the
 * shared fields mUser and mStruTraceinfosGet, and the popup menu acts on whichever record was last
 * stored in mStruTraceinfo.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.CaptureActivity;
import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.ComPermissions;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadTraceinfosGet;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.ReadUtil;
import com.fennenor.tracebackto.zxing.data.SendTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruTraceinfoResults;
import com.fennenor.tracebackto.zxing.data.StruTraceinfosGet;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.ocr.Ocr;
import com.fennenor.tracebackto.zxing.updata.UpdateManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joker.api.Permissions4M;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityMain extends Activity {
	/**
	 * Values 0 to 8 drive data and account flows, and 9 to 14 are header actions. All must stay
	 * distinct, because one switch dispatches them.
	 */
	protected static final int FLG_GET_DATA         = 0;
	protected static final int FLG_GET_DATA_END     = 1;
	protected static final int FLG_GET_DATA_ERR     = 2;
	protected static final int FLG_DEL_DATA         = 3;
	protected static final int FLG_CHEACK_VERSION   = 4;
	protected static final int FLG_USER_RESET       = 5;
	protected static final int FLG_USER_EXIT        = 6;
	protected static final int FLG_GET_DATA_NEXT    = 7;
	protected static final int FLG_CHEACK_USER      = 8;

	protected static final int FLG_HEADER_SCAN      = 9;
	protected static final int FLG_HEADER_SET       = 10;
	protected static final int FLG_HEADER_HISTORY   = 11;
	protected static final int FLG_HEADER_WEATHER   = 12;
	protected static final int FLG_HEADER_PRICE     = 13;
	protected static final int FLG_HEADER_PRODUCT   = 14;

	/**
	 * Set to this activity in onCreate; the adapter, dialogs and intents all use it.
	 */
	private Context                      context;
	/**
	 * Null until the first FLG_GET_DATA load succeeds; the header row and the weather, price and
	 * copy actions read it.
	 */
	private StruUser mUser = null;
	private ActivityListAdapter          mAdapter;
	private PullToRefreshListView        mListView;
	/**
	 * Holds every page loaded so far: FLG_GET_DATA replaces it with page 1 and FLG_GET_DATA_NEXT
	 * appends later pages to it.
	 */
	private StruTraceinfosGet            mStruTraceinfosGet = null;
	private Activity                     mActivity = null;
	/**
	 * One-based number of the last page loaded into mStruTraceinfosGet.
	 */
	private int                          PAGE      = 1;
	/**
	 * Set while a next-page fetch runs, so repeated last-item callbacks during that fetch do
	 * nothing.
	 */
	private boolean                      PAGEGETNEXT = false;

	/**
	 * Created on the main thread with the no-argument constructor, so it is bound to the main
	 * looper and every case below runs on the UI thread, even when the message comes from a worker
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
					case FLG_GET_DATA:
						try{
							// No stored token means no session, so the user is sent to the login
							// screen without any network call.
							if ("".equals(ReadConfig.getToken())) {
								backLogin();
							}else{
								// Network reads must leave the main thread; results come back only
								// as messages.
								new Thread() {
									public void run() {
										try{
											mUser = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme+"?access_token=" + ReadConfig.getToken());
											// A null user means the request itself failed; a user
											// with a failed request flag means the token was
											// refused; both end the session after a toast.
											if(mUser == null){
												SendMessage(FLG_GET_DATA_ERR,"链接服务器异常!");
												SendMessage(FLG_USER_EXIT,null);
											}else{
												if(mUser.isRequestOK() == false){
													SendMessage(FLG_GET_DATA_ERR,"获取用户信息失败,请重新登录!");
													SendMessage(FLG_USER_EXIT,null);
												}else{
													// Accounts with the cooperation role are turned away
													// and logged out here.
													if("cooperation".equals(mUser.role)) {
														SendMessage(FLG_GET_DATA_ERR, "您是合作社用户,请使用合作社版APP!");
														SendMessage(FLG_USER_EXIT, null);
													} else{
														ReadConfig.setUserId(context,mUser._id);
														// First END lets the header show the fresh user at
														// once, before the trace list request finishes.
														SendMessage(FLG_GET_DATA_END,null);
														//获取追溯信息
														Map<String, String> params = new HashMap<String, String>();
														// Always asks for page 1 with six records, and PAGE
														// is reset to match so paging restarts from the top
														// after a refresh or delete.
														params.put("page", "{\"current\":"+1+",\"limit\":6}");
														PAGE = 1;
														StringBuffer page = ReadUtil.getRequestData(params, "utf-8");
														mStruTraceinfosGet = ReadTraceinfosGet.readXmlFile(ComConstant.phoenix_url_traceinfos+"?" + page);
														// Second END redraws with the newly loaded list; if
														// the read gave null, initUserView shows an empty
														// list.
														SendMessage(FLG_GET_DATA_END,null);
													}
												}
											}
										}catch (Exception e){
											e.printStackTrace();
										}
									}
								}.start();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case FLG_GET_DATA_END:
						initUserView();
						break;
					case FLG_GET_DATA_ERR:
						// This case is the general toast channel, used for errors and also for the
						// delete success text; an empty string shows nothing.
						String _str = (String) msg.obj;
						if(_str.length()>0) {
							Toast.makeText(context, _str, Toast.LENGTH_SHORT).show();
						}
						break;
					case FLG_DEL_DATA:
						try{
							final StruTraceinfo _data = (StruTraceinfo)msg.obj;
							Thread thread = new Thread() {
								public void run() {
									// Deletes by the record's id appended to the traceinfos URL;
									// only a response code of 200 counts as success.
									StruTraceinfoResults _struResults=SendTraceinfo.delete(ComConstant.phoenix_url_traceinfos+"/" +_data.get_id());
									if(_struResults == null){
										SendMessage(FLG_GET_DATA_ERR,"删除失败!");
									}else if(_struResults.getResponse() != 200){
										SendMessage(FLG_GET_DATA_ERR,"删除失败!");
									}else{
										SendMessage(FLG_GET_DATA_ERR,"删除成功!");
									}
									// Reloads user and page 1 whatever the outcome, so the list
									// reflects the server after the delete.
									SendMessage(FLG_GET_DATA,null);
								}
							};
							thread.start();
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case FLG_CHEACK_VERSION:
						// Constructing UpdateManager is the whole action; no reference to it is
						// kept.
						new UpdateManager(context, true);
						break;
					case FLG_USER_RESET:
						DialogConReset();
						break;
					case FLG_USER_EXIT:
						backLogin();
						break;
					case FLG_GET_DATA_NEXT:
						Thread thread = new Thread() {
							public void run() {
								// If a fetch is already running this run ends without touching the
								// page state.
								if (PAGEGETNEXT == false) {
									PAGEGETNEXT = true;
									try {
										Map<String, String> params = new HashMap<String, String>();
										// Fetches only while more pages exist. Example: with a
										// page count of 3 and PAGE at 1, two triggers load pages 2
										// and 3, and later triggers load nothing.
										if (PAGE < mStruTraceinfosGet.page.getPageCount()) {
											PAGE++;
											params.put("page", "{\"current\":" + PAGE + ",\"limit\":6}");
											StringBuffer page = ReadUtil.getRequestData(params, "utf-8");
											StruTraceinfosGet _struTraceinfos = ReadTraceinfosGet.readXmlFile(ComConstant.phoenix_url_traceinfos + "?" + page);
											if (_struTraceinfos != null) {
												// New results are appended to the existing set, so
												// the adapter receives all pages so far on the next
												// END.
												mStruTraceinfosGet.add(_struTraceinfos.getResults());
											} else {
												// 失败: 下次再取这一页
												PAGE--;
											}
											SendMessage(FLG_GET_DATA_END, null);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Cleared after the try so a thrown exception cannot leave
									// paging blocked.
									PAGEGETNEXT = false;
								}
							}
						};thread.start();
						break;
					case FLG_CHEACK_USER:
						// When the user data fails ActivityIDManage's check, the user is asked to
						// complete the profile.
						if(ActivityIDManage.CheackDataOK(null,mUser) == false){
							DialogUser(context);
						}
						break;
					case FLG_HEADER_SCAN:
						try {
							Intent it = new Intent(context, CaptureActivity.class);
							// The scanner is opened for box codes, not web codes.
							it.putExtra("isWebCode",false);
							it.putExtra("isBoxCode",true);
							context.startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case FLG_HEADER_HISTORY:
						ActivityList.startActivityHistory(ActivityMain.this,mUser);
						break;
					case FLG_HEADER_WEATHER:
						// Weather and price screens both take the user's address as their only
						// input.
						ActivityList.startActivityWeather(ActivityMain.this,mUser.address);
						break;
					case FLG_HEADER_PRICE:
						ActivityList.startActivityPrice(ActivityMain.this,mUser.address);
						break;
					case FLG_HEADER_SET:
						gotoSetUser(mUser);
						break;
					case FLG_HEADER_PRODUCT:
						// Opens the child list in template mode.
						context.startActivity(new Intent(context, ActivityChildList.class).putExtra("isTemplate", true));
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Opens the profile editor for the given user; used by the header settings action and the
	 * profile prompt dialog.
	 */
	private void gotoSetUser(StruUser _data){
		ActivityList.startActivityIDManageNew(ActivityMain.this,_data);
	}

	/**
	 * Finishing after starting login keeps this screen off the back stack.
	 */
	private void backLogin() {
		try {
			Intent it = new Intent(this, ActivityLogin.class);
			startActivity(it);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//用户操作自己重设的对话框
	private void DialogConReset() {
		try {
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
			// Confirming clears the stored user name and password and saves them before leaving,
			// so no saved credentials remain for the next start.
			myBuilder.setTitle("是否注销账户");
			myBuilder.setMessage("点击确定注销登录账户");
			myBuilder.setNeutralButton("取消", null);
			myBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ReadConfig.setUserName("");
					ReadConfig.setPassWord("");
					ReadConfig.saveSetting(ActivityMain.this);
					backLogin();
				}
			});
			myBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as window features cannot be requested after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user);
		try {
			context = this;
			mActivity = this;
			// Camera permission is requested up front, since the scanner and capture screens need
			// it.
			permission();
			// The popup is built once here and reused for every record; showPopMenu only anchors
			// it and records the selection.
			initPopMenu();
			mAdapter = new ActivityListAdapter(context);
			mListView = (PullToRefreshListView) findViewById(R.id.listview);
			mListView.setAdapter(mAdapter);
			mListView.setClickable(true);

			// 加载更多，下拉刷新
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// Stamps the pull header with the current date and time as the last
						// update, then runs a full reload from page 1.
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						SendMessage(FLG_GET_DATA,mUser);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Scrolling to the end requests the next page; the busy flag in FLG_GET_DATA_NEXT
			// stops repeat requests.
			mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					try {
						SendMessage(FLG_GET_DATA_NEXT, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					// Sends the next-page request only for a clicked position equal to the
					// adapter's count.
					if(position == mAdapter.getCount()){
						SendMessage(FLG_GET_DATA_NEXT, null);
					}
				}
			});
			// Data is not loaded here because onStart, which always follows onCreate, sends
			// FLG_GET_DATA.
			SendMessage(FLG_CHEACK_VERSION, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread for each FLG_GET_DATA_END.
	 */
	private void initUserView() {
		try {
			// Ends the pull-to-refresh spinner, whether or not a pull started this load.
			mListView.onRefreshComplete();
			// A null result set or null results both give an empty list, so only the header and
			// add rows remain.
			if(mStruTraceinfosGet != null) {
				if(mStruTraceinfosGet.getResults() != null) {
					mAdapter.setTraceinfoList(mStruTraceinfosGet.getResults());
				}else{
					mAdapter.setTraceinfoList(null);
				}
			}else{
				mAdapter.setTraceinfoList(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start keeps the list current after returning from the edit, copy or
		// log screens.
		SendMessage(FLG_GET_DATA, mUser);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases OCR resources when this screen is destroyed.
		Ocr.onDestroy();
	}

	/**
	 * Safe to call from any thread, since the message is queued to mHandler's main looper; the
	 * handler cases above decide what each code does.
	 */
	public void SendMessage(int what, Object arg) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.obj = arg;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True during the two seconds after a first back press.
	 */
	private boolean isExit = false;
	@SuppressLint("HandlerLeak")
	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted so a single press cannot close the app; every other key keeps
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return Exit();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Double-press exit: the first press sets isExit, shows a toast and queues a clear after 2000
	 * ms, returning true to consume the key; a second press inside that window finishes the
	 * activity.
	 */
	public boolean Exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出系统",Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000);
			return true;
		} else {
			finish();
		}
		return false;
	}

	/**
	 * The record whose popup menu was opened last; every menu action reads this rather than a
	 * value passed to the listener.
	 */
	StruTraceinfo mStruTraceinfo;
	/**
	 * Empty text gives an empty label; any failure is caught and only printed.
	 */
	private void setTextView(TextView textView, String text){
		try{
			if(text.length()>0){
				textView.setText(text);
			}else{
				textView.setText("");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Records the tapped record first, so menu actions that fire later act on it.
	 */
	private void showPopMenu(View view,StruTraceinfo _struTraceinfo){
		try{
			mStruTraceinfo = _struTraceinfo;
			mPopTop.showAsDropDown(view);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * A single shared popup menu for all record rows.
	 */
	PopupWindow mPopTop;
	private void initPopMenu(){
		try {
			//实例化popupwindow
			mPopTop = new PopupWindow(context);
			//设置popupwindow显示的内容
			mPopTop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			mPopTop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mPopTop.setFocusable(true);
			mPopTop.setTouchable(true);
			// Focusable and outside-touchable with a background drawable set, so touching outside
			// or pressing back dismisses the popup; the transparent color keeps the layout's own
			// look.
			mPopTop.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
			mPopTop.setBackgroundDrawable(dw);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View conentView = layoutInflater.inflate(R.layout.dialog_menu, null);
			setContentViewClickListener(conentView);
			mPopTop.setContentView(conentView);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Wires the five popup entries; each acts on mStruTraceinfo and closes the popup.
	 */
	private void setContentViewClickListener(View conentView){
		try {
			LinearLayout dm_ll_chat = (LinearLayout)conentView.findViewById(R.id.dm_ll_chat);
			LinearLayout dm_ll_del  = (LinearLayout)conentView.findViewById(R.id.dm_ll_del);
			LinearLayout dm_ll_copy = (LinearLayout)conentView.findViewById(R.id.dm_ll_copy);
			LinearLayout dm_ll_log  = (LinearLayout)conentView.findViewById(R.id.dm_ll_log);
			LinearLayout dm_ll_edit = (LinearLayout)conentView.findViewById(R.id.dm_ll_edit);
			dm_ll_log.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						StruTraceinfo _data = mStruTraceinfo;
						GoActivityLog(_data);
						mPopTop.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dm_ll_chat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						StruTraceinfo _data = mStruTraceinfo;
						GoActivityComments(_data);
						mPopTop.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dm_ll_del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The popup is closed before the confirm dialog so both are not shown
						// together.
						mPopTop.dismiss();
						DialogDel(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dm_ll_copy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Copy builds a new record from the selected one and the user's current
						// quarantine value, then opens it in the product editor like a new entry.
						StruTraceinfo _data = StruTraceinfo.copyStruTraceinfo(mStruTraceinfo,mUser.getCurrent_quarantineAdd());
						GoActivityProduct(_data);
						mPopTop.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dm_ll_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						StruTraceinfo _data = mStruTraceinfo;
						GoActivityProduct(_data);
						mPopTop.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dm_ll_edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						StruTraceinfo _data = mStruTraceinfo;
						GoActivityProduct(_data);
						mPopTop.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Nothing starts when the record is null; the record goes in the StruTraceinfo extra, the key
	 * the three Go methods share.
	 */
	private void GoActivityLog(StruTraceinfo _data){
		try{
			Intent it = new Intent(context, ActivityProductLog.class);
			if(_data != null){
				it.putExtra("StruTraceinfo", _data);
				context.startActivity(it);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as GoActivityLog, opening the comments screen for the record.
	 */
	private void GoActivityComments(StruTraceinfo _data){
		try{
			Intent it = new Intent(context, ActivityCommentsNew.class);
			if(_data != null){
				it.putExtra("StruTraceinfo", _data);
				context.startActivity(it);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Used for edit, copy and new records alike; the editor receives whatever record it is given.
	 */
	private void GoActivityProduct(StruTraceinfo _data){
		try{
			Intent it = new Intent(context, ActivityProduct.class);
			if(_data != null){
				it.putExtra("StruTraceinfo", _data);
				context.startActivity(it);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Confirming sends FLG_DEL_DATA with the record selected at that moment; cancel does nothing.
	 */
	public void DialogDel(Context context) {
		try{
			Dialog dialog = new android.app.AlertDialog.Builder(context)
					.setTitle(null)
					.setIcon(null)
					.setMessage("亲,确认要删除吗？")
					.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								StruTraceinfo _data = mStruTraceinfo;
								SendMessage(FLG_DEL_DATA,_data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			dialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Confirming opens the profile editor for the current user; cancel only closes the dialog.
	 */
	public void DialogUser(Context context) {
		try{
			Dialog dialog = new android.app.AlertDialog.Builder(context)
					.setTitle(null)
					.setIcon(null)
					.setMessage("亲爱的小伙伴,为了不影响您的正常使用,请完善您的个人信息？")
					.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gotoSetUser(mUser);
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			dialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rows are laid out as header at position 0, one row per record, then the add row last.
	 * Example: with 3 records getCount is 5, positions 1 to 3 show records 0 to 2, and position 4
	 * is the add row.
	 */
	class ActivityListAdapter extends BaseAdapter {
		/**
		 * Owned by the adapter: setTraceinfoList copies into a new list, so later changes to the
		 * caller's list are not shown.
		 */
		ArrayList<StruTraceinfo>            traceinfoList   = new ArrayList<StruTraceinfo>();
		Context context;

		public ActivityListAdapter(Context con) {
			context = con;
		}

		/**
		 * A null input leaves an empty list; both paths call notifyDataSetChanged so the view
		 * redraws.
		 */
		public void setTraceinfoList(ArrayList<StruTraceinfo> traceinfoList){
			try {
				this.traceinfoList   = new ArrayList<StruTraceinfo>();
				if(traceinfoList == null){
					notifyDataSetChanged();
				}else {
					for (int i = 0; i < traceinfoList.size(); i++) {
						this.traceinfoList.add(traceinfoList.get(i));
					}
					notifyDataSetChanged();// 数据集变化后,通知adapter
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public int getCount(){
			try{
				if(traceinfoList != null){
					// The extra two rows are the header and the add row, so even an empty list
					// gives a count of 2.
					return traceinfoList.size()+2;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up through getItem; each row binds its record directly in
			// getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				View weiboitem = null;
				if(position == 0){
					weiboitem = LayoutInflater.from(context).inflate(R.layout.item_user_header, null);
					setLayoutHeader(weiboitem);
				}else if(position == getCount()-1){
					weiboitem = LayoutInflater.from(context).inflate(R.layout.item_user_trace_add, null);
					setLayoutAdd(weiboitem,position);
				}else{
					weiboitem = LayoutInflater.from(context).inflate(R.layout.item_user_trace, null);
					// Record rows are offset by one because position 0 is the header.
					setLayoutTraceinfo(weiboitem,position-1);
				}
				return weiboitem;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Binds the add row only once a result set exists; tapping it opens the editor with a new
		 * record holding the user's current quarantine id.
		 */
		private void setLayoutAdd(View view,int postion){
			try{
				if(mStruTraceinfosGet != null){
					LinearLayout iuta_ll_top    = (LinearLayout)view.findViewById(R.id.iuta_ll_top);
					LinearLayout iuta_ll_line   = (LinearLayout)view.findViewById(R.id.iuta_ll_line);
					LinearLayout iuta_ll_bottom = (LinearLayout)view.findViewById(R.id.iuta_ll_bottom);
					iuta_ll_line.setVisibility(View.VISIBLE);
					iuta_ll_bottom.setVisibility(View.VISIBLE);
					// The top part shows only when the add row sits at position 1, which happens
					// only with no records. Example: 0 records puts it at position 1 (shown); 3
					// records puts it at 4 (hidden).
					if(postion > 1){
						iuta_ll_top.setVisibility(View.GONE);
					}else{
						iuta_ll_top.setVisibility(View.VISIBLE);
					}
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							try {
								StruTraceinfo _data = new StruTraceinfo();
								_data.setQuarantine_id(mUser.getCurrent_quarantineAdd());
								GoActivityProduct(_data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		private void setLayoutTraceinfo(View view,int postion){
			try{
				// Positions outside the list leave the inflated row unbound.
				if(traceinfoList != null && postion < traceinfoList.size() ){
					final StruTraceinfo _struTraceinfo = traceinfoList.get(postion);

					LinearLayout iut_ll_top   = (LinearLayout)view.findViewById(R.id.iut_ll_top);
					LinearLayout iut_ll_line  = (LinearLayout)view.findViewById(R.id.iut_ll_line);
					LinearLayout iut_ll_left  = (LinearLayout)view.findViewById(R.id.iut_ll_left);
					LinearLayout iut_ll_right = (LinearLayout)view.findViewById(R.id.iut_ll_right);

					// The record is stored as the view's tag so the click listener reads it back
					// from the view it receives.
					iut_ll_left.setTag(_struTraceinfo);
					iut_ll_left.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							try {
								StruTraceinfo _data = (StruTraceinfo)view.getTag();
								showPopMenu(view,_data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					iut_ll_right.setTag(_struTraceinfo);
					// The right side opens the capture screen carrying this record.
					iut_ll_right.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							try {
								StruTraceinfo _data = (StruTraceinfo)view.getTag();
								Intent it = new Intent(context, CaptureActivity.class);
								if(_data != null){
									it.putExtra("StruTraceinfo", _data);
									context.startActivity(it);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Only the first record row shows the top part and hides the separator line;
					// every later row shows the line.
					iut_ll_top.setVisibility(View.GONE);
					iut_ll_line.setVisibility(View.VISIBLE);
					if(postion == 0){
						iut_ll_line.setVisibility(View.GONE);
						iut_ll_top.setVisibility(View.VISIBLE);
					}

					ImageView iut_img = (ImageView)view.findViewById(R.id.iut_img);
					TextView iut_name = (TextView)view.findViewById(R.id.iut_name);
					TextView iut_code = (TextView)view.findViewById(R.id.iut_code);
					TextView iut_time = (TextView)view.findViewById(R.id.iut_time);

					// The error image is the default and is replaced only when the record has at
					// least one product image, using the first.
					iut_img.setImageResource(R.drawable.ic_error);
					if (_struTraceinfo.getProductImgs() != null && _struTraceinfo.getProductImgs().size() > 0) {
						ComFunction.setImageViewSquare(iut_img, _struTraceinfo.getProductImgs().get(0));
					}
					setTextView(iut_name, _struTraceinfo.getProductName());
					// The product type text is drawn at 40 percent opacity.
					iut_code.setAlpha(0.4f);
					setTextView(iut_code, _struTraceinfo.getProductType());
					setTextView(iut_time, _struTraceinfo.getUpdate_time_tz());
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		private void setLayoutHeader(View view){
			try{
				// With no user loaded yet the header keeps its inflated defaults and gets no
				// listeners.
				if(mUser != null) {
					LinearLayout au_ll_setting   = (LinearLayout)view.findViewById(R.id.au_ll_setting);
					LinearLayout au_ll_scan      = (LinearLayout)view.findViewById(R.id.au_ll_scan);
					LinearLayout au_ll_history   = (LinearLayout)view.findViewById(R.id.au_ll_history);
					LinearLayout au_ll_cloud     = (LinearLayout)view.findViewById(R.id.au_ll_cloud);
					LinearLayout au_ll_price     = (LinearLayout)view.findViewById(R.id.au_ll_price);
					LinearLayout au_ll_product   = (LinearLayout)view.findViewById(R.id.au_ll_product);
					ImageView au_image_url       = (ImageView)view.findViewById(R.id.au_image_url);
					TextView au_screen_name      = (TextView)view.findViewById(R.id.au_screen_name);
					TextView au_name             = (TextView)view.findViewById(R.id.au_name);
					TextView au_location         = (TextView)view.findViewById(R.id.au_location);
					ComFunction.setImageViewCircular(au_image_url, mUser.getHead_img_url_check());
					setTextView(au_screen_name, mUser.getUsername());
					setTextView(au_name, mUser.getName());
					setTextView(au_location, mUser.getAddress());

					// Header buttons only post FLG_HEADER_ messages; the handler performs the
					// action.
					au_ll_price.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SendMessage(FLG_HEADER_PRICE,null);
						}
					});

					au_ll_cloud.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							SendMessage(FLG_HEADER_WEATHER,null);
						}
					});

					au_ll_scan.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SendMessage(FLG_HEADER_SCAN,null);
						}
					});

					au_ll_history.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SendMessage(FLG_HEADER_HISTORY,null);
						}
					});

					au_ll_product.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SendMessage(FLG_HEADER_PRODUCT,null);
						}
					});

					// One listener is shared by the settings button and the four profile views,
					// all opening the profile editor.
					View.OnClickListener setClick = new View.OnClickListener() {
						public void onClick(View v) {
							SendMessage(FLG_HEADER_SET,null);
						}
					};
					au_ll_setting.setOnClickListener(setClick);
					au_image_url.setOnClickListener(setClick);
					au_screen_name.setOnClickListener(setClick);
					au_name.setOnClickListener(setClick);
					au_location.setOnClickListener(setClick);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Binds a logout button to FLG_USER_RESET, a version button to FLG_CHEACK_VERSION, and
		 * shows the installed version name read from the package manager.
		 */
		private void setLayoutBottom(View view){
			try{
				Button btn = (Button) view.findViewById(R.id.button);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SendMessage(FLG_USER_RESET, null);
					}
				});
				Button button_version = (Button) view.findViewById(R.id.button_version);
				button_version.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SendMessage(FLG_CHEACK_VERSION, null);
					}
				});
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				TextView mTextView = (TextView) view.findViewById(R.id.txt_version);
				mTextView.setText("版本：" + pi.versionName);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		try {
			// Results are handed to Permissions4M so the request made in permission() gets its
			// callbacks.
			Permissions4M.onRequestPermissionsResult(mActivity, requestCode, grantResults);
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//权限
	private void permission(){
		try {
			new ComPermissions().ComPermissionsCAMERA(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
