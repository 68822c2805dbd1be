/*
 * Sends a JSON body in an HTTP POST and turns the reply into a StruQrcodeResult built from the
 * parsed JSON object and the status code. The two readXmlFile overloads differ only in where the
 * body comes from: a ready-made JSON string, or an object serialised through JSONUitl. Both read
 * the success or error stream and pass it to setVersion. Bad URLs, a missing stream and network
 * errors give null, while a reply that cannot be parsed still yields a result built with a null
 * object.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadQrcodeAdd {

	/**
	 * The string is sent unchanged, so the caller must supply valid JSON; a null jsonstr throws on
	 * getBytes and ends as null.
	 */
	public static StruQrcodeResult readXmlFile(String url_path,String jsonstr, String encode) {
		StruQrcodeResult msg = null;
		try {
			byte[] data = jsonstr.getBytes();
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

			con.setRequestMethod("POST");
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
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			} else
			// 连接失败
			{
				// Reading the error stream lets a non-200 reply's JSON reach the result together
				// with its status code.
				inStream = con.getErrorStream();
			}

			if (inStream == null)
				return null;

			msg = setVersion(inStream, response);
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
	 * Java picks this overload only when the argument's static type is not String; an argument
	 * typed as String goes to the raw-body overload above instead.
	 */
	public static StruQrcodeResult readXmlFile(String url_path,Object params, String encode) {
		StruQrcodeResult msg = null;
		try {
			// Serialisation runs before the URL check, so a failure here also ends as null.
			String jsonstr = JSONUitl.objectToString(params);
			byte[] data = jsonstr.getBytes();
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

			con.setRequestMethod("POST");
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
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			} else
			// 连接失败
			{
				// As in the other overload, a non-200 reply is parsed from the error stream
				// instead of being discarded.
				inStream = con.getErrorStream();
			}

			if (inStream == null)
				return null;

			msg = setVersion(inStream, response);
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
	 * Never returns null: if reading, logging or parsing fails, the result is built with a null
	 * object and the real status code, so the caller still sees the response code.
	 */
	public static StruQrcodeResult setVersion(InputStream instream, int response) {
		StruQrcodeResult _msg;
		try {
			byte[] data = IOUtils.read(instream);
			String jsonStr = new String(data);
			ComLog.write("后台 =====================jsonStr=" + jsonStr);
			JSONTokener jsonParser = new JSONTokener(jsonStr);

			// The cast throws for a top-level array or plain value, which the catch turns into the
			// null-object result.
			JSONObject person = (JSONObject) jsonParser.nextValue();

			_msg = new StruQrcodeResult(person, response);
		} catch (Exception e) {
			e.printStackTrace();
			_msg = new StruQrcodeResult(null, response);
		}
		return _msg;
	}

}
