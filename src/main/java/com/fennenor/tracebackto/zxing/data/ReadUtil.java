/*
 * Small helpers for reading JSON and building requests; getString and getRequestData delegate to
 * ReadLogin, and CheckImg turns image paths into full URLs.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.ComConstant;

import java.util.Map;

import org.json.JSONObject;

public class ReadUtil
{
    public static String getString(JSONObject person, String key)
    {
        return ReadLogin.getString(person, key);
    }
    
    /**
     * 图片地址: 相对路径加上服务器地址
     */
    public static String CheckImg(String path)
    {
        if (path == null || "".equals(path))
        {
            return "";
        }
        // Example: "img/a.png" and "/img/a.png" both become SERVER + "/img/a.png", while absolute
        // http or https URLs pass unchanged.
        if (path.startsWith("http://") || path.startsWith("https://"))
        {
            return path;
        }
        if (path.startsWith("/"))
        {
            return ComConstant.SERVER + path;
        }
        return ComConstant.SERVER + "/" + path;
    }
    
    /**
     * 将请求参数进行拼接
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode)
    {
        return ReadLogin.getRequestData(params, encode);
    }
}
