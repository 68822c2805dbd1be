/*
 * Turns a JSON object and a response code into an outcome. err holds a message, info holds the
 * parsed QR code, and related is true only when the success branch was taken.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

//二维码信息
public class StruQrcodeResult implements Serializable {
    public int respose=0;
    public String err=""; //错误信息

    public StruQrcode info=null;
    public boolean related=false;
    /**
     * A null json gives an error message, which is replaced by another message when the code is
     * 404. A json containing "err" keeps that text and parses the nested "info"; if "info" is
     * missing, getJSONObject throws and info stays null. Otherwise, code 200 sets related and
     * parses the whole json as info. Any other code gives a message that includes the code, e.g.
     * 500.
     */
    public StruQrcodeResult(JSONObject json,int resonse){
        try{
            this.respose=resonse;
            this.related=false;
            if(json==null){
                this.err="激活失败[返回值为空]";
                if(respose==404){
                    this.err="二维码不存在";
                }
            }else{
                if(json.has("err")){
                    this.err=ReadUtil.getString(json,"err");
                    this.info=new StruQrcode(json.getJSONObject("info"));
                }else{
                    if(respose==200){
                        this.related=true;
                        this.info=new StruQrcode(json);
                    }else{
                        this.err="激活失败[错误:"+respose+"]";
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
