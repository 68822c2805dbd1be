/*
 * Holds one production record entry (a field label and value, a record date, an id, a list of
 * image strings and longitude, latitude and address strings) and can be serialized. It is built in
 * one of two ways. The no-argument constructor leaves it empty and stamps recordDate with the
 * current date-time from DateUtil. The JSON constructor reads each key through ReadUtil.getString
 * and collects the images through readCheckImgs. getYear, getMouth and getDay split recordDate
 * through DateUtil, and the longitude and latitude getters substitute "0" for absent values.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StruProductionRecord implements Serializable {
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


    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public ArrayList<String> imgs=null;

    /**
     * Unlike the JSON constructor, this starts imgs as an empty list rather than null. If
     * DateUtil.getNowDateTime throws, the exception is printed, the remaining fields keep their
     * initializers and imgs stays null.
     */
    public StruProductionRecord(){
        try{
            this.fieldzh="";
            this.fieldvalue="";
            this.recordDate= DateUtil.getNowDateTime();//当前时间
            this._id="";
            this.imgs=new ArrayList<String>();
            this.longitude="";
            this.latitude="";
            this.adress="";
        }catch(Exception e){
           e.printStackTrace();
        }
    }
    /**
     * Fields are read in order. A missing "imgs" leaves imgs null. If any read throws, every later
     * field keeps its "" initializer, imgs stays null, and the exception is printed but not
     * rethrown.
     */
    public StruProductionRecord(JSONObject json){
        try{
            this.fieldzh=ReadUtil.getString(json,"fieldzh");
            this.fieldvalue=ReadUtil.getString(json,"fieldvalue");
            this.recordDate=ReadUtil.getString(json,"recordDate");
            this._id=ReadUtil.getString(json,"_id");
            // getJSONArray throws when "imgs" is missing, so it is only called when the key exists.
            // An empty array also leaves imgs null, because readCheckImgs returns null for it.
            this.imgs= json.has("imgs")?StruProductionRecord.readCheckImgs(json.getJSONArray("imgs")):null;
            this.longitude=ReadUtil.getString(json,"longitude");
            this.latitude=ReadUtil.getString(json,"latitude");
            this.adress=ReadUtil.getString(json,"adress");

        }catch(Exception e){
           e.printStackTrace();
        }
    }

    // Returns null when the array holds no entries
    public static ArrayList<String> readCheckImgs(JSONArray arrs){
        ArrayList<String> btmTemp=new ArrayList<String>();
        try{
            for(int i=0;i<arrs.length();i++){
                String strReadJson=arrs.getString(i);
                btmTemp.add(strReadJson);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        if(btmTemp.size()<=0){
            btmTemp=null;
        }
        return btmTemp;
    }

    /**
     * Returns DateUtil's year of recordDate, or of the current date when recordDate is empty. If
     * DateUtil throws, or recordDate is null so that length() throws inside the try, the initial
     * value is returned instead.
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
    /**
     * Same branching as getYear for the month, with 1 returned when anything inside the try
     * throws.
     */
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
    /**
     * Same branching as getYear for the day, with 1 returned when anything inside the try throws.
     */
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
    /**
     * These are filled from the JSON keys longitude, latitude and adress. The setters store
     * whatever they are given, so the raw value can be "", null or the text "null", which the
     * getters below normalize.
     */
    public String longitude=""; //经度
    public String latitude="";  //纬度
    public String adress="";    //地址
    public void setLongitude(String _longitude){
        this.longitude=_longitude;
    }
    /**
     * Treats null, the empty string and the literal text "null" alike and returns "0" for each.
     * Any other stored text, e.g. "113.2", is returned unchanged.
     */
    public String getLongitude(){
        String _longitude="0";
        try{
            if(this.longitude==null){
                _longitude="0";
            }else if("".equals(this.longitude)){
                _longitude="0";
            }else if("null".equals(this.longitude)){
                _longitude="0";
            }else{
                _longitude=this.longitude;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return _longitude;
    }

    public void setLatitude(String _latitude){
        this.latitude=_latitude;
    }
    /**
     * Applies the same null, empty and "null" checks as getLongitude, returning "0" for each and
     * the stored text otherwise.
     */
    public String getLatitude(){
        String _latitude="0";
        try{
            if(this.latitude==null){
                _latitude="0";
            }else if("".equals(this.latitude)){
                _latitude="0";
            }else if("null".equals(this.latitude)){
                _latitude="0";
            }else{
                _latitude=this.latitude;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return _latitude;
    }
    /**
     * The accessor pair is spelled getAddress/setAddress, while the field and its JSON key are
     * adress. Both methods work on that same field.
     */
    public String getAddress(){
        return this.adress;
    }
    public void setAddress(String _address){
        this.adress=_address;
    }
}
