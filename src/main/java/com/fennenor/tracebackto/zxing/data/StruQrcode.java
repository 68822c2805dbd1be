/*
 * Holds the nine string fields of one QR code record and can be serialized. The only constructor
 * reads each field from a JSONObject through ReadUtil.getString, in declaration order. The getters
 * and setters read and write the public fields directly. StruQrcodeResult builds it either from a
 * whole JSON object or from that object's nested "info" object.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONObject;

//二维码信息
public class StruQrcode implements Serializable {

    public String getUsrid() {
        return usrid;
    }

    public void setUsrid(String usrid) {
        this.usrid = usrid;
    }

    public String getQuarantine_id() {
        return quarantine_id;
    }

    public void setQuarantine_id(String quarantine_id) {
        this.quarantine_id = quarantine_id;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getSumminfo() {
        return summinfo;
    }

    public void setSumminfo(String summinfo) {
        this.summinfo = summinfo;
    }

    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public String getRelated() {
        return related;
    }

    public void setRelated(String related) {
        this.related = related;
    }

    public String getSearch_count() {
        return search_count;
    }

    public void setSearch_count(String search_count) {
        this.search_count = search_count;
    }

    /**
     * All fields start as "", so a partly read record holds empty strings rather than nulls for
     * the keys it did not reach. search_count and __v are also kept as strings and are not parsed
     * to numbers.
     */
    public String usrid="";
    public String quarantine_id="";
    public String _id="";
    public String update_time="";
    public String created_time="";
    public String summinfo="";
    public String __v="";
    public String related="";
    public String search_count="";

    /**
     * Reads keys with the same names as the fields. If a read throws, the exception is printed and
     * the object is still created, with that field and the later ones keeping their initializers.
     * There is no no-argument constructor, so callers must supply a JSONObject.
     */
    public StruQrcode(JSONObject json){
        try{
            this.usrid=ReadUtil.getString(json,"usrid");
            this.quarantine_id=ReadUtil.getString(json,"quarantine_id");
            this._id= ReadUtil.getString(json,"_id");
            this.update_time= ReadUtil.getString(json,"update_time");
            this.created_time= ReadUtil.getString(json,"created_time");
            this.summinfo= ReadUtil.getString(json,"summinfo");
            this.__v= ReadUtil.getString(json,"__v");
            this.related= ReadUtil.getString(json,"related");
            this.search_count= ReadUtil.getString(json,"search_count");
        }catch(Exception e){
           e.printStackTrace();
        }
    }
}
