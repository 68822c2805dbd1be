/*
 * Fires HTTP requests carrying the session cookie and uses only the status code, never reading a
 * body. No method is set, so HttpURLConnection sends a GET. ClickXmlDel blocks and returns null,
 * ClickXml runs the request on a new thread and returns at once, and ClickXmlSend blocks and
 * reports whether a 200 reply with a stream came back. Each of them stores the last status in the
 * shared static field response.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendData {
	/**
	 * Written by all three methods, including the background thread, so its value after ClickXml
	 * depends on when that thread finishes; it stays 0 until a request gets a reply.
	 */
	public static int response=0;

	/**
	 * Returns null on every path, so the outcome is visible only through response. There is no URL
	 * check here: an unusable or null URL throws inside the try and is only printed.
	 */
	public static StruQrcode ClickXmlDel(String url_path) {
		try {
			ComLog.write("后台 =====================" + url_path);
			URL url = new URL(url_path);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (con == null)
				return null;

			con.setDoInput(true);
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(15 * 1000);

			ComLog.write("ReadLogin Session Value = " + "-----------------------------------------");
			con.setRequestProperty("Cookie", ReadConfig.getSessionValue());

			InputStream inStream = null;
			response = con.getResponseCode();
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			}

			// The stream is only opened, never read; it is closed only after a 200 reply.
			if (inStream != null){
				con.disconnect();
				inStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    // Fires the request on a background thread and returns at once
    public static boolean ClickXml(final String url_path) {

        // The returned true only means the thread was started; the request's result arrives later
        // in response, and exceptions are printed on that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    ComLog.write("后台 =====================" + url_path);
                    URL url = new URL(url_path);

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // This return leaves run only; the caller has already received true.
                    if (con == null)
                        return;

                    con.setDoInput(true);
                    con.setConnectTimeout(15 * 1000);
                    con.setReadTimeout(15 * 1000);

                    ComLog.write("ReadLogin Session Value = " + "-----------------------------------------");
                    con.setRequestProperty("Cookie", ReadConfig.getSessionValue());

                    InputStream inStream = null;
                    response = con.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == response)// 连接成功
                    {
                        inStream = con.getInputStream();
                    }

                    if (inStream != null){
                        con.disconnect();
                        inStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
           return true;
    }

    /**
     * Returns true only when the status is 200 and an input stream was obtained; any other status,
     * a bad URL or an exception gives false.
     */
    public static boolean ClickXmlSend(String url_path) {
        boolean ok = false;
        try {
            URL url = new URL(url_path);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            if (con == null)
                return false;

            con.setDoInput(true);
            con.setConnectTimeout(15 * 1000);
            con.setReadTimeout(15 * 1000);

            ComLog.write("ReadLogin Session Value = " + "-----------------------------------------");
            con.setRequestProperty("Cookie", ReadConfig.getSessionValue());

            InputStream inStream = null;
            response = con.getResponseCode();
            if (HttpURLConnection.HTTP_OK == response)// 连接成功
            {
                inStream = con.getInputStream();
            }

            if (inStream != null){
                con.disconnect();
                inStream.close();
                // Set only after the stream and connection are closed without error, so a failure
                // in close also leaves false.
                ok=true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

}
