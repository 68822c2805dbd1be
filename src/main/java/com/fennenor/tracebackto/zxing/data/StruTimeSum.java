/*
 * Holds a time key and a totals string, either read from the "_id" and "totals" keys of a JSON
 * string or given directly. Unlike the other classes here, it is not Serializable. The time
 * getters pass the raw text to DateUtil. The totals getters parse it and throw
 * NumberFormatException on non-numeric text.
 */
package com.fennenor.tracebackto.zxing.data;

import com.fennenor.tracebackto.zxing.com.DateUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StruTimeSum {
    public String getTime() {
        return DateUtil.getTimeTX(this.time);
    }

    public String getTotals() {
        return totals;
    }

    public int getTotalsInt() {
        return Integer.valueOf(this.totals);
    }

    public Double getTotalsDouble() {
        return Double.valueOf(this.totals);
    }
    public Date getTimeDate(){
        return DateUtil.getTimeDate(this.time);
    }
    public String time="";
    public String totals="0";
    public StruTimeSum(String timeStr){
        try{
            JSONObject json=new JSONObject(timeStr);
            this.time=ReadUtil.getString(json,"_id");
            this.totals=ReadUtil.getString(json,"totals");
        }catch(JSONException e){
           e.printStackTrace();
        }
    }
    public StruTimeSum(String _time,String _totals){
        this.time=_time;
        this.totals=_totals;
    }
}
