// Stand-in for the Baidu OCR-UI module's com.baidu.ocr.ui.camera.CameraActivity: camera preview, a tap takes the picture.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Extras: KEY_OUTPUT_FILE_PATH (where the JPEG goes), KEY_CONTENT_TYPE (IDCardFront / IDCardBack). A tap on the
 * screen takes the picture, writes it and returns RESULT_OK with KEY_CONTENT_TYPE; RESULT_CANCELED if the camera
 * cannot be used or Back is pressed.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    /**
     * Only the two ID-card content types exist here; the OCR-UI module also offers general and
     * bank-card types.
     */
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";

    private Camera camera;
    private SurfaceHolder holder;
    private boolean taking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(this);
        surface.getHolder().addCallback(this);
        root.addView(surface);
        TextView hint = new TextView(this);
        hint.setTextColor(Color.WHITE);
        hint.setPadding(0, 0, 0, 40);
        hint.setText(CONTENT_TYPE_ID_CARD_BACK.equals(getIntent().getStringExtra(KEY_CONTENT_TYPE))
                ? "将身份证背面放入画面，点击屏幕拍照" : "将身份证正面放入画面，点击屏幕拍照");
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            if (holder != null) {
                startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        // The JPEG is written as the camera gives it, uncropped and unrotated, unlike the OCR-UI
        // screen, which crops the picture to the card frame before saving.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                save(data);
            }
        });
    }

    /** An empty picture (no camera frame) leaves the output file as it was. */
    private void save(byte[] data) {
        String contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        try {
            if (data != null && data.length > 0) {
                FileOutputStream out = new FileOutputStream(getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH));
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(KEY_CONTENT_TYPE, contentType));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }
}
