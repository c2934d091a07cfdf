/*
 * Gson-mapped container with an operation item and a contact item. The operation item reads its
 * image URL from key img and its link from key url, and the contact item reads only url.
 */
package com.zenretec.capsule.model;

import com.google.gson.annotations.SerializedName;

/**
 * 运营与联系方式数据
 */
public class XkOperationAndContactData extends BaseModel {

    /**
     * These two fields have no SerializedName, so Gson matches them by the field names operation
     * and contact.
     */
    public OperationModel operation;
    public ContactModel contact;

    public static class OperationModel extends BaseModel {
        @SerializedName("img")
        public String imgUrl;
        @SerializedName("url")
        public String link;
    }

    public static class ContactModel extends BaseModel {
        @SerializedName("url")
        public String link;
    }
}
