package com.zenronex.ikk.ext.attachment.fragment;

public class SinPicSelectFragment extends android.support.v4.app.DialogFragment {
}
