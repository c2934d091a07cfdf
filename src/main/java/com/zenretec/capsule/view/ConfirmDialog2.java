/*
 * A confirmation dialog whose buttons appear only when a listener is supplied for them. onCreate
 * applies window defaults, inflates the layout and sets each button's visibility from its
 * listener, hiding the divider unless both buttons are visible. A click runs the pressed button's
 * listener, then dismisses.
 */
package com.zenretec.capsule.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenretec.capsule.util.WindowUtil;

public class ConfirmDialog2 extends AlertDialog implements View.OnClickListener {
    private String title;
    private TextView titleView, okView, cancelView;
    private View divider;
    private View.OnClickListener okListener, cancelListener;

    protected ConfirmDialog2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            WindowUtil.setWindowDefaults(getWindow());
        }

        setContentView(R.layout.dialog_confirm2);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        okView = (TextView) findViewById(R.id.confirm_dialog_ok);
        cancelView = (TextView) findViewById(R.id.confirm_dialog_cancel);
        divider = findViewById(R.id.confirm_dialog_button_divider);

        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }

        // Visibility follows the listeners held at onCreate time: with only an ok listener, cancel
        // is GONE and so is the divider.
        okView.setVisibility(okListener != null ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(cancelListener != null ? View.VISIBLE : View.GONE);

        // The divider shows only when it sits between two visible buttons.
        if (okView.getVisibility() == View.GONE || cancelView.getVisibility() == View.GONE) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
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
        // Dismiss follows every click, after the listener.
        dismiss();
    }
}
