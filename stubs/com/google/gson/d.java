// Short generated name of Gson's com.google.gson.Gson: a(object) is toJson, a(json, type) fromJson.
package com.google.gson;

import java.lang.reflect.Type;

public final class d {
    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
