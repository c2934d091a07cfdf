/*
 * Extends the feedback SDK's conversation screen. The parent builds the layout in super.onCreate,
 * then the toolbar is restyled through FeedbackFaqActivity.ToolbarHelper and one button's click is
 * taken over. The "msgid" extra from the launching Intent is forwarded when that button opens
 * FeedbackNewActivity.
 */
package com.zenretec.capsule.ui.activity.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.ufosdk.UfoSDK;
import com.baidu.ufosdk.b.a_2;
import com.baidu.ufosdk.util.h;
import com.zenronex.ikk.R;

public class FeedbackActivity extends com.baidu.ufosdk.ui.FeedbackActivity {

    private Context context;
    String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the view lookups below find views that the SDK parent inflates.
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the activity was started without a "msgid" extra.
            msgId = intent.getStringExtra("msgid");
        }

        setupToolbar();
        setupFeedbackButton();
    }

    private void setupToolbar() {
        int toolbarId = R.bool.abc_config_actionMenuItemAllCaps;
        int backId = R.bool.abc_action_bar_embed_tabs_pre_jb;
        int titleId = R.bool.abc_config_allowActionMenuItemTextWithIcon;
        FeedbackFaqActivity.ToolbarHelper toolbarHelper = new FeedbackFaqActivity.ToolbarHelper(this);
        toolbarHelper.setToolbarBackground(toolbarId);
        toolbarHelper.addBackButton(toolbarId, backId);
        toolbarHelper.setTitle(titleId);
    }

    private void setupFeedbackButton() {
        int id = R.bool.abc_action_bar_embed_tabs;
        View tempView = findViewById(id);
        // If the view is absent, the SDK's own click handling stays in place.
        if (tempView == null) {
            return;
        }
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty UfoSDK.clientid takes the retry branch instead of opening anything. A
                // toast is shown, and unless the string from a_2.b contains "UNKNOWN" or "NONE",
                // com.baidu.ufosdk.d.a_2.a runs on a new background thread.
                if (UfoSDK.clientid.length() == 0) {
                    Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_LONG).show();
                    if (a_2.b(context.getApplicationContext()).contains("UNKNOWN") || a_2.b(context.getApplicationContext()).contains("NONE")) {
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            com.baidu.ufosdk.d.a_2.a(context.getApplicationContext());
                        }
                    }).start();
                } else {
                    try {
                        // When h.a() returns true, the click is dropped without starting anything.
                        if (h.a()) {
                            return;
                        }
                        Intent intent = new Intent(context, FeedbackNewActivity.class);
                        intent.putExtra("msgid", msgId);
                        // Started for a result with request code 20, carrying the msgid this
                        // screen received.
                        startActivityForResult(intent, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
