// Stand-in for the Gensee live SDK's chat text view (com.gensee.view.MyTextViewEx): shows a chat
// message, from its rich (HTML) form when there is one.
package com.gensee.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewEx extends TextView {
    public MyTextViewEx(Context context) {
        super(context);
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatContent(String text, String richText) {
        if (!TextUtils.isEmpty(richText)) {
            setText(Html.fromHtml(richText));
        } else {
            setText(text);
        }
    }
}
