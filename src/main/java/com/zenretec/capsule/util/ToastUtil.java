/*
 * Builds a Toast from the custom toast_layout, puts one or more messages into its centre text view
 * and applies a gravity and duration. The Toast is returned without being shown, so callers must
 * call show().
 */
package com.zenretec.capsule.util;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;

/**
 * Toast 通知消息
 * */
public class ToastUtil {

    /**
     * 默认参数  GRAVITY.CENTER
     *          DURATION 1(Toast.LENGTH_LONG)
     * @param context {@link Context} 上下文
     * @param msgs  {[@link String] } 消息体内容
     * @return Toast 实体
     * */
    public static Toast makeToast(Context context, String... msgs) {
        return makeGravityToast(context, Gravity.CENTER, Toast.LENGTH_LONG, msgs);
    }

    public static Toast makeGravityToast(Context context, int gravity, int duration, String... msgs) {

        Toast mToast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.toast_layout, null);

        String content = "";
        TextView centerTextView = (TextView) contentView.findViewById(R.id.toast_center_text);
        // Messages are joined with "\n" between them and none after the last, so "a","b" gives
        // "a\nb", while no messages gives an empty string. The result is parsed as HTML, so any
        // markup in it is rendered.
        for (int i = 0; i<msgs.length;i++){
            content = content + msgs[i];
            if( i != msgs.length-1)
                content = content + "\n";
        }

        centerTextView.setText(Html.fromHtml(content));
        mToast.setView(contentView);
        mToast.setGravity(gravity, 0, 0);
        mToast.setDuration(duration);
        return mToast;
    }
}
