/*
 * A confirmation dialog with a title, a description and two buttons, themed MyConfirmDialog.
 * Setters store text and listeners, which onCreate copies into the views; optional decorators may
 * then restyle the buttons. Each button click runs its listener, if set, and then dismisses.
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

public class ConfirmDialog3 extends AlertDialog implements View.OnClickListener {
    private String title, desc;
    private TextView titleView, descView, okView, cancelView;
    private View.OnClickListener okListener, cancelListener;
    private ViewDecorator<TextView> okDecorator, cancelDecorator;

    /**
     * Receives a button's TextView after its click handler is attached, so it can change how that
     * button looks.
     */
    public interface ViewDecorator<T> {
        void decorate(T view);
    }

    public ConfirmDialog3(Context context) {
        this(context, R.style.MyConfirmDialog);
    }

    protected ConfirmDialog3(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            WindowUtil.setWindowDefaults(getWindow());
        }

        setContentView(R.layout.dialog_confirm3);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        descView = (TextView) findViewById(R.id.confirm_dialog_desc);
        okView = (TextView) findViewById(R.id.confirm_dialog_ok);
        cancelView = (TextView) findViewById(R.id.confirm_dialog_cancel);

        // Null or empty text shows as an empty string.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        descView.setText(TextUtils.isEmpty(desc) ? "" : desc);

        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Decorators run after setOnClickListener, so a decorator that sets its own listener
        // replaces the dialog's handling of that button, including the dismiss.
        if (okDecorator != null) {
            okDecorator.decorate(okView);
        }
        if (cancelDecorator != null) {
            cancelDecorator.decorate(cancelView);
        }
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
        // Dismiss follows the listener for either button.
        dismiss();
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    /**
     * Read only in onCreate, so it must be called before the first show.
     */
    public void setDescription(String desc) {
        this.desc = desc;
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

}
