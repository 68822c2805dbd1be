/*
 * One name and price pair read from a JSON object through ReadUtil.getString.
 */
package com.fennenor.tracebackto.zxing.ui.hq;

import com.fennenor.tracebackto.zxing.data.ReadUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 蔬菜价格 一项
 */

public class StruPrice implements Serializable {
    public String name = "";
    public String price = "";

    public StruPrice(JSONObject object) {
        // An exception keeps the empty-string default for whatever was not read yet, e.g. price
        // stays empty if only its lookup throws.
        try {
            name = ReadUtil.getString(object, "name");
            price = ReadUtil.getString(object, "price");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPrice() {
        return price;
    }
}
