/*
 * Sends an HTTP GET and builds a StruSummByProductResult from whatever body comes back.
 * readXmlFile validates the URL and opens the connection with 15-second timeouts, a JSON content
 * type and the stored user id header. It picks the normal or error stream by status and gives it
 * to setVersion. setVersion reads the stream to bytes, makes a string with the default charset and
 * passes it with the status and isList to the result constructor. Exceptions anywhere are printed
 * and turned into a null return.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComLog;
import com.fennenor.tracebackto.zxing.com.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetSummByProduct
{
    public static StruSummByProductResult readXmlFile(String url_path, boolean isList)
    {
        StruSummByProductResult msg;
        HttpURLConnection con = null;
        InputStream instream = null;
        
        try
        {
            ComLog.write("后台 =====================" + url_path);
            
            // Rejects an empty string, the text "null" and anything of six characters or fewer,
            // e.g. "http:/", before a connection is opened.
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
                
                // Status 200 reads the normal stream; any other code reads the error stream, so
                // the server's error text reaches StruSummByProductResult together with the code.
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
                
                msg = setVersion(response, instream, isList);
                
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
    
    public static StruSummByProductResult setVersion(int response, InputStream instream,
        boolean isList)
    {
        StruSummByProductResult msg;
        
        try
        {
            byte[] data = IOUtils.read(instream);
            // new String(data) uses the platform default charset, so non-ASCII text decodes
            // correctly only if the body's encoding matches it.
            String strjson = new String(data);
            msg = new StruSummByProductResult(strjson, response, isList);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            msg = null;
        }
        
        return msg;
    }
    
}
