/*
 * Shows a confirm/cancel dialog built from the dialog_common layout and reports which button was
 * pressed through a DialogCallback. Callers set the title, button texts and cancel-button
 * visibility, which are only stored in fields. onCreate then copies them into the views and wires
 * the click handlers. These setters therefore only take effect if called before the dialog is
 * first shown.
 */
package com.zenronex.ikk.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenretec.capsule.util.WindowUtil;

/**
 * 基本对话框
 */
public class CommonDialog extends AlertDialog {
    private TextView mTitle;
    private CharSequence mTitleStr;
    private Button mConfirm;
    private String mConfirmStr;
    private Button mCancel;
    private View mButtonDevider;
    private String mCancelStr;
    private DialogCallback callback;
    private boolean showCancelBtn = true;

    /**
     * Tapping outside the dialog cancels it without calling the callback.
     */
    public CommonDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        if (getWindow() != null)
            WindowUtil.setupWindow(getWindow());
        mTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mConfirm = (Button) findViewById(R.id.tv_delete);
        mCancel = (Button) findViewById(R.id.tv_cancel);
        mButtonDevider = findViewById(R.id.button_divider);
        // Null or empty texts leave whatever the layout defines for the title and the buttons.
        if (!TextUtils.isEmpty(mTitleStr)) {
            mTitle.setText(mTitleStr);
        }
        if (!TextUtils.isEmpty(mCancelStr)) {
            mCancel.setText(mCancelStr);
        }
        // The divider is hidden together with the cancel button, so only the confirm button
        // remains.
        if (!showCancelBtn) {
            mCancel.setVisibility(View.GONE);
            mButtonDevider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mConfirmStr)) {
            mConfirm.setText(mConfirmStr);
        }
        setupView();
    }

    /**
     * 设置是否显示取消按钮
     */
    public void showCancelBtn(boolean show) {
        showCancelBtn = show;
    }

    /**
     * Confirm reports true and cancel reports false. Neither handler dismisses the dialog, so the
     * callback has to close it if needed. With no callback set, a click does nothing.
     */
    private void setupView() {
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(true);
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(false);
                }
            }
        });
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }


    public void setTitleText(CharSequence title) {
        mTitleStr = title;
    }

    /**
     * The resource overloads resolve the string at once through the dialog's context and store it
     * just as the plain setters do.
     */
    public void setTitleText(int resId) {
        setTitleText(getContext().getString(resId));
    }

    public void setConfirmText(String str) {
        mConfirmStr = str;
    }

    public void setConfirmText(int resId) {
        setConfirmText(getContext().getString(resId));
    }

    public void setCancelText(String str) {
        mCancelStr = str;
    }

    public void setCancelText(int resId) {
        setCancelText(getContext().getString(resId));
    }

    public interface DialogCallback {
        void callback(boolean isSure);
    }
}
