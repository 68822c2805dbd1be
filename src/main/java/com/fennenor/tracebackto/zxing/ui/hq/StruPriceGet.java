/*
 * Parses a JSON array of price objects into StruPrice entries and records in isOk whether any
 * entry has a price other than "0".
 */
package com.fennenor.tracebackto.zxing.ui.hq;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蔬菜价格浏览
 */

public class StruPriceGet implements Serializable {
    public ArrayList<StruPrice> results = new ArrayList<StruPrice>() ;
    public boolean isOk=false;

    public StruPriceGet(String jsonStr) {
        try {

            // If the text isn't a JSON array, the exception is caught; results stays the empty
            // list set at declaration, and isOk stays false.
            results = readJsonArray(new JSONArray(jsonStr));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 解析jsondata
    public ArrayList<StruPrice> readJsonArray(JSONArray _JSONArray) {
        ArrayList<StruPrice> jsonList = new ArrayList<StruPrice>();
        try {
            for (int i = 0; i < _JSONArray.length(); i++) {
                JSONObject object = _JSONArray.getJSONObject(i);
                StruPrice data =
                        new StruPrice(object);
                // Prices "0" and "0" leave isOk false, while "0" and "3.5" set it true.
                if(!"0".equals(data.getPrice())){
                    isOk=true;
                }
                jsonList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty array yields null, not an empty list. A JSONException partway through keeps the
        // entries parsed before it.
        if (jsonList.size() <= 0) {
            jsonList = null;
        }
        return jsonList;
    }
}
