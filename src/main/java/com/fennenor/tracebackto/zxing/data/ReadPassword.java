/*
 * Sends a map of parameters as a JSON body in an HTTP PUT and wraps the status code and the raw
 * reply text in a StruAuthLocal. readXmlFile serialises the map, rejects unusable URLs, sends the
 * request, then hands whichever stream the server returned to setVersion, which reads it fully.
 * Any exception in either step yields null rather than a thrown error.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ReadPassword {

	/**
	 * Returns null for a URL that is empty, the literal text "null", or six characters or fewer
	 * (so "http:/" is refused); a null url_path throws inside the try and also ends as null.
	 */
	public static StruAuthLocal readXmlFile(String url_path,Map<String, String> params,String encode) {
		StruAuthLocal msg = null;
		try {
			String jsonStr = JSONUitl.objectToString(params);
			// The body is encoded with the platform default charset, and Content-Length below is
			// this byte count, not the character count.
			byte[] data = jsonStr.getBytes();
			ComLog.write("后台 =====================" + url_path);
			if ("".equals(url_path) || "null".equals(url_path)||url_path.length()<=6) {
				return null;
			}
			URL url = new URL(url_path);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (con == null)
				return null;

			con.setDoInput(true);
			con.setDoOutput(true);

			con.setRequestMethod("PUT");
			con.setUseCaches(false);
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(15 * 1000);
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("appuserid", ReadConfig.getUserId());

			con.setRequestProperty("Content-Length", String.valueOf(data.length));

			InputStream inStream = null;
			OutputStream outputStream = con.getOutputStream();
			outputStream.write(data);

			int response = con.getResponseCode();
			// A non-200 status still gives a result: the error stream is read so the caller gets
			// the server's reply text with the code; null comes back only if that stream is
			// absent.
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			} else
			// 连接失败
			{
				inStream = con.getErrorStream();
			}

			if (inStream == null)
				return null;

			msg = setVersion(response, inStream);
			if (inStream != null)
				inStream.close();

			if (outputStream != null)
				outputStream.close();

			con.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}
		return msg;
	}

	/**
	 * Returns null if reading fails.
	 */
	public static StruAuthLocal setVersion(int response, InputStream instream) {
		// The status code is stored as given and the body is kept as unparsed text, so
		// interpreting it is up to the caller.
		StruAuthLocal _msg = new StruAuthLocal();
		try {
			byte[] data = IOUtils.read(instream);
			String jsonStr = new String(data);
			_msg.response=response;
			_msg.message=jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
			_msg = null;
		}
		return _msg;
	}

}
