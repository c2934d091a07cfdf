/*
 * Provides a loading dialog shared per context: shared returns the same instance for the same
 * context and swaps in a new one when the context changes, while dismiss clears the shared
 * reference so the next call builds afresh. The inner wrapper inflates the layout on first create
 * and writes titles into its message view, so a title takes effect only after the dialog has been
 * shown.
 */
package com.baidu.zenronex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends AlertDialog {

    private DialogWrapper mWrapper;

    private boolean mCreated = false;

    private static LoadingDialog sLoadingDialog;

    private static Context sContext;

    public static LoadingDialog shared(Context context) {

        if (context == null) {
            return null;
        }

        // Example: shared(A) builds d1, shared(A) again returns d1, and shared(B) dismisses d1,
        // which clears both statics, then builds d2 for B.
        if (sContext != context) {
            if (sLoadingDialog == null) {
                sLoadingDialog = new LoadingDialog(context);
            } else {
                sLoadingDialog.dismiss();
                sLoadingDialog = new LoadingDialog(context);
            }
        } else {
            if (sLoadingDialog == null) {
                sLoadingDialog = new LoadingDialog(context);
            }
        }

        sContext = context;
        return sLoadingDialog;
    }

    public LoadingDialog(Context context) {
        this(context, R.style.lib_update_dialog_loading);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        mWrapper = DialogWrapper.create(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag keeps the layout from being inflated twice if onCreate runs again on this
        // instance.
        if (!mCreated) {
            mWrapper.setContentView();
            mCreated = true;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        sLoadingDialog = null;
        sContext = null;
    }

    @Override
    public void setTitle(CharSequence title) {
        mWrapper.setTitle(title);
    }

    @Override
    public void setTitle(int title) {
        setTitle(getContext().getString(title));
    }


    static class DialogWrapper {

        AlertDialog mDialog;
        private TextView mMsgTv;
        private ProgressBar mProgressBar;

        public static DialogWrapper create(AlertDialog dialog) {
            return new DialogWrapper(dialog);
        }

        DialogWrapper(AlertDialog dialog) {
            mDialog = dialog;
        }

        public void setContentView() {
            initView();
        }

        private void initView() {

            View view = mDialog.getLayoutInflater().inflate(R.layout.update_loading_dialog, null);
            mDialog.setContentView(view);
            mMsgTv = (TextView) view.findViewById(R.id.tv_msg);
        }

        public void setTitle(CharSequence title) {
            // An empty or null title is ignored and the current text stays; mMsgTv is null until
            // onCreate has run.
            if (TextUtils.isEmpty(title)) {
                return;
            }
            mMsgTv.setText(title);
        }
    }

}
