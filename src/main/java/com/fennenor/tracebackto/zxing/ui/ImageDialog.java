/*
 * Shows a server-side image list in a grid with a trailing "add" tile, and lets the user pick,
 * delete or upload images. All work is routed through SendMessage into mHandler, a Handler created
 * with the dialog, so it runs on the thread that built the dialog. Network calls run on
 * short-lived threads that post their results back as further messages. FLG_GET fetches the list
 * and posts FLG_RESET to fill the adapter. FLG_DELETE and FLG_UPDATA (upload with
 * FLG_PROGRESS_SHOW updates, then FLG_UPDATA_OVER) each end by sending FLG_GET again to refresh.
 * initList must run before the dialog is useful, because it builds the grid and adapter that the
 * handler relies on.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.R;
import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComFunction;
import com.fennenor.tracebackto.zxing.com.CustomMultipartEntity;
import com.fennenor.tracebackto.zxing.com.LOG;
import com.fennenor.tracebackto.zxing.com.SaveBitmap;
import com.fennenor.tracebackto.zxing.com.UpdataImage;
import com.fennenor.tracebackto.zxing.data.ReadImagesGet;
import com.fennenor.tracebackto.zxing.data.StruImage;
import com.fennenor.tracebackto.zxing.data.StruImagePostDel;
import com.fennenor.tracebackto.zxing.data.StruImageResultDel;
import com.fennenor.tracebackto.zxing.data.StruImageResultGet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择对话框
 */
public class ImageDialog extends Dialog {

	private Context mContext;

	/**
	 * Handed to the adapter so the camera and gallery buttons can launch from this activity via
	 * SaveBitmap.
	 */
	private Activity mActivity;
	/** 图片数据 **/
	private List<StruImage> data;
	/** 图片展示GridView **/
	private GridView di_gv_img;
	/** 图片适配器 **/
	private PictureAdapter adapter;
	/** 对话框选择调用方法 **/
	private OnListItemClickListener onItemClickListener;
	/** 查询 图片 信息 **/
	private StruImageResultGet mStruImageResult;

