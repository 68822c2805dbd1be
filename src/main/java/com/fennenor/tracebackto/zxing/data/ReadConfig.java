/*
 * Holds app-wide settings and session values in static fields and persists them in the private
 * SharedPreferences file named "config". readConfig loads every field from that file, and
 * saveSetting writes them all back in one commit. The plain getters and setters touch only memory,
 * so a setter change is lost on restart unless saveSetting runs afterwards. setToken and setUserId
 * with a Context do both steps. The stored user id is what the request classes send as the
 * "appuserid" header. getCity and getShengFen fill an empty value first from the caller's
 * argument, then from a built-in default.
 */
package com.fennenor.tracebackto.zxing.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fennenor.tracebackto.zxing.com.ComLog;

public class ReadConfig
{
    
    /**
     * Only stored and returned here; saveSetting and readConfig use the Context passed to them,
     * not this one.
     */
    private static Context con;
    
    public static Context getCon()
    {
        return con;
    }
    
    public static void setCon(Context con)
    {
        ReadConfig.con = con;
    }
    
    /**
     * These initial values apply until readConfig runs; saveSetting and readConfig use the same
     * key for each field, the field's own name.
     */
    private static String SessionValue = "";
    private static String Token = "";
    private static String UserId = "";
    
    private static String UserName = "";
    private static String PassWord = "";
    private static String City = "";
    private static String ShengFen = "";
    
    /**
     * BufferTime and FrameRate start at 0 here, but readConfig falls back to 1 and 20 when their
     * keys are missing, so their values depend on whether readConfig has run.
     */
    private static int BufferTime = 0;
    private static int FrameRate = 0;
    private static int VideoMode = 1;
    private static int VideoNumber = 0;
    
    private static String HomeFirstMsgId = "";
    
    private static boolean SessionMusic = true;
    private static boolean LocalVideo = false;
    private static boolean OpenInternet = false;
    private static boolean OpenAllStar = false;
    private static boolean GuideView = false;
    private static boolean CanShare = false;
    
    public static void saveSetting(Context con)
    {
        // All fields go out in one edit; commit writes synchronously on the calling thread, and
        // its success flag is ignored.
        SharedPreferences sp = con.getSharedPreferences("config", Activity.MODE_PRIVATE);
        sp.edit()
            .putString("UserName", UserName)
            .putString("PassWord", PassWord)
            
            .putInt("BufferTime", BufferTime)
            .putInt("FrameRate", FrameRate)
            .putInt("VideoMode", VideoMode)
            .putInt("VideoNumber", VideoNumber)
            
            .putString("City", City)
            .putString("ShengFen", ShengFen)
            
            .putString("Token", Token)
            .putString("UserId", UserId)
            
            .putString("HomeFirstMsgId", HomeFirstMsgId)
            .putString("SessionValue", SessionValue)
            
            .putBoolean("SessionMusic", SessionMusic)
            .putBoolean("LocalVideo", LocalVideo)
            .putBoolean("OpenInternet", OpenInternet)
            .putBoolean("OpenAllStar", OpenAllStar)
            .putBoolean("CanShare", CanShare)
            
            .putBoolean("GuideView", GuideView)
            .commit();
    }
    
    public static void readConfig(Context con)
    {
        SharedPreferences sp = con.getSharedPreferences("config", Activity.MODE_PRIVATE);
        
        UserId = sp.getString("UserId", "");
        Token = sp.getString("Token", "");
        UserName = sp.getString("UserName", "");
        PassWord = sp.getString("PassWord", "");
        
        OpenAllStar = sp.getBoolean("OpenAllStar", false);
        
        // Some fallbacks are literals and others are the field's current value; e.g. a missing
        // VideoMode key keeps the in-memory value, which is 1 unless a setter changed it.
        BufferTime = sp.getInt("BufferTime", 1);
        FrameRate = sp.getInt("FrameRate", 20);
        VideoMode = sp.getInt("VideoMode", ReadConfig.VideoMode);
        
        HomeFirstMsgId = sp.getString("HomeFirstMsgId", "");
        SessionValue = sp.getString("SessionValue", "");
        VideoNumber = sp.getInt("VideoNumber", 0);
        
        SessionMusic = sp.getBoolean("SessionMusic", ReadConfig.SessionMusic);
        LocalVideo = sp.getBoolean("LocalVideo", ReadConfig.LocalVideo);
        OpenInternet = sp.getBoolean("OpenInternet", ReadConfig.OpenInternet);
        
        GuideView = sp.getBoolean("GuideView", ReadConfig.GuideView);
        CanShare = sp.getBoolean("CanShare", ReadConfig.CanShare);
        
        City = sp.getString("City", ReadConfig.City);
        ShengFen = sp.getString("ShengFen", ReadConfig.ShengFen);
    }
    
