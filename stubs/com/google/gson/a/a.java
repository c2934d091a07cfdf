// Short generated name of Gson's com.google.gson.reflect.TypeToken: an anonymous subclass names
// the type, as with TypeToken.
package com.google.gson.a;

import com.google.gson.reflect.TypeToken;

public class a<T> extends TypeToken<T> {
    protected a() {
    }
}
