/*
 * Downloads a version description over HTTP, parses it as a JSON object and keeps the resulting
 * StruVersion in a shared static field. readXmlFile handles the connection and calls setVersion on
 * the response stream. Callers then read mStruVersion.
 */
package com.fennenor.tracebackto.zxing.updata;

import com.fennenor.tracebackto.zxing.com.IOUtils;
import com.fennenor.tracebackto.zxing.data.StruVersion;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadVersion {
    /**
     * 软件版本信息
     */
    public static StruVersion mStruVersion = null;

    /**
     * Returns true once a 200 response has been read and parsed. It also returns true when parsing
     * failed and mStruVersion was set to null.
     */
    public static boolean readXmlFile(String url_path) {
        boolean isSuccess = false;
        URL url = null;

        try {
            // A null url_path passes both equals checks, then throws on length(); the catch below
            // turns that into false.
            if ("".equals(url_path) || "null".equals(url_path) || url_path.length()  <= 6) {
                return isSuccess;
            }

            // Connection timeout is 15 s and read timeout is 60 s.
            url = new URL(url_path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);

            // Any status other than 200 leaves mStruVersion unchanged and returns false.
            if (HttpURLConnection.HTTP_OK == con.getResponseCode()) {
                InputStream is = con.getInputStream();
                if (null == is) {
                    return isSuccess;
                }
                mStruVersion = setVersion(is);
                con.disconnect();
                is.close();
            } else {
                return isSuccess;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return isSuccess;
        }
        return true;
    }


    /**
     * 版本号
     */
    public static StruVersion setVersion(InputStream instream) {
        // Reads the whole stream, decodes it with the platform default charset and takes the first
        // JSON value. If that value is not an object, the cast throws, the error is caught, and
        // null is returned.
        StruVersion mStruVersion = null;
        try {
            byte[] data = IOUtils.read(instream);
            String jsonStr = new String(data);

            JSONTokener jsonParser = new JSONTokener(jsonStr);
            JSONObject person = (JSONObject) jsonParser.nextValue();

            mStruVersion = new StruVersion(person);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mStruVersion;
    }

}
