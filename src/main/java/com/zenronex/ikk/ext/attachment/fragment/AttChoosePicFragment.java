package com.zenronex.ikk.ext.attachment.fragment;

public class AttChoosePicFragment extends android.support.v4.app.DialogFragment {
}
