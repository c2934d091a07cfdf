/*
 * Compound search field inflated into this LinearLayout: an edit box, a reset icon that clears it,
 * and a cancel text button. Typing toggles the reset icon, the keyboard's search action submits
 * the text, losing focus hides the keyboard, and focus changes and cancel clicks are reported, all
 * through one optional OnActionListener. Hint and query text come from setters, and focus requests
 * on the box are passed on to the edit field.
 */
package com.zenretec.capsule.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenretec.capsule.util.KeyboardUtil;

/**
 * Description：搜索框
 */
public class SearchBox extends LinearLayout {
    EditText editBox;
    ImageView resetButton;
    TextView cancelButton;
    private OnActionListener listener;
    private String queryHint;
    private String queryWord;

    /**
     * Clearing the text also hides the reset icon through the text watcher; requestFocus() goes
     * through the overridden two-argument requestFocus, so focus lands on the edit field.
     */
    private class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            editBox.setText("");
            requestFocus();
        }
    }

    private class QueryTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The icon is visible only while the field holds at least one character.
            if (s.length() > 0) {
                resetButton.setVisibility(VISIBLE);
            } else {
                resetButton.setVisibility(GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public SearchBox(Context context) {
        super(context);
        setupViews(context);
    }

    public SearchBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public SearchBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this SearchBox, so
        // the findViewById calls below find them.
        LayoutInflater.from(context)
                .inflate(R.layout.xk_widget_search_box, this, true);

        editBox = (EditText) findViewById(R.id.xk_search_box_edit_box);
        resetButton = (ImageView) findViewById(R.id.xk_search_box_reset_btn);
        cancelButton = (TextView) findViewById(R.id.xk_search_box_cancel_btn);

        // The icon stays hidden until the text watcher sees text.
        resetButton.setVisibility(GONE);

        editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitQuery();
                }
                // Returning false leaves the action unconsumed so the editor's default handling
                // still runs.
                return false;
            }
        });
        editBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The cast needs the view to have been created with an Activity context; any
                    // other context throws ClassCastException here.
                    KeyboardUtil.hideKeyboard((Activity) getContext(), editBox);
                }
                if (listener != null) {
                    listener.onFocusChanged(hasFocus);
                }
            }
        });

        editBox.addTextChangedListener(new QueryTextWatcher());
        resetButton.setOnClickListener(new ClearClickListener());
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        if (!TextUtils.isEmpty(queryHint)) {
            editBox.setHint(queryHint);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Sends every focus request on the search box, including plain requestFocus(), to the edit
        // field.
        return editBox.requestFocus(direction, previouslyFocusedRect);
    }

    public void setQueryHint(String queryHint) {
        this.queryHint = queryHint;
        // Null or empty hints are stored but not applied, so the field keeps its current hint.
        if (editBox != null && !TextUtils.isEmpty(this.queryHint)) {
            editBox.setHint(this.queryHint);
        }
    }

    public void setQueryWord(String queryWord) {
        this.queryWord = queryWord;
        // Null or empty words leave the text unchanged, so this cannot clear the field; non-empty
        // text shows the reset icon through the watcher.
        if (editBox != null && !TextUtils.isEmpty(this.queryWord)) {
            editBox.setText(this.queryWord);
        }
    }

    private void submitQuery() {
        String query = editBox.getText().toString();
        // Empty input reports the hint through onSearchHint rather than the typed text. Nothing
        // happens when no listener is set.
        if (TextUtils.isEmpty(query)) {
            if (listener != null) {
                listener.onSearchHint(queryHint);
            }
        } else {
            if (listener != null) {
                listener.onSearch(query);
            }
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * onSearchHint receives the stored hint, which is null if setQueryHint was never called.
     */
    public interface OnActionListener {

        void onFocusChanged(boolean focus);

        void onSearch(String query);

        void onSearchHint(String hint);

        void onCancel();
    }
}
