/*
 * Performs JSON requests over HttpURLConnection and wraps their replies. get sends a GET and
 * parses the whole body as one JSON object into StruImageResultGet. delete serializes reqJson with
 * JSONUitl and sends it as the body of a PUT; for a 200 reply it pulls the "results" object into
 * StruImageResultDel, otherwise it keeps only the status code. Both use 15-second timeouts, a JSON
 * content type and the stored user id header. Both return null when the URL looks blank, no
 * readable stream comes back or anything throws. getRequestData builds a form-encoded string from
 * a map.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ReadImagesGet
{
    public static StruImageResultGet get(String url_path)
    {
        StruImageResultGet msg;
        HttpURLConnection con = null;
        InputStream instream = null;
        
        try
        {
            ComLog.write("后台 =====================" + url_path);
            
            // An empty, "null" or six-character-or-shorter URL returns null before any connection
            // is made.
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
            con.setRequestMethod("GET"); // "GET", "POST", "HEAD" ...
            con.setUseCaches(false);
            {
                con.setConnectTimeout(15 * 1000);
                con.setReadTimeout(15 * 1000);
                con.setRequestProperty("Content-Type", "application/json");
                
                con.setRequestProperty("appuserid", ReadConfig.getUserId());
                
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
                
                // Non-200 bodies go through the same JSON parsing, so an error reply that is not a
                // JSON object yields null instead of a result with its status.
                msg = setVersion(response, instream);
                
                if (instream != null)
                {
                    instream.close();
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
    
    public static StruImageResultGet setVersion(int response, InputStream instream)
    {
        StruImageResultGet msg;
        
        try
        {
            byte[] data = IOUtils.read(instream);
            String strjson = new String(data);
            
            JSONTokener jsonParser = new JSONTokener(strjson);
            
            // nextValue can also return an array, string or number; anything other than an object
            // fails the cast and is caught, which gives null.
            JSONObject person = (JSONObject)jsonParser.nextValue(); // JSONObject数据
            msg = new StruImageResultGet(person, response);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            msg = null;
        }
        
        return msg;
    }
    
    public static StruImageResultDel delete(String url_path, Object reqJson)
    {
        StruImageResultDel msg;
        HttpURLConnection con = null;
        InputStream instream = null;
        
        try
        {
            // The body is serialized and turned into default-charset bytes before the URL check;
            // Content-Length uses the byte count, which exceeds the character count for multi-byte
            // text.
            String jsonstr = JSONUitl.objectToString(reqJson);
            byte[] jsonbyter = jsonstr.getBytes();
            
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
            // The request goes out as PUT carrying the JSON body.
            con.setRequestMethod("PUT"); // "GET", "POST", "HEAD" ...
            con.setUseCaches(false);
            {
                con.setConnectTimeout(15 * 1000);
                con.setReadTimeout(15 * 1000);
                con.setRequestProperty("Content-Type", "application/json");
                
                con.setRequestProperty("appuserid", ReadConfig.getUserId());
                
                con.setRequestProperty("Content-Length", String.valueOf(jsonbyter.length));
                // The body must be written before getResponseCode, which sends the request and
                // reads the status; the connection accepts no body output once the response has
                // been read.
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
                
                msg = setStruResults(instream, response);
                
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
    
    public static StruImageResultDel setStruResults(InputStream instream, int response)
    {
        StruImageResultDel msg;
        
        try
        {
            msg = new StruImageResultDel();
            msg.response = response;
            
            // Only a 200 reply is read and parsed; other codes return an object holding just the
            // status. A 200 body without a "results" object throws in getJSONObject, and the whole
            // call returns null, losing the status.
            if (response == 200)
            {
                byte[] data = IOUtils.read(instream);
                String strjson = new String(data);
                
                JSONTokener jsonParser = new JSONTokener(strjson);
                
                JSONObject person = (JSONObject)jsonParser.nextValue(); // JSONObject数据
                msg.setResultsObject(person.getJSONObject("results"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            msg = null;
        }
        
        return msg;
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
        // Joins pairs as key=value with '&' in the map's iteration order, encoding values but not
        // keys; e.g. {a: "x y"} with "utf-8" gives "a=x+y".
        StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
        try
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                stringBuffer.append(entry.getKey())
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), encode))
                    .append("&");
            }
            // Removes the trailing '&'. With an empty map the buffer is empty, so this throws; the
            // error is printed and an empty buffer is returned. A value that fails to encode
            // leaves a partly built buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return stringBuffer;
    }
}
