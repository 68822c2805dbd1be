/*
 * Parses a string in one of two shapes chosen by the caller through isList. A JSON array becomes
 * the per-product entries in timeSums; a JSON object fills msg, totals and err. In list mode the
 * scalar fields keep their defaults, and in object mode timeSums stays null. getTotals reads the
 * object shape and getTotalsCount reads the list shape.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StruSummByProductResult implements Serializable {
    public int respose=0;
    public String msg="";

    public int getRespose() {
        return respose;
    }

    public void setRespose(int respose) {
        this.respose = respose;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Replaces an empty totals with "0" in the field itself, before returning it.
     */
    public String getTotals() {
        if("".equals(this.totals)){
            this.totals="0";
        }
        return totals;
    }

    /**
     * Sums getTotalsInt over timeSums and returns the result as text, e.g. totals "3" and "4" give
     * "7". A null list gives "0". A non-integer totals throws NumberFormatException out of this
     * method.
     */
    public String getTotalsCount() {
        int count=0;
        if(this.timeSums!=null){
            for(int i=0;i<this.timeSums.size();i++){
                count+=this.timeSums.get(i).getTotalsInt();
            }
        }
        return count+"";
    }

    public void setTotals(String totals) {
        this.totals = totals;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String totals="0";
    public String err=""; //错误信息

    public StruSummByProductResult(){
        try{
            this.respose=0;
            this.msg="";
            this.totals="0";
            this.err="";
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    public ArrayList<StruSummByProduct> timeSums=null;
    public StruSummByProductResult(String str,int resonse,boolean isList){
        try{
            this.respose=resonse;

            if(isList){
                JSONArray arrs=new JSONArray(str);
                this.timeSums=new ArrayList<StruSummByProduct>();
                for(int i=0;i<arrs.length();i++){
                    String strReadJson=arrs.getString(i);
                    // Inserting at index 0 reverses the order, so array elements A, B, C end up as
                    // C, B, A.
                    this.timeSums.add(0,new StruSummByProduct(strReadJson));
                }

            }
            else{
                JSONObject json=new JSONObject(str);
                this.msg=ReadUtil.getString(json,"message");
                this.totals=ReadUtil.getString(json,"totals");
                this.err=ReadUtil.getString(json,"err");
            }
        }catch(Exception e){
           e.printStackTrace();
        }
    }
}
