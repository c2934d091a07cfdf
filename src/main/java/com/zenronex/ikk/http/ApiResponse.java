/*
 * Gson model of the status envelope shared by API replies: a numeric code, where 0 is success, and
 * a description.
 */
package com.zenronex.ikk.http;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("code")
    public int code;

    @SerializedName("description")
    public String description;

}