    public static boolean getGuideView()
    {
        return GuideView;
    }
    
    public static void setGuideView(boolean guideView)
    {
        GuideView = guideView;
    }
    
    public static String getUserName()
    {
        return UserName;
    }
    
    public static void setUserName(String userName)
    {
        UserName = userName;
    }
    
    public static String getPassWord()
    {
        return PassWord;
    }
    
    public static void setPassWord(String passWord)
    {
        PassWord = passWord;
    }
    
    public static int getBufferTime()
    {
        return BufferTime;
    }
    
    public static void setBufferTime(int bufferTime)
    {
        BufferTime = bufferTime;
    }
    
    public static int getFrameRate()
    {
        return FrameRate;
    }
    
    public static void setFrameRate(int frameRate)
    {
        FrameRate = frameRate;
    }
    
    public static int getVideoMode()
    {
        return VideoMode;
    }
    
    public static void setVideoMode(int videomode)
    {
        VideoMode = videomode;
    }
    
    public static boolean isSessionMusic()
    {
        return SessionMusic;
    }
    
    public static void setSessionMusic(boolean sessionMusic)
    {
        SessionMusic = sessionMusic;
    }
    
    public static int getVideoNumber()
    {
        return VideoNumber;
    }
    
    public static void setVideoNumber(int videoNumber)
    {
        VideoNumber = videoNumber;
    }
    
    public static boolean getOpenInternet()
    {
        return OpenInternet;
    }
    
    public static void setOpenInternet(boolean openInternet)
    {
        OpenInternet = openInternet;
    }
    
    public static boolean getLocalVideo()
    {
        return LocalVideo;
    }
    
    public static void setLocalVideo(boolean localVideo)
    {
        LocalVideo = localVideo;
    }
    
    public static boolean getOpenAllStar()
    {
        return OpenAllStar;
    }
    
    public static void setOpenAllStar(boolean openAllStar)
    {
        OpenAllStar = openAllStar;
    }
    
    /**
     * Each read and each write of HomeFirstMsgId is logged through ComLog.
     */
    public static String getHomeFirstMsgId()
    {
        ComLog.write("获取HomeFirstMsgId：" + HomeFirstMsgId);
        return HomeFirstMsgId;
    }
    
    public static void setHomeFirstMsgId(String homeFirstMsgId)
    {
        HomeFirstMsgId = homeFirstMsgId;
        ComLog.write("设置HomeFirstMsgId：" + HomeFirstMsgId);
    }
    
    public static boolean getCanShare()
    {
        return CanShare;
    }
    
    public static void setCanShare(boolean canShare)
    {
        CanShare = canShare;
    }
    
    public static String getToken()
    {
        return Token;
    }
    
    public static void setToken(String token)
    {
        Token = token;
    }
    
    /**
     * The token is set in memory before saving, so if saveSetting throws, the new value stays in
     * memory unsaved and the error is only printed.
     */
    public static void setToken(Context context, String token)
    {
        try
        {
            Token = token;
            saveSetting(context);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static String getSessionValue()
    {
        return SessionValue;
    }
    
    public static void setSessionValue(String sessionValue)
    {
        SessionValue = sessionValue;
    }
    
    public static String getUserId()
    {
        return UserId;
    }
    
    public static void setUserId(String userId)
    {
        UserId = userId;
    }
    
    /**
     * Unlike the Context overload of setToken, an exception from saveSetting here reaches the
     * caller after UserId has already changed.
     */
    public static void setUserId(Context context, String userId)
    {
        UserId = userId;
        saveSetting(context);
    }
    
    /**
     * Fills City lazily: an empty City takes str_city, and if that is also empty it takes the
     * built-in default; the result stays in memory and is saved only by saveSetting. A null
     * str_city makes City null, and later calls then return null because the empty checks no
     * longer match.
     */
    public static String getCity(String str_city)
    {
        try
        {
            if (("").equals(City))
            {
                City = str_city;
            }
            
            if (("").equals(City))
            {
                City = "济南";
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return City;
    }
    
    public static void setCity(String city)
    {
        City = city;
    }
    
    /**
     * Same lazy fill as getCity, applied to the province value with its own built-in default and
     * the same outcome for a null argument.
     */
    public static String getShengFen(String str_shengFen)
    {
        try
        {
            if (("").equals(ShengFen))
            {
                ShengFen = str_shengFen;
            }
            if (("").equals(ShengFen))
            {
                ShengFen = "山东";
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return ShengFen;
    }
    
    public static void setShengFen(String shengFen)
    {
        ShengFen = shengFen;
    }
    
}
