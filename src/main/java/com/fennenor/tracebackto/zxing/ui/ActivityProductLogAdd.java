/*
 * Edits or adds one production log entry for a trace record. onCreate reads three intent extras
 * (the record, the log entry and a type string), hands all of them to a ProductFragmentLogAdd in
 * R.id.fragment, and builds a title bar with back and save buttons. Save hides the keyboard, then
 * calls the fragment's SendEdit when the type equals ProductFragmentLogAdd.TypeEdit and SendAdd
 * otherwise. Camera, gallery and crop results go through SaveBitmap and mImageDialog, and a map
 * result is handed to the fragment as its address.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.data.StruProductionRecord;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.ui.fragment.ProductFragmentLogAdd;

/**
 * 生产日志编辑
 */
public class ActivityProductLogAdd extends FragmentActivity
{
	
	private Context mContext; // 当前窗体
	private Activity mActivity; // 当前窗体
	public StruTraceinfo mStruTraceinfo = null;
	/**
	 * Log entry to edit; it stays null when the intent has no "StruProductionRecord" extra.
	 */
	public StruProductionRecord mStruProductionRecord = null;
	/**
	 * Mode from the "Type" extra, compared with ProductFragmentLogAdd.TypeEdit on save. A missing
	 * extra makes it null, which leads to the add path.
	 */
	public String mType = "";
	
	private ProductFragmentLogAdd mFragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		setContentView(R.layout.activity_product_log_add);
		
		try
		{
			mContext = this;
			mActivity = this;
			// 保持屏幕常亮
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// 取得Intent资料
			try
			{
				mStruTraceinfo = (StruTraceinfo) this.getIntent().getSerializableExtra("StruTraceinfo");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				// Each extra is read in its own try, so a bad extra does not stop the others from
				// loading.
				mStruProductionRecord = (StruProductionRecord) this.getIntent().getSerializableExtra("StruProductionRecord");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				mType = (String) this.getIntent().getSerializableExtra("Type");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			//初始化抬头
			this.initTitle();
			//初始化Fragment
			this.initFragment();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * 初始化Fragment
     */
	private void initFragment()
	{
		try
		{
			mFragment	= new ProductFragmentLogAdd();
			Bundle b3 = new Bundle();
			b3.putSerializable("StruTraceinfo", mStruTraceinfo);
			b3.putSerializable("StruProductionRecord", mStruProductionRecord);
			// The fragment receives exactly what the intent carried, null values included.
			b3.putSerializable("Type", mType);
			mFragment.setArguments(b3);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, mFragment).commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化抬头
	 */
	private void initTitle()
	{
		try
		{
			View titleview = this.findViewById(R.id.title);
			TextView view = (TextView) titleview.findViewById(R.id.title_text);
			view.setText("编辑日志");
			Button title_bt_left = (Button) titleview.findViewById(R.id.title_bt_left);
			title_bt_left.setText("返回");
			title_bt_left.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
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
			});
			Button title_bt_right = (Button) titleview.findViewById(R.id.title_bt_right);
			title_bt_right.setText("保存");
			title_bt_right.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					//取消键盘
					try
					{
						// The keyboard is hidden in its own try, so a failure there still lets the
						// save run.
						InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					try
					{
						// equals is called on the constant, so a null mType falls through to
						// SendAdd.
						if(ProductFragmentLogAdd.TypeEdit.equals(mType))
						{
							mFragment.SendEdit();
						}
						else
						{
							mFragment.SendAdd();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取系统照相、图库
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			try
			{
				// Camera (102) and gallery (103) images both go to SaveBitmap.startZoom; the
				// zoomed result (104) is passed as a path to mImageDialog.
				if (requestCode == 102)
				{
					// 图片压缩
					Uri _uri = SaveBitmap.getImageCaptureUri(mContext);
					SaveBitmap.startZoom(mActivity, _uri);
				}
				else if (requestCode == 103)
				{
					// 图片压缩
					Uri _uri = data.getData();
					SaveBitmap.startZoom(mActivity, _uri);
				}
				else if (requestCode == 104)
				{
					// 设置图片
					mImageDialog.SendMessage(ImageDialog.FLG_UPDATA, SaveBitmap.getImageZoomPath());
				} else if (requestCode == ActivityMap.FLG_MAP){
					// The map location goes only to the fragment's address; mStruTraceinfo is not
					// changed here.
					StruTraceinfo mStruTraceinfoMap = (StruTraceinfo) data.getSerializableExtra("StruTraceinfo");
					mFragment.setAddress(mStruTraceinfoMap);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// ////////////////////////////////////////////////
	// /// 图片处理
	// ////////////////////////////////////////////////
	public ImageDialog mImageDialog = null;
	
}
