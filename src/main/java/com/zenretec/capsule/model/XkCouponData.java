/*
 * Serializable holder for a coupon count and a link. Gson fills the public fields from the JSON
 * keys couponNum and link, and the getters and setters expose the same fields.
 */
package com.zenretec.capsule.model;

import com.google.gson.annotations.SerializedName;

/**
 * 优惠券数据
 */
public class XkCouponData extends BaseModel {

    @SerializedName("couponNum")
    public int couponNum;
    @SerializedName("link")
    public String link;

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
