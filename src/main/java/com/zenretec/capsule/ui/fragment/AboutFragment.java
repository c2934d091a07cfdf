/*
 * Shows the app's about screen. It inflates the layout, fills a version label from
 * AppConfig.deviceId and lets the description text scroll. Taps on the user-agreement and
 * privacy-policy texts come back to this fragment's onClick, which opens the matching ApiConstants
 * URL in H5V2Activity.
 */
package com.zenretec.capsule.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.XkBaseFragment;

public class AboutFragment extends XkBaseFragment {
    TextView versionNameView;
    TextView descriptionView;
    TextView userAgreementView;
    TextView privacyPolicyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null root, so layout parameters from the container are not
        // applied to the root view.
        View rootView = inflater.inflate(R.layout.xk_fragment_about, null);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View parent) {
        versionNameView = (TextView) parent.findViewById(R.id.xk_about_version_name);
        descriptionView = (TextView) parent.findViewById(R.id.xk_about_description);
        userAgreementView = (TextView) parent.findViewById(R.id.xk_about_user_agreement);
        privacyPolicyView = (TextView) parent.findViewById(R.id.xk_about_privacy_policy);

        // The label text is built from AppConfig.deviceId, placed after the label prefix in the
        // format string.
        String versionName = AppConfig.deviceId;
        String versionNameStr = String.format("版本：%s", versionName);
        versionNameView.setText(versionNameStr);

        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        userAgreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the branches below only react when the tapped
        // view is one of the two link texts.
        super.onClick(v);
        if (v == userAgreementView) {
            openH5Page(ApiConstants.USER_AGREEMENT_URL, "用户协议");
        } else if (v == privacyPolicyView) {
            openH5Page(ApiConstants.PRIVACY_POLICY_URL, "隐私政策");
        }
    }

    private void openH5Page(String url, String title) {
        // getActivity() is null while the fragment is detached; in that case the tap is ignored
        // and nothing is launched.
        if (getActivity() != null) {
            H5V2Activity.startWithOptions(getActivity(), url, title, false, 0);
        }
    }
}
