// Stand-in for the Baidu OCR-UI module's com.baidu.ocr.ui.FileUtil: the file the camera screen writes.
package com.baidu.ocr.ui;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
