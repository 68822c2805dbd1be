/*
 * Fetches a product list with an HTTP GET carrying the session cookie, then parses the JSON reply
 * into a StruProductList holding code, message and a list of StruProduct entries. Control runs
 * readXmlFile, setVersion, checkData, Usermsg, with getString reading each field. Only a 200 reply
 * is parsed; other statuses and bad URLs give null, while parse errors inside the chain are
 * printed and leave an empty or partly filled result rather than null. The last status code is
 * kept in a static field shared by all callers.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Node;

public class ReadProductList {
	/**
	 * Overwritten by every readXmlFile call that gets a status, so concurrent callers see
	 * whichever value was stored last; it stays 0 until a request gets a reply.
	 */
	public static int response = 0;

	public static StruProductList readXmlFile(String url_path) {
		StruProductList msg = null;
		try {
			ComLog.write("后台 =====================" + url_path);
			if ("".equals(url_path) || "null".equals(url_path)||url_path.length()<=6) {
				return null;
			}
			URL url = new URL(url_path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (con == null)
				return null;

			con.setDoInput(true);
			con.setRequestMethod("GET");
			con.setUseCaches(false);
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(15 * 1000);

			ComLog.write("ReadLogin Session Value = " + "-----------------------------------------");
			con.setRequestProperty("Cookie", ReadConfig.getSessionValue());

			InputStream inStream = null;
			response = con.getResponseCode();
			if (HttpURLConnection.HTTP_OK == response)// 连接成功
			{
				inStream = con.getInputStream();
			} else
			// 连接失败
			{
				// Non-200 replies are not read, so their body is dropped and only the static
				// response field tells the caller why null came back.
				return null;
			}
			if (inStream == null)
				return null;

			msg = setVersion(inStream);
			if (inStream != null)
				inStream.close();

			con.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			msg = null;
		}
		return msg;
	}

	public static StruProductList setVersion(InputStream instream) {
		StruProductList _msg = new StruProductList();
		try {
			byte[] data = IOUtils.read(instream);
			String jsonStr = new String(data);

			// If reading the stream fails, the empty StruProductList created above is returned
			// instead of null.
			_msg=checkData(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _msg;
	}

	public static StruProductList checkData(String jsonStr) {
		StruProductList _msg = new StruProductList();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			// The cast throws if the reply's top level is an array or a plain value; the catch
			// then keeps the empty object created above.
			JSONObject person = (JSONObject) jsonParser.nextValue();
			_msg = Usermsg(person);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _msg;
	}

	public static StruProductList Usermsg(JSONObject result) {
		StruProductList _rec = new StruProductList();
		try {
			_rec.code = getString(result, "code");
			_rec.message = getString(result, "message");
			_rec.data = new ArrayList<StruProduct>();

			// Entries are read only when message is exactly "ok" (case-sensitive); otherwise data
			// stays an empty list, never null.
			if("ok".equals(_rec.message)){
                JSONArray data = result.getJSONArray("data");

				for(int i=0;i<data.length();i++){
					JSONObject _data = data.getJSONObject(i);
					StruProduct _message = new StruProduct();
					_message.id=getString(_data, "id");
					_message.formId=getString(_data, "formId");
					_message.name=getString(_data, "name");
					_message.dataId=getString(_data, "dataId");
					_message.image=getString(_data, "image");
					_message.brief=getString(_data, "brief");
					_message.createTime=getString(_data, "createTime");
					_message.qrcodeCount=getString(_data, "qrcodeCount");
					// Inserting at index 0 reverses the server's order: an array [A, B, C] ends up
					// as [C, B, A].
					_rec.data.add(0,_message);
				}

			}

		} catch (Exception e) {
			// A failure partway through, such as an element that is not an object, keeps code,
			// message and any entries already added.
			e.printStackTrace();
		}
		return _rec;
	}

	/**
	 * Serialises a DOM node to text through a default identity Transformer; a null node is
	 * rejected with IllegalArgumentException, and transformer errors are rethrown unchecked
	 * carrying only their message.
	 */
	public static String NodetoString(Node node) {
		String result = null;
		if (node == null) {
			throw new IllegalArgumentException();
		}
		Transformer transformer;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
		if (transformer != null) {
			try {
				StringWriter sw = new StringWriter();
				transformer.transform(new DOMSource(node), new StreamResult(sw));
				result = sw.toString();
			} catch (TransformerException te) {
				throw new RuntimeException(te.getMessage());
			}
		}
		return result;
	}


	/**
	 * Reads the value under the key "$" inside the object stored at name; a missing or null key
	 * gives "", and a value that is not an object is caught and also gives "".
	 */
	public static String getTime(JSONObject json, String name) {
		String str = "";
		try {
			if (!json.isNull(name))
				str = getString(json.getJSONObject(name), "$");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Any exception from the lookup is printed and "" returned, so callers of this helper never
	 * receive null.
	 */
	public static String getString(JSONObject json, String name) {
		String str = "";
		try {
			if (!json.isNull(name))
				str = json.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

}
