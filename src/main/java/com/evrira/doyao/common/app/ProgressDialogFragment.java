/*
 * Dialog fragment whose dialog comes from LightProgressDialog.create, built from either a string
 * resource id or a plain message.
 */
package com.evrira.doyao.common.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private int messageResId;

    private CharSequence message;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A nonzero messageResId wins over message; zero, the int default, means no resource id is
        // set.
        if (messageResId != 0) {
            return LightProgressDialog.create(getActivity(), messageResId);
        } else {
            return LightProgressDialog.create(getActivity(), message);
        }
    }
}
