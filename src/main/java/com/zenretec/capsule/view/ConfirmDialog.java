/*
 * A two-button confirmation dialog with a title, themed MyConfirmDialog and optionally assembled
 * by a Builder. Setters store the title and listeners, and onCreate reads them when it inflates
 * the layout, so they must be set before the dialog is first shown. Each button runs its listener,
 * if any, and then dismisses.
 */
package com.zenretec.capsule.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener {
    private String title;
    private TextView titleView, okView, cancelView;
    private View.OnClickListener okListener, cancelListener;

    /**
     * Collects the title and ok listener, and create copies them, together with its cancelListener
     * field, into a new ConfirmDialog.
     */
    public static class Builder {
        private Context context;
        private String title;
        private View.OnClickListener okListener, cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOkListener(View.OnClickListener l) {
            this.okListener = l;
            return this;
        }

        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setDialogTitle(title);
            dialog.setOkListener(okListener);
            dialog.setCancelListener(cancelListener);
            return dialog;
        }
    }

    public ConfirmDialog(Context context) {
        this(context, R.style.MyConfirmDialog);
    }

    protected ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        setContentView(R.layout.dialog_confirm);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        okView = (TextView) findViewById(R.id.confirm_dialog_ok);
        cancelView = (TextView) findViewById(R.id.confirm_dialog_cancel);

        // A null or empty title shows as an empty string.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }

        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            if (okListener != null) {
                okListener.onClick(v);
            }
        } else if (v == cancelView) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
        // Dismiss runs after the listener, for ok and cancel alike.
        dismiss();
    }

    /**
     * Only stored; onCreate is where the title reaches the view, so a call after the first show
     * does not change the visible title.
     */
    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
