/*
 * Price filter entry that Gson reads from the price_state, price_name, minprice and maxprice keys.
 * It extends FilterItem, but the constructor leaves the inherited label, value and mtjstat null,
 * and toString returns priceName instead.
 */
package com.evrira.doyao.skeleton.bean.category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PriceBean extends FilterItem implements Serializable {

    @SerializedName("price_state")
    public String priceState;

    @SerializedName("price_name")
    public String priceName;

    @SerializedName("minprice")
    public int minprice;

    @SerializedName("maxprice")
    public int maxprice;

    public PriceBean(String priceState, String priceName, int minprice,
                     int maxprice) {
        super();
        this.priceState = priceState;
        this.priceName = priceName;
        this.minprice = minprice;
        this.maxprice = maxprice;
    }

    @Override
    public String toString() {
        return priceName;
    }
}
