// Stand-in for the Gensee live SDK's chat resource loader (com.gensee.rtlib.RoomChatResource):
// readies SpanResource's expressions, of which the stand-in has none.
package com.gensee.rtlib;

import android.content.Context;

import com.gensee.chat.gif.SpanResource;

public class RoomChatResource {
    public static void initChatResource(Context context) {
        SpanResource.getBrowMap(context);
    }
}
