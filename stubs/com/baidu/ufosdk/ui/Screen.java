// Part of the stand-in for the Baidu user-feedback SDK: builds its screens: a title bar with a
// back button, a title and an optional right button, above the screen's content. The SDK's views
// carry the ids the host app looks them up by; where the app names an id by resource name, the
// stand-in takes the id of that name.
package com.baidu.ufosdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class Screen {
    final LinearLayout root;
    final RelativeLayout toolbar;
    Button right;

    private Screen(Activity activity, int toolbarId, int backId, int titleId, String title) {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new RelativeLayout(activity);
        toolbar.setId(toolbarId);
        final Activity host = activity;
        Button back = new Button(activity);
        back.setId(backId);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finish();
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        toolbar.addView(back, lp);
        TextView titleView = new TextView(activity);
        titleView.setId(titleId);
        titleView.setText(title);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbar.addView(titleView, lp);
        root.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static Screen of(Activity activity, int toolbarId, int backId, int titleId, String title) {
        return new Screen(activity, toolbarId, backId, titleId, title);
    }

    Screen right(int id, String text, View.OnClickListener listener) {
        right = new Button(toolbar.getContext());
        right.setId(id);
        right.setText(text);
        right.setOnClickListener(listener);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        toolbar.addView(right, lp);
        return this;
    }

    /** Adds the screen's content below the bar, filling the rest. */
    Screen content(View view) {
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return this;
    }

    Screen bottom(View view) {
        root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /** The id of the host's resource with that type and name, or a new id. */
    static int id(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }
}
