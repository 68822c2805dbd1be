/*
 * Holds one record entry (a field label, its value, a record date and an id) and can be
 * serialized. It is created either from a JSONObject read through ReadUtil.getString, or empty
 * with recordDate set to the current date-time by DateUtil. getYear, getMouth and getDay split
 * recordDate through DateUtil, using the current date when recordDate is empty. It has the same
 * first four fields and date logic as StruProductionRecord, without the images or location.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class StruRecord implements Serializable {

    public String fieldzh=""; //字段名称

    public String getFieldzh() {
        return fieldzh;
    }

    public void setFieldzh(String fieldzh) {
        this.fieldzh = fieldzh;
    }

    public String getFieldvalue() {
        return fieldvalue;
    }

    public void setFieldvalue(String fieldvalue) {
        this.fieldvalue = fieldvalue;
    }

    public String fieldvalue="";//字段值

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String recordDate="";


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String _id="";

    /**
     * Keys match the field names. If a read throws, the exception is printed and that field and
     * the later ones keep their "" initializers.
     */
    public StruRecord(JSONObject json){
        try{
            this.fieldzh=ReadUtil.getString(json,"fieldzh");
            this.fieldvalue=ReadUtil.getString(json,"fieldvalue");
            this.recordDate=ReadUtil.getString(json,"recordDate");
            this._id=ReadUtil.getString(json,"_id");
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    public StruRecord(){
        try{
            this.fieldzh="";
            this.fieldvalue="";
            this.recordDate= DateUtil.getNowDateTime();//当前时间
            this._id="";
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Returns the initial value when DateUtil throws, or when recordDate is null, since length()
     * then throws inside the try. getMouth and getDay below follow the same pattern, with 1 as
     * their fallback.
     */
    public int getYear(){
        int year=2017;
        try{
            if(recordDate.length()<=0){
                year= DateUtil.getYear(DateUtil.getNowDate());
            }else{
                year=DateUtil.getYear(recordDate);
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        return year;
    }
    public int getMouth(){
        int mouth=1;
        try{
            if(recordDate.length()<=0){
                mouth=DateUtil.getMouth(DateUtil.getNowDate());
            }else{
                mouth=DateUtil.getMouth(recordDate);
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        return mouth;
    }
    public int getDay(){
        int day=1;
        try{
            if(recordDate.length()<=0){
                day=DateUtil.getDay(DateUtil.getNowDate());
            }else{
                day=DateUtil.getDay(recordDate);
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        return day;
    }

}
