/*
 * Restyles the toolbar of the feedback SDK's new-feedback screen after the parent has inflated it,
 * through FeedbackFaqActivity.ToolbarHelper.
 */
package com.zenretec.capsule.ui.activity.feedback;

import android.os.Bundle;

import com.zenronex.ikk.R;

public class FeedbackNewActivity extends com.baidu.ufosdk.ui.FeedbackNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
    }

    private void setupToolbar() {
        int toolbarId = R.string.abc_action_mode_done;
        int backId = R.string.abc_action_bar_home_description_format;
        int titleId = R.string.abc_action_bar_home_subtitle_description_format;
        int rightBtnId = R.string.abc_action_bar_up_description;
        FeedbackFaqActivity.ToolbarHelper toolbarHelper = new FeedbackFaqActivity.ToolbarHelper(this);
        toolbarHelper.setToolbarBackground(toolbarId);
        toolbarHelper.addBackButton(toolbarId, backId);
        toolbarHelper.setTitle(titleId);
        // The null listener keeps the SDK's own click handling on the right button; only its text
        // colour and background change.
        toolbarHelper.setRightButton(rightBtnId, null);
    }
}
