/*
 * Downloads a JSON price list with a GET request and turns the body into a StruPriceGet, returning
 * null on any failure.
 */
package com.fennenor.tracebackto.zxing.ui.hq;

import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReadPrice {
    public static StruPriceGet readJson(String url_path) {
        StruPriceGet result = null;
        try {
            URL url = new URL(url_path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            if (con == null) {
                return null;
            }
            //设置可读
            con.setDoInput(true);
            con.setRequestMethod("GET");
            //不使用缓存
            con.setUseCaches(false);
            //设置超时
            con.setConnectTimeout(15 * 1000);
            // Connecting and reading each wait at most 15 seconds.
            con.setReadTimeout(15 * 1000);
            con.setRequestProperty("Content-Type",

                    "application/json");
            int response = con.getResponseCode();
            InputStream inputStream;
            // A non-200 answer still has its error body read and parsed, so the caller gets a
            // StruPriceGet built from that body rather than null.
            if (200 == response) {
                inputStream = con.getInputStream();
            } else {
                inputStream = con.getErrorStream();
            }
            // No stream to read counts as failure and returns null.
            if (inputStream == null) {
                return null;
            }
            result = setVersion(inputStream, response);

            if (inputStream != null) {
                inputStream.close();
            }
            con.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static StruPriceGet setVersion(InputStream instream, int response) {
        StruPriceGet result = null;
        try {
            byte[] data = IOUtils.read(instream);
            // The bytes are decoded with the platform's default charset.
            String jsonStr = new String(data);
            result = new StruPriceGet(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
