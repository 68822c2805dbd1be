/*
 * Logs in by POSTing the stored user name and password as a form and reading back a message and a
 * token. reLogin builds that form from ReadConfig and calls readXmlFile with the login URL
 * constant. readXmlFile form-encodes the parameters, sends them with 15-second timeouts and picks
 * the normal or error stream by status. setVersion reads the body and passes it to checkData,
 * which builds StruAuthLocal from either raw text or a JSON object. getString and getTime are
 * null-tolerant JSON readers, and NodetoString serializes a DOM node to text.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComConstant;
import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Node;

public class ReadLogin
{
    public static void reLogin()
    {
        try
        {
            String username = ReadConfig.getUserName();
            String password = ReadConfig.getPassWord();
            
            // HashMap does not fix the pair order, so the field order in the body can vary; a null
            // stored name or password makes encoding fail, and the body is then sent partly built.
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            params.put("password", password);
            
            // The returned StruAuthLocal is discarded here; only the request itself is made.
            ReadLogin.readXmlFile(ComConstant.phoenix_url_logoin,
                params,
                "utf-8");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static StruAuthLocal readXmlFile(String url_path, Map<String, String> params,
        String encode)
    {
        StruAuthLocal msg;
        HttpURLConnection con = null;
        InputStream instream = null;
        
        try
        {
            // The form body is built before the URL is validated, and Content-Length later uses
            // its default-charset byte count.
            String prestr = ReadLogin.getRequestData(params, encode).toString();
            byte[] jsonbyter = prestr.getBytes();
            
            ComLog.write("后台 =====================" + url_path);
            
            if (("").equals(url_path) || ("null").equals(url_path) || url_path.length() <= 6)
            {
                return null;
            }
            
            URL url = new URL(url_path);
            con = (HttpURLConnection)url.openConnection();
            
            if (con == null)
            {
                return null;
            }
            
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST"); // "GET", "POST", "HEAD" ...
            con.setUseCaches(false);
            {
                con.setConnectTimeout(15 * 1000);
                con.setReadTimeout(15 * 1000);
                
                // Sent as a URL-encoded form and, unlike the GET and PUT requests elsewhere here,
                // without the "appuserid" header.
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                
                con.setRequestProperty("Content-Length", String.valueOf(jsonbyter.length));
                OutputStream outputStream = con.getOutputStream();
                outputStream.write(jsonbyter);
                
                int response = con.getResponseCode();
                
                if (200 == response)
                {
                    instream = con.getInputStream();
                }
                else
                {
                    instream = con.getErrorStream();
                }
                
                if (instream == null)
                {
                    return null;
                }
                
                // A non-200 reply is still parsed through setVersion, so the caller gets its
                // status and message instead of null.
                msg = setVersion(response, instream);
                
                if (instream != null)
                {
                    instream.close();
                }
                
                if (outputStream != null)
                {
                    outputStream.close();
                }
                
                con.disconnect();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            msg = null;
        }
        
        return msg;
    }
    
    public static StruAuthLocal setVersion(int response, InputStream instream)
    {
        // This initial object is replaced by checkData's result, or by null if reading the stream
        // throws.
        StruAuthLocal _msg = new StruAuthLocal();
        
        try
        {
            byte[] data = IOUtils.read(instream);
            String strjson = new String(data);
            _msg = ReadLogin.checkData(response, strjson);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            _msg = null;
        }
        
        return _msg;
    }
    
    public static StruAuthLocal checkData(int response, String strjson)
    {
        StruAuthLocal _msg = new StruAuthLocal();
        _msg.response = response;
        
        try
        {
            
            // Picks the format by substring. A body without "token" anywhere is kept as plain text
            // with every double quote removed, e.g. "ok" in quotes becomes ok, and token is not
            // set. A body containing "token", even inside a message, is parsed as a JSON object;
            // if that fails, the exception is printed and the object keeps only its status.
            if (strjson.indexOf("token") < 0)
            {
                _msg.message = strjson.replaceAll("\"", "");
            }
            else
            {
                JSONTokener jsonParser = new JSONTokener(strjson);
                JSONObject person = (JSONObject)jsonParser.nextValue(); // JSONObject数据
                _msg.message = ReadLogin.getString(person, "message");
                _msg.token = ReadLogin.getString(person, "token");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return _msg;
    }
    
    /**
     * 内容摘要：Node——> String
     * 
     * @param node
     * 
     * @return
     */
    public static String NodetoString(Node node)
    {
        String result = null;
        
        // A null node is rejected with IllegalArgumentException; factory and transform failures
        // are rethrown as RuntimeException carrying only the message, not the original cause.
        if (node == null)
        {
            throw new IllegalArgumentException();
        }
        
        Transformer transformer;
        try
        {
            transformer = TransformerFactory.newInstance().newTransformer();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
        
        if (transformer != null)
        {
            try
            {
                StringWriter sw = new StringWriter();
                // The identity transform writes the node's markup into the StringWriter, whose
                // text becomes the result.
                transformer.transform(new DOMSource(node), new StreamResult(sw));
                result = sw.toString();
            }
            catch (TransformerException te)
            {
                throw new RuntimeException(te.getMessage());
            }
        }
        
        return result;
    }
    
    public static String getTime(JSONObject person, String key)
    {
        String value = "";
        
        try
        {
            // A missing or JSON-null key gives ""; otherwise the value is the nested object's "$"
            // field, e.g. {"t":{"$":"x"}} with key "t" gives "x". A key whose value is not an
            // object throws and is caught, which also gives "".
            if (!person.isNull(key))
            {
                value = ReadLogin.getString(person.getJSONObject(key), "$");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return value;
    }
    
    public static String getString(JSONObject person, String key)
    {
        String value = "";
        
        try
        {
            // Missing or JSON-null keys give an empty string instead of throwing, which lets
            // checkData read message and token without checks.
            if (!person.isNull(key))
            {
                value = person.getString(key);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return value;
    }
    
    /**
     * 将请求参数进行拼接
     * 
     * @param params
     *            请求参数
     * @param encode
     *            编码方式
     * @return
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode)
    {
        StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
        try
        {
            // Builds key=value pairs joined by '&', URL-encoding values but not keys; e.g.
            // username "a b" and password "c" give "username=a+b&password=c" or the same pairs in
            // reverse order.
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                stringBuffer.append(entry.getKey())
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), encode))
                    .append("&");
            }
            // Drops the final '&'; an empty map makes this throw, the error is printed, and the
            // request is sent with an empty body.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return stringBuffer;
    }
    
}