	/**
	 * Only applies the style and stores references; no view exists until initList builds it.
	 */
	public ImageDialog(Context context, Activity mActivity) {
		super(context, R.style.dialog_style);
		mContext = context;
		this.mActivity = mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Builds the view and adapter, sizes the window, then triggers the first fetch; FLG_GET goes
	 * last so the FLG_RESET it leads to finds the adapter already set. While data is null,
	 * getCount reports 1, so only the add tile shows until results arrive.
	 */
	public void initList(OnListItemClickListener onItemClickListener) {
		try {
			this.onItemClickListener = onItemClickListener;
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_images, null);
			di_gv_img = (GridView) view.findViewById(R.id.di_gv_img);
			setContentView(view);

			adapter = new ImageDialog.PictureAdapter(mContext, mActivity, data);
			di_gv_img.setAdapter(adapter);

			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸

			// Both sides use widthPixels, so the dialog is square: on a 1080-pixel-wide screen it
			// is 972 by 972.
			lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕宽度0.9倍
			lp.height = (int) (d.widthPixels * 0.9); // 高度为屏幕宽度0.9倍

			dialogWindow.setAttributes(lp);
			SendMessage(FLG_GET, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives the StruImage tagged on a tile's select button; the dialog dismisses itself right
	 * after the call.
	 */
	public interface OnListItemClickListener {
		public void onItemClick(Object obj);
	}

	/** 定义Handler对象 **/
	private Handler mHandler = new Handler() {

		// A failing case, such as a null result or a progress view not yet captured, is caught and
		// printed, so one bad message leaves the dialog running.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FLG_RESET:
					// If the fetch produced null, reading results throws inside the try and the
					// grid keeps its old contents.
					mStruImageResult = (StruImageResultGet) msg.obj;
					adapter.setData(mStruImageResult.results);
					break;
				case FLG_GET:// 获取图片信息
					// The run body declares its own local result rather than using the field; the
					// field is only set when FLG_RESET is handled on the handler's thread.
					new Thread() {
						@Override
						public void run() {
							// 链接URL获取图片信息
							StruImageResultGet mStruImageResult = ReadImagesGet
									.get(ComConstant.phoenix_url_imgmng);
							// 处理数据
							SendMessage(FLG_RESET, mStruImageResult);
						}
					}.start();
					break;
				case FLG_DELETE:// 删除图片
					final StruImage _struImage = (StruImage) msg.obj;
					new Thread() {
						@Override
						public void run() {
							String img_id = _struImage.get_id();
							StruImagePostDel mStruImagePostDel = new StruImagePostDel();
							mStruImagePostDel.img_id = img_id;
							// 链接URL删除图片信息
							StruImageResultDel mStruImageResult = ReadImagesGet
									.delete(ComConstant.phoenix_url_imgdel,
											mStruImagePostDel);
							// A null reply and a non-200 response both count as failure; in every
							// case a refresh follows, so the grid matches the server either way.
							if (mStruImageResult == null) {
								SendMessage(FLG_MESSAGE, "删除失败");
							} else if (mStruImageResult.response != 200) {
								SendMessage(FLG_MESSAGE, "删除失败");
							} else {
								SendMessage(FLG_MESSAGE, "删除成功");
							}
							// 查询即可刷新页面
							SendMessage(FLG_GET, null);
						}
					}.start();
					break;

				case FLG_MESSAGE:// 弹出信息
					Toast.makeText(mContext, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case FLG_PROGRESS_SHOW:// 上传进度条
					// Swaps the add icon for the progress panel. These views belong to the add
					// tile and are set when it is tapped.
					mIid_iv_image.setVisibility(View.GONE);
					mIid_ll_put.setVisibility(View.VISIBLE);

					// The 1.0 factor forces floating-point division: 51200 bytes sent of a
					// 204800-byte file gives 0.25, which becomes 25 percent.
					long num1 = ((Long) msg.obj).longValue();
					int porgress = (int) (1.0 * num1 / mImageMax * 100);
					LOG.W("porgress=" + porgress);
					mIid_ll_progressBar.setMax(100);
					mIid_ll_progressBar.setProgress(porgress);
					break;
				case FLG_UPDATA:// 开始上传图片
					final String picturePath = (String) msg.obj;
					new Thread() {
						@Override
						public void run() {
							// 上传图片 发送HttpPost
							File fileOld = new File(picturePath);
							File filenew = SaveBitmap
									.CropFileFromPath(picturePath);
							File mFile;
							// Uploads whichever file is smaller; with equal sizes the cropped one
							// is chosen. For example, a 3 MB original and a 400 KB crop send the
							// crop.
							if (fileOld.length() < filenew.length()) {
								mFile = fileOld;
							} else {
								mFile = filenew;
							}
							// Set before the upload starts so every progress message has a
							// denominator to divide by.
							mImageMax = mFile.length();

							// Each transferred callback posts the byte count; the primitive long
							// is autoboxed to Long, which is what the FLG_PROGRESS_SHOW case casts
							// msg.obj back to.
							UpdataImage.postImageMD(mFile,
									ComConstant.phoenix_url_imgupload,
									new CustomMultipartEntity.ProgressListener() {
										public int Max = 0;

										public void transferred(long num) {
											LOG.W("recoder file HttpPost 视频传输 num="
													+ (int) num + "  mImageMax="
													+ mImageMax);
											// 通知 handler 处理进度条
											SendMessage(FLG_PROGRESS_SHOW, num);
										}
									});
							// 上传完毕
							SendMessage(FLG_UPDATA_OVER, null);
						}
					}.start();
					break;
				case FLG_UPDATA_OVER:// 图片上传完毕
					// Hides the progress panel and restores the add icon, reversing
					// FLG_PROGRESS_SHOW, before refreshing the list.
					mIid_ll_put.setVisibility(View.GONE);
					mIid_iv_image.setVisibility(View.VISIBLE);
					// 上传完毕 刷新页面
					SendMessage(FLG_GET, null);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Safe to call from worker threads; messages are handled one at a time in posting order on the
	 * handler's thread.
	 */
	public void SendMessage(int what, Object _Object) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = _Object;
		mHandler.sendMessage(msg);
	}

	/**
	 * The handler only needs the codes to be distinct; 5 is skipped.
	 */
	public static final int FLG_RESET = 0;// 重新加载页面
	public static final int FLG_GET = 1;// 查询图片信息
	public static final int FLG_DELETE = 2;// 删除图片
	public static final int FLG_MESSAGE = 3;// 弹出信息
	public static final int FLG_PROGRESS_SHOW = 4;// 上传进度条
	public static final int FLG_UPDATA = 6;// 开始上传图片
	public static final int FLG_UPDATA_OVER = 7;// 图片上传完毕

	/** 适配填充数据 **/
	public class PictureAdapter extends BaseAdapter {
		/**
		 * The constructor replaces this empty list with its argument, which may be null; getCount
		 * and setData accept that.
		 */
		private List<StruImage> pictures = new ArrayList<StruImage>();
		private Context context;
		private Activity activity;

		public PictureAdapter(Context context, Activity activity,
				List<StruImage> pictures) {
			this.context = context;
			this.pictures = pictures;
			this.activity = activity;
		}

		/**
		 * Called from FLG_RESET with the fetched results; notifyDataSetChanged makes the grid call
		 * getCount and getView again.
		 */
		public void setData(List<StruImage> pictures) {
			this.pictures = pictures;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One extra slot for the add tile: 3 images give 4 tiles, with index 3 being the add
			// tile.
			return pictures != null ? pictures.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 上次选择的视图组件 **/
		private LinearLayout iid_ll_select_old = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call instead of reusing convertView, so each tile
			// owns its listeners and overlay. Every tile starts with its overlay hidden and the
			// progress panel hidden.
			try {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_img_dialog, null);
				final LinearLayout iid_ll_select = (LinearLayout) convertView
						.findViewById(R.id.iid_ll_select);
				ImageView iid_iv_image = (ImageView) convertView
						.findViewById(R.id.iid_iv_image);
				LinearLayout iid_ll_put = (LinearLayout) convertView
						.findViewById(R.id.iid_ll_put);
				LinearLayout iid_ll_edit = (LinearLayout) convertView
						.findViewById(R.id.iid_ll_edit);
				LinearLayout iid_ll_del = (LinearLayout) convertView
						.findViewById(R.id.iid_ll_del);
				ImageView iid_ll_edit_iv = (ImageView) convertView
						.findViewById(R.id.iid_ll_edit_iv);
				ImageView iid_ll_del_iv = (ImageView) convertView
						.findViewById(R.id.iid_ll_del_iv);
				TextView iid_ll_edit_tv = (TextView) convertView
						.findViewById(R.id.iid_ll_edit_tv);
				TextView iid_ll_del_tv = (TextView) convertView
						.findViewById(R.id.iid_ll_del_tv);

				iid_ll_select.setVisibility(View.GONE);
				iid_iv_image.setVisibility(View.VISIBLE);
				// Click handlers read the overlay back from this tag, which is how a tap finds the
				// overlay of its own tile.
				iid_iv_image.setTag(iid_ll_select);
				iid_ll_put.setVisibility(View.GONE);

				ProgressBar iid_ll_progressBar = (ProgressBar) convertView
						.findViewById(R.id.iid_ll_progressBar);

				// The last position is always the add tile, because getCount adds one slot after
				// the images.
				if (position == getCount() - 1) {
					iid_iv_image.setImageResource(R.drawable.btn_menu_add_product);

					iid_iv_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// 按钮样式点击
								LinearLayout iid_ll_select = (LinearLayout) v
										.getTag();

								ViewHidden(iid_ll_select);
								// These fields let the handler drive this tile's progress bar during an
								// upload. They are set from the tapped tile: the GridView also calls
								// getView to measure, for a view it never shows.
								mIid_iv_image = iid_iv_image;
								// 上传进度条 传递参数
								mIid_ll_put = iid_ll_put;
								mIid_ll_progressBar = iid_ll_progressBar;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// On the add tile the two overlay buttons become camera and gallery; each
					// closes the overlay before launching.
					iid_ll_edit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点开相机拍照
							ViewHidden(null);
							SaveBitmap.startCapture(activity);
						}
					});
					iid_ll_del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点开相册选择照片
							ViewHidden(null);
							SaveBitmap.startPick(activity);
						}
					});
					iid_ll_edit_iv.setImageResource(R.drawable.pop_icon_camera);
					iid_ll_del_iv.setImageResource(R.drawable.pop_icon_image);
					iid_ll_edit_tv.setText("拍照");
					iid_ll_del_tv.setText("相册");

				} else {

					// Position is below the list size here, because the last index was taken by
					// the add tile.
					final StruImage _struImage = pictures.get(position);
					String picture = _struImage.getImgUrlCheck();
					// 设置正方形图片
					ComFunction.setImageViewSquare(iid_iv_image, picture);

					iid_iv_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// 按钮样式点击 编辑或删除
								LinearLayout iid_ll_select = (LinearLayout) v
										.getTag();
								ViewHidden(iid_ll_select);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});

					// The image travels on the button's tag, so the shared listener reads it from
					// the clicked view.
					iid_ll_edit.setTag(_struImage);
					iid_ll_edit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 选中当前图片
							onItemClickListener.onItemClick(v.getTag());
							ImageDialog.this.dismiss();
						}
					});
					iid_ll_del.setTag(_struImage);
					iid_ll_del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 删除当前图片
							ViewHidden(null);
							// Deletion waits for the confirmation dialog; only its confirm button
							// sends FLG_DELETE.
							DialogDel(context, (StruImage) v.getTag());
						}
					});

					iid_ll_edit_iv.setImageResource(R.drawable.pop_icon_edit);
					iid_ll_del_iv.setImageResource(R.drawable.pop_icon_del);
					iid_ll_edit_tv.setText("选择");
					iid_ll_del_tv.setText("删除");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Passing null just closes the open overlay. Tapping the same tile twice first shows its
		 * overlay and then hides it as the old one, so the second tap closes it and forgets it.
		 */
		private void ViewHidden(LinearLayout _new) {
			try {
				if (_new != null) {
					_new.setVisibility(View.VISIBLE);
				}
				if (iid_ll_select_old != null) {
					iid_ll_select_old.setVisibility(View.GONE);
				}
				// Switching tiles: tapping A shows A and remembers it; tapping B then shows B,
				// hides A and remembers B.
				iid_ll_select_old = (_new == iid_ll_select_old) ? null : _new;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 上传进度 的显示 mIid_ll_progressBar 进度条 mIid_ll_put 进度条 全局变量 mIid_iv_image 图标
	 * 
	 * */
	public ProgressBar mIid_ll_progressBar;
	/**
	 * Null until the add tile is tapped; the progress and finish cases dereference them, so an
	 * upload started before that tap throws inside the handler and is caught there.
	 */
	public LinearLayout mIid_ll_put = null;
	public ImageView mIid_iv_image = null;
	// 上传文件的大小
	public long mImageMax = 0;

	/** 删除提示框 **/
	public void DialogDel(Context context, final StruImage _struImage) {
		// Confirm sends FLG_DELETE with the chosen image; cancel does nothing. The AlertDialog
		// closes after either button.
		try {
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle(null)
					.setIcon(null)
					.setMessage("亲,确认要删除吗？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										SendMessage(FLG_DELETE, _struImage);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();// 创建对话框

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isCrop = true;

}
