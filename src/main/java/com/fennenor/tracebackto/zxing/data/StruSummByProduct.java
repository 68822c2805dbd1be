/*
 * Parses one per-product total from a JSON string into an id, a name and a totals string, and can
 * be serialized. StruSummByProductResult builds one of these for each element of its list input
 * and sums their getTotalsInt values.
 */
package com.fennenor.tracebackto.zxing.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StruSummByProduct implements Serializable {

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String _id="";
    public String totals="0";

    public String getTotals() {
        return totals;
    }
    public void setTotals(String totals) {
        this.totals = totals;
    }
    /**
     * Integer.valueOf throws NumberFormatException when totals is not a whole number, e.g. "" or
     * "2.5", and this method does not catch it.
     */
    public Integer getTotalsInt() {
        return Integer.valueOf(this.totals);
    }

    // Falls back to the id when no name is set
    public String getName() {
        String _name=_id;
        if(!"".equals(name)){
            _name=name;
        }
        return _name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String name="";

    public StruSummByProduct(String str){
        try{
            JSONObject json=new JSONObject(str);
            this._id= ReadUtil.getString(json,"_id");
            this.totals= ReadUtil.getString(json,"totals");
            this.name= ReadUtil.getString(json,"name");
        }catch(JSONException e){
           e.printStackTrace();
        }
    }
}
