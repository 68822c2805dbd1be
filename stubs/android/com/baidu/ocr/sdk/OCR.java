// Stand-in for the Baidu OCR SDK's com.baidu.ocr.sdk.OCR: no recognition service; reads the card's fields from a QR code in the picture.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.EnumMap;
import java.util.Map;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Checks no key: answers onResult at once, on the calling thread. */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onResult(new AccessToken("local"));
    }

    /**
     * Reads the picture on a new thread and answers there: onResult with the words of a QR code in the picture whose
     * lines are "姓名 &lt;name&gt;", "公民身份号码 &lt;number&gt;" (also 民族, 住址, 出生, 性别); onError when the file is
     * missing or unreadable or holds no readable code.
     */
    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        new Thread() {
            @Override
            public void run() {
                IDCardResult result;
                try {
                    result = read(params.getImageFile());
                } catch (OCRError e) {
                    listener.onError(e);
                    return;
                } catch (Exception e) {
                    listener.onError(new OCRError("unreadable picture: " + params.getImageFile(), e));
                    return;
                }
                listener.onResult(result);
            }
        }.start();
    }

    public void release() {
    }

    /**
     * The card side, direction detection and image quality set on the params are ignored, so front
     * and back pictures are parsed alike; the SDK sends these settings with the picture.
     */
    private static IDCardResult read(File file) throws Exception {
        if (file == null || !file.isFile()) {
            throw new OCRError("no picture: " + file);
        }
        byte[] data = new byte[(int) file.length()];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        in.readFully(data);
        in.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 2048);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new OCRError("unreadable picture: " + file);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            throw new OCRError("no readable code in the picture", e);
        }
        IDCardResult result = new IDCardResult();
        for (String line : text.split("\r?\n")) {
            String[] kv = line.trim().split("[\\s\\u3000]+", 2);
            if (kv.length < 2) {
                continue;
            }
            Word word = new Word(kv[1].trim());
            if ("姓名".equals(kv[0])) {
                result.setName(word);
            } else if ("公民身份号码".equals(kv[0])) {
                result.setIdNumber(word);
            } else if ("民族".equals(kv[0])) {
                result.setEthnic(word);
            } else if ("住址".equals(kv[0])) {
                result.setAddress(word);
            } else if ("出生".equals(kv[0])) {
                result.setBirthday(word);
            } else if ("性别".equals(kv[0])) {
                result.setGender(word);
            }
        }
        return result;
    }
}
