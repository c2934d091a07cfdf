/*
 * Hosts the offline audio page by placing a PageOfflineFragment in the layout's frame. Any bundle
 * the launching intent carries under "bundle_key_fragment_args" becomes the fragment's arguments;
 * without one, the fragment starts with no arguments.
 */
package com.zenretec.capsule.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zenronex.ikk.R;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.ui.fragment.offline.PageOfflineFragment;

/**
 * 离线音频页面
 */

public class OfflineAudioActivity extends XkBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xk_activity_offline_audio);

        Fragment fragment = new PageOfflineFragment();
        Bundle bundles = getIntent().getBundleExtra("bundle_key_fragment_args");
        if (bundles != null) {
            fragment.setArguments(bundles);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.xk_offline_audio_frame_layout, fragment);
        // Allowing state loss means the commit does not throw if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean shouldShowFloatingPlayer() {
        // Returns true, unlike the account center page, which returns false.
        return true;
    }
}
