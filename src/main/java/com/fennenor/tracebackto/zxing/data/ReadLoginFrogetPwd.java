/*
 * Sends a form-encoded POST built from the params map and wraps the response body and status code
 * in a StruForgetpwd. It returns null when the URL is empty, the text "null" or six characters or
 * shorter, when no body stream is available, or when any exception occurs.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ReadLoginFrogetPwd
{
    /**
     * 忘记密码: POST 表单; 无法连接时返回 null
     */
    public static StruForgetpwd readXmlFile(String url_path, Map<String, String> params,
        String encode)
    {
        StruForgetpwd msg;
        HttpURLConnection con = null;
        InputStream instream = null;
        
        try
        {
            String prestr = ReadUtil.getRequestData(params, encode).toString();
            // getBytes uses the platform default charset, and Content-Length below counts these
            // encoded bytes.
            byte[] jsonbyter = prestr.getBytes();
            
            ComLog.write("后台 =====================" + url_path);
            
            // Example: "http:/" has six characters and is rejected; a URL of seven or more goes on
            // to new URL, which throws on a malformed value and lands in the catch.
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
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            {
                // Both connect and read time out after 15 seconds; a timeout throws and leads to a
                // null result.
                con.setConnectTimeout(15 * 1000);
                con.setReadTimeout(15 * 1000);
                
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                
                con.setRequestProperty("Content-Length", String.valueOf(jsonbyter.length));
                OutputStream outputStream = con.getOutputStream();
                outputStream.write(jsonbyter);
                
                // getResponseCode sends the request and blocks until the status line arrives.
                int response = con.getResponseCode();
                
                if (200 == response)
                {
                    instream = con.getInputStream();
                }
                else
                {
                    // For any code other than 200 the error body is read instead, so the caller
                    // still gets the server's text together with the code; getErrorStream can
                    // return null, which the next check turns into a null result.
                    instream = con.getErrorStream();
                }
                
                if (instream == null)
                {
                    return null;
                }
                
                byte[] data = IOUtils.read(instream);
                String strjson = new String(data);
                msg = new StruForgetpwd();
                msg.setObject(strjson, response);
                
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
}
