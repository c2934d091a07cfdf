package com.zenretec.capsule.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;

/**
 * 对话框Fragment：依附期间持有宿主Activity，脱离时清掉
 */
public class AttachDialogFragment extends DialogFragment {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
