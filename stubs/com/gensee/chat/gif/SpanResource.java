// Stand-in for the Gensee live SDK's chat expressions (com.gensee.chat.gif.SpanResource): the
// SDK's expression pictures can't be had, so the map of expressions is empty.
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpanResource {
    private static final Map<String, Drawable> BROWS = new LinkedHashMap<String, Drawable>();

    public static Map<String, Drawable> getBrowMap(Context context) {
        return BROWS;
    }
}
