/*
 * Uploads one file as a multipart POST through Apache HttpClient and reports the outcome through
 * static fields. postImageMD creates a new client with 15-second connect and read timeouts. It
 * sends the file as the part named "file", with the stored user id in the "appuserid" header, then
 * keeps the body in result and the status in resultCode. A non-200 status or any exception makes
 * it return false and call postFileClose, which shuts the client's connection manager, clears the
 * shared client and pauses one second. The client and both results are shared by all callers, so
 * overlapping uploads overwrite each other.
 */
package com.fennenor.tracebackto.zxing.com;

import com.fennenor.tracebackto.zxing.data.ReadConfig;

import java.io.File;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public final class UpdataImage
{
    /**
     * Replaced by each upload that gets past the empty-file check; after a successful upload it
     * stays open until postFileClose is called.
     */
    private static HttpClient httpClient = null;
    public static String result = "";
    /**
     * Set only once a response arrives, so an early return or an exception before the reply leaves
     * the previous call's code in place.
     */
    public static int resultCode = 0;
    
    public static void postFileClose()
    {
        if (httpClient != null)
        {
            // 当应用不再需要使用HttpClient时，需要关掉与之相关的连接管理器
            try
            {
                httpClient.getConnectionManager().shutdown();
                LOG.W("recoder file httpClient.getConnectionManager().shutdown()");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        LOG.W("recoder file httpClient = null");
        httpClient = null;
        try
        {
            // The one-second pause happens on every call, even when there was no client to shut
            // down, and it blocks the calling thread.
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    
    public static boolean postImageMD(File file, String url_path,
        CustomMultipartEntity.ProgressListener listener)
    {
        boolean bolReturn = true;
        try
        {
            result = "";
            
            // File.length is 0 for an empty or nonexistent file; that case returns true without
            // sending anything and leaves result empty.
            if (file.length() <= 0)
            {
                return bolReturn;
            }
            
            // 创建HttpClient实例
            httpClient = new DefaultHttpClient();
            
            // Both limits are 15 * 1000 = 15000 ms, one for connecting and one for waiting on
            // socket reads.
            httpClient.getParams()
                .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15 * 1000);
            
            FileBody fileBody = new FileBody(file);
            CustomMultipartEntity mpEntity = new CustomMultipartEntity(listener);
            mpEntity.addPart("file", fileBody);
            
            HttpPost request = new HttpPost(URI.create(url_path));
            request.setHeader("appuserid", ReadConfig.getUserId());
            request.setEntity(mpEntity);
            
            HttpResponse response = httpClient.execute(request);
            // The body is read before the status is checked, so result also holds the server's
            // text when the upload fails.
            result = EntityUtils.toString(response.getEntity(), "utf-8");
            
            resultCode = response.getStatusLine().getStatusCode();
            if (resultCode == 200)
            {
                LOG.W("recoder file HttpPost方式请求成功，返回数据如下：");
                LOG.W("recoder file HttpPost result=" + result);
                LOG.W("recoder file HttpPost result=" + result);
            }
            else
            {
                LOG.W("recoder file HttpPost方式请求失败");
                LOG.W("recoder file HttpPost result=" + result);
                
                bolReturn = false;
                postFileClose();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            LOG.W("recoder file HttpPost方式请求失败 \n" + ex.getMessage());
            
            bolReturn = false;
            postFileClose();
        }
        
        return bolReturn;
    }
}
