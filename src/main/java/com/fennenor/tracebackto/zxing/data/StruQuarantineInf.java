/*
 * Holds one quarantine inspection (free-text info, an OK/NG result, the detector, an inspection
 * date, an id and a list of image path strings) and can be serialized. It is built either from a
 * JSONObject through ReadUtil and readCheckImgs, or empty with the result preset to "NG". The
 * result is stored as text. A boolean setter maps to "OK" or "NG", and two getters treat anything
 * but "OK" as a failure. The add and remove methods edit the image list in place, while
 * getCheckImgsNew returns a converted copy made through ReadUtil.CheckImg.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StruQuarantineInf implements Serializable {

    public String getCheckinfo() {
        return checkinfo;
    }

    public void setCheckinfo(String checkinfo) {
        this.checkinfo = checkinfo;
    }

    public String checkinfo="";
    public String getCheckResult() {
        return checkResult;
    }

    /**
     * true stores "OK" and false stores "NG", which are the codes that getCheckResultZn and
     * getCheckResultTorF test for.
     */
    public void setCheckResult(boolean checkResult) {
        if(checkResult){
            this.checkResult = "OK";
        }else{
            this.checkResult = "NG";
        }
    }

    /**
     * Only an exact "OK" gives the pass label. "", "NG", any other text or null all give the fail
     * label.
     */
    public String getCheckResultZn() {
        return ("OK".equals(this.checkResult)?"合格":"不合格");
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public Boolean getCheckResultTorF() {
        return ("OK".equals(this.checkResult)?true:false);
    }

    public String checkResult=""; //OK合格 NG不合格
    public String getDetector() {
        return detector;
    }

    public void setDetector(String detector) {
        this.detector = detector;
    }

    public String detector="";//报检人

    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String inspection_date="";

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String _id="";


    public ArrayList<String> getCheckImgs() {
        return checkImgs;
    }

    /**
     * Builds a new list from each path passed through ReadUtil.CheckImg and leaves checkImgs
     * unchanged. A null checkImgs throws inside the try, so an empty list is returned. If CheckImg
     * throws partway, the paths converted so far are returned.
     */
    public ArrayList<String>  getCheckImgsNew() {
        ArrayList<String> btmTemp=new ArrayList<String>();
        try{
            for(int i=0;i<this.checkImgs.size();i++){
                btmTemp.add(ReadUtil.CheckImg(this.checkImgs.get(i)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return btmTemp;
    }

    public void setCheckImgs(ArrayList<String> checkImgs) {
        this.checkImgs = checkImgs;
    }

    public ArrayList<String> checkImgs=null;
    /**
     * Unlike StruProductionRecord, this reads checkImgs with getJSONArray and no has() check. A
     * missing key therefore throws, the exception is printed and checkImgs stays null. An empty
     * array also ends as null through readCheckImgs.
     */
    public StruQuarantineInf(JSONObject json){
        try{
            this.checkinfo=ReadUtil.getString(json,"checkinfo");
            this.checkResult=ReadUtil.getString(json,"checkResult");
            this.detector=ReadUtil.getString(json,"detector");
            this.inspection_date=ReadUtil.getString(json,"inspection_date");
            this._id=ReadUtil.getString(json,"_id");
            this.checkImgs= StruQuarantineInf.readCheckImgs(json.getJSONArray("checkImgs"));
        }catch(Exception e){
           e.printStackTrace();
        }
    }
    /**
     * The default result is "NG", so a new inspection reads as failed until setCheckResult(true)
     * or "OK" is applied. checkImgs starts as an empty list rather than null.
     */
    public StruQuarantineInf(){
        try{
            this.checkinfo="";
            this.checkResult="NG"; //默认为NG
            this.detector="";
            this.inspection_date="";
            this._id="";
            this.checkImgs=new ArrayList<String>();
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    /**
     * getYear, getMouth and getDay use inspection_date the same way StruRecord uses recordDate.
     * Each takes DateUtil's part of that date, or of the current date when it is empty, and
     * returns its initial value if anything inside the try throws.
     */
    public int getYear(){
        int year=2017;
        try{
            if(inspection_date.length()<=0){
                year= DateUtil.getYear(DateUtil.getNowDate());//判断是否有检测时间
            }else{
                year=DateUtil.getYear(inspection_date);//判断是否有检测时间
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        return year;
    }
    public int getMouth(){
        int mouth=1;
        try{
            if(inspection_date.length()<=0){
                mouth=DateUtil.getMouth(DateUtil.getNowDate());//判断是否有检测时间
            }else{
                mouth=DateUtil.getMouth(inspection_date);//判断是否有检测时间
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        return mouth;
    }
    public int getDay(){
        int day=1;
        try{
            if(inspection_date.length()<=0){
                day=DateUtil.getDay(DateUtil.getNowDate());//判断是否有检测时间
            }else{
                day=DateUtil.getDay(inspection_date);//判断是否有检测时间
            }
        }catch (Exception e){
           e.printStackTrace();
        }
        return day;
    }
    /**
     * Behaves like StruProductionRecord.readCheckImgs: entries are copied as strings in order,
     * entries read before a JSONException are kept, and an empty result becomes null.
     */
    public static ArrayList<String> readCheckImgs(JSONArray arrs){
        ArrayList<String> btmTemp=new ArrayList<String>();
        try{
            for(int i=0;i<arrs.length();i++){
                String strReadJson=arrs.getString(i);
                btmTemp.add(strReadJson); //这里不处理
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
     * Creates the list on first use, because the JSON constructor can leave it null.
     */
    public void setCheckImgsAdd(String imgPath){
        if(checkImgs==null){
            checkImgs=new ArrayList<String>();
        }
        checkImgs.add(imgPath);
    }
    /**
     * Removes every entry equal to imgPath. The i-- re-checks the same index after remove shifts
     * later entries down: for ["a","a","b"] and "a", index 0 is removed twice and ["b"] remains. A
     * null entry makes equals throw, which is printed and ends the scan.
     */
    public void setCheckImgsRemove(String imgPath){
        try{
            if(checkImgs!=null){
                for(int i=0;i<checkImgs.size();i++){
                    if(checkImgs.get(i).equals(imgPath)){
                        checkImgs.remove(i);
                        i--;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Positions at or above the list size are ignored. A negative position makes remove throw, and
     * the exception is printed.
     */
    public void setCheckImgsRemove(int postion){
        try{
            if(checkImgs!=null){
                if(postion<checkImgs.size()){
                    checkImgs.remove(postion);
                }
            }
        }catch (Exception e){
           e.printStackTrace();
        }
    }

}
