/*
 * Scans QR codes from the back camera's preview and then acts on the decoded text according to the
 * extras the activity was started with. The camera opens once the preview surface exists, from
 * onResume or surfaceCreated. Each frame comes in through a one-shot preview callback and is
 * decoded on its own thread, and the outcome is posted to mHandler on the main thread. A failed
 * frame asks for the next frame, while a success goes to onDecoded. onDecoded sets isDecoded,
 * closes the camera and picks one action, and each branch ends by posting FLG_RESULT (a toast) or
 * FLG_OPEN_WEB, both of which finish the activity.
 */
package com.fennenor.tracebackto.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.data.ReadConfig;
import com.fennenor.tracebackto.zxing.data.ReadQrcodeAdd;
import com.fennenor.tracebackto.zxing.data.ReadUser;
import com.fennenor.tracebackto.zxing.data.ReadWhitesGet;
import com.fennenor.tracebackto.zxing.data.SendData;
import com.fennenor.tracebackto.zxing.data.StruProduct;
import com.fennenor.tracebackto.zxing.data.StruQrcodeResult;
import com.fennenor.tracebackto.zxing.data.StruTraceinfo;
import com.fennenor.tracebackto.zxing.data.StruUser;
import com.fennenor.tracebackto.zxing.data.StruWhites;
import com.fennenor.tracebackto.zxing.ui.ActivityWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：按启动时的参数处理扫描到的二维码
 * StruTraceinfo：二维码关联该追溯信息；StruProduct：激活该产品；
 * isWebCode：打开网页；isBoxCode：白名单用户打开箱码网页
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Message codes for mHandler: the decode threads post the first two, and the branches of
	 * onDecoded post the last two.
	 */
	protected static final int FLG_DECODE_OK   = 0;	// 识别成功
	protected static final int FLG_DECODE_FAIL = 1;	// 未识别，取下一帧
	protected static final int FLG_RESULT      = 2;	// 显示结果并关闭
	protected static final int FLG_OPEN_WEB    = 3;	// 打开网页并关闭

	private Context context;
	private Camera mCamera = null;
	/**
	 * Stays 0 when no back-facing camera is found, so camera 0 is opened in that case.
	 */
	private int mCameraId = 0;
	/**
	 * Read back from the camera after setParameters; onPreviewFrame drops frames while it is null.
	 */
	private Camera.Size mPreviewSize = null;
	private SurfaceView capture_preview;
	private TextView title_text;
	/**
	 * True from surfaceCreated until surfaceDestroyed, so onResume can open the camera at once
	 * when the surface outlived a pause.
	 */
	private boolean hasSurface = false;
	/**
	 * Set in onDecoded and never cleared here, so once a code is accepted, later frames, late
	 * decode results and frame requests are all ignored.
	 */
	private boolean isDecoded = false;

	private StruTraceinfo mStruTraceinfo = null;
	private StruProduct mStruProduct = null;
	private boolean isWebCode = false;
	private boolean isBoxCode = false;

	/**
	 * One reader is shared by every decode thread, and decode resets it after each attempt.
	 */
	private QRCodeReader mReader = new QRCodeReader();
	private Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	/**
	 * Created on the activity's thread, so toasts, startActivity and finish run on the main
	 * thread; exceptions are printed and swallowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case FLG_DECODE_OK:
						onDecoded((String) msg.obj);
						break;
					case FLG_DECODE_FAIL:
						// Each failed frame requests exactly one more, which keeps the scan loop
						// running one frame at a time.
						requestFrame();
						break;
					case FLG_RESULT:
						Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
						finish();
						break;
					case FLG_OPEN_WEB:
						// The decoded text goes to ActivityWebView as the isWebUrl extra, with
						// isWeb set to true.
						Intent it = new Intent(context, ActivityWebView.class);
						it.putExtra("isWeb", true);
						it.putExtra("isWebUrl", (String) msg.obj);
						startActivity(it);
						finish();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Wraps a what/obj pair in a Message and posts it to mHandler, so worker threads can hand
	 * results back to the main thread.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		try {
			// Missing extras leave these fields at null or false; an extra of the wrong type
			// throws here, and the fields after it keep their defaults.
			mStruTraceinfo = (StruTraceinfo) getIntent().getSerializableExtra("StruTraceinfo");
			mStruProduct = (StruProduct) getIntent().getSerializableExtra("StruProduct");
			isWebCode = getIntent().getBooleanExtra("isWebCode", false);
			isBoxCode = getIntent().getBooleanExtra("isBoxCode", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHints.put(DecodeHintType.CHARACTER_SET, "utf-8");

		capture_preview = (SurfaceView) findViewById(R.id.capture_preview);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("扫一扫");
		Button title_bt_left = (Button) findViewById(R.id.title_bt_left);
		title_bt_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = capture_preview.getHolder();
		// The surface survived the pause, so the camera opens now; otherwise opening waits for
		// surfaceCreated through the callback.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// While a surface exists the callback stays registered, so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			capture_preview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 打开后置摄像头并开始预览
	 */
	private void initCamera(SurfaceHolder holder) {
		// A second call, from onResume and surfaceCreated both firing, does nothing while a camera
		// is open.
		if (mCamera != null) {
			return;
		}
		try {
			// 后置摄像头
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Takes the first back-facing camera; the break keeps later matches from replacing it.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCameraId = i;
					break;
				}
			}
			mCamera = Camera.open(mCameraId);
			Camera.Parameters parameters = mCamera.getParameters();
			// 取宽不超过1920的最大预览尺寸
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			// The current size is kept unless a supported size at most 1920 wide has a larger
			// area; e.g. with 640x480 current and 1280x720 and 2560x1440 supported, 1280x720 wins
			// because 2560 is over the width cap.
			Camera.Size best = parameters.getPreviewSize();
			for (Camera.Size size : sizes) {
				if (size.width <= 1920 && size.width * size.height > best.width * best.height) {
					best = size;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
			// Continuous focus is set only when the camera lists it; otherwise the default focus
			// mode stays.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCamera.setParameters(parameters);
			// onPreviewFrame uses this reported size to read each frame.
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			mCamera.setDisplayOrientation(getDisplayOrientation());
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// Starts the scan loop with the first one-shot frame request.
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a denied permission or a busy camera, releases the camera,
			// shows a toast and closes the activity.
			closeCamera();
			Toast.makeText(context, "打开相机失败,请检查相机权限!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Back-camera rotation: the sensor orientation minus the display rotation, and adding 360
	 * keeps the result non-negative; e.g. a sensor at 90 with the display at 270 gives
	 * (90-270+360)%360 = 180.
	 */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	private void closeCamera() {
		try {
			if (mCamera != null) {
				// The callback is cleared first so no further frame is delivered to this activity.
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nulled even if release threw, so initCamera can open the camera again.
		mCamera = null;
	}

	/**
	 * 取下一帧预览
	 */
	private void requestFrame() {
		// No frame is asked for once a code is accepted or while the camera is closed.
		if (mCamera != null && !isDecoded) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames that were already queued when a code was accepted are dropped here.
		if (isDecoded || mPreviewSize == null) {
			return;
		}
		// The size is copied into finals for the worker thread, which runs after this method
		// returns.
		final int width = mPreviewSize.width;
		final int height = mPreviewSize.height;
		// 识别在线程中进行
		new Thread() {
			public void run() {
				String text = decode(data, width, height);
				if (text != null) {
					SendMessage(FLG_DECODE_OK, text);
				} else {
					SendMessage(FLG_DECODE_FAIL, null);
				}
			}
		}.start();
	}

	/**
	 * NV21 预览帧识别二维码，未识别返回 null
	 */
	private String decode(byte[] data, int width, int height) {
		try {
			// Reads the whole frame, uncropped and unmirrored; only the first width*height bytes
			// of an NV21 frame (the Y plane) are used as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			// Throws when no code is found or it cannot be read; the catch turns every such case
			// into null.
			Result result = mReader.decode(bitmap, mHints);
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			// Reset after every attempt, whether it succeeded or failed.
			mReader.reset();
		}
	}

	/**
	 * 按启动参数处理二维码
	 */
	private void onDecoded(final String code) {
		// A second result, from a frame decoded before the flag was set, is ignored.
		if (isDecoded) {
			return;
		}
		isDecoded = true;
		// The camera closes before any network work, so no more frames arrive while the request
		// runs.
		closeCamera();
		title_text.setText("正在处理...");
		// Only the first matching launch option applies, in this order: trace info, product, web
		// code, box code, and plain text as the fallback.
		if (mStruTraceinfo != null) {
			// 二维码关联追溯信息
			new Thread() {
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("qrcode", code);
						params.put("quarantine_id", mStruTraceinfo.getQuarantine_id());
						// Posts qrcode and quarantine_id; a null result is reported as a server
						// connection error.
						StruQrcodeResult result = ReadQrcodeAdd.readXmlFile(ComConstant.phoenix_url_qrcodes, params, "utf-8");
						if (result == null) {
							SendMessage(FLG_RESULT, "链接服务器异常!");
						} else if (result.related) {
							SendMessage(FLG_RESULT, "关联成功!");
						} else if (result.err.length() > 0) {
							SendMessage(FLG_RESULT, result.err);
						} else {
							SendMessage(FLG_RESULT, "关联失败!");
						}
					} catch (Exception e) {
						e.printStackTrace();
						SendMessage(FLG_RESULT, "关联失败!");
					}
				}
			}.start();
		} else if (mStruProduct != null) {
			// 激活产品
			new Thread() {
				public void run() {
					try {
						// The scanned text is URL-encoded so characters such as & or spaces cannot
						// break the query; the product id is appended as is.
						String url = ComConstant.phoenix_url_product + "/active?id=" + mStruProduct.id
								+ "&qrcode=" + URLEncoder.encode(code, "utf-8");
						if (SendData.ClickXmlSend(url)) {
							SendMessage(FLG_RESULT, "激活成功!");
						} else {
							// The failure toast includes the text held in SendData.response.
							SendMessage(FLG_RESULT, "激活失败[错误:" + SendData.response + "]");
						}
					} catch (Exception e) {
						e.printStackTrace();
						SendMessage(FLG_RESULT, "激活失败!");
					}
				}
			}.start();
		} else if (isWebCode) {
			SendMessage(FLG_OPEN_WEB, code);
		} else if (isBoxCode) {
			// 箱码：白名单用户才能查看
			new Thread() {
				public void run() {
					try {
						// Two requests run in turn: the current user is fetched with the stored
						// token, then the whitelist is looked up by that user's mobile number, and
						// the code opens only if isOK accepts the number and company id.
						StruUser user = ReadUser.readXmlFile(ComConstant.phoenix_url_usersme + "?access_token=" + ReadConfig.getToken());
						if (user == null || !user.isRequestOK()) {
							SendMessage(FLG_RESULT, "获取用户信息失败!");
							return;
						}
						StruWhites whites = ReadWhitesGet.readXmlFile(ComConstant.phoenix_url_whites + "/" + URLEncoder.encode(user.getMobileTel(), "utf-8"));
						if (whites != null && whites.isOK(user.getMobileTel(), user.getCompanyID())) {
							SendMessage(FLG_OPEN_WEB, code);
						} else {
							SendMessage(FLG_RESULT, "您不在白名单中,不能扫描箱码!");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception in either request is reported as a server connection error.
						SendMessage(FLG_RESULT, "链接服务器异常!");
					}
				}
			}.start();
		} else {
			// No launch option is set, so the decoded text itself is shown and the activity
			// closes.
			SendMessage(FLG_RESULT, code);
		}
	}
}
