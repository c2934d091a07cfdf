/*
 * Wraps each screen in a shared layout with a toolbar area above a content area. onCreate inflates
 * this wrapper and sets up the toolbar through overridable hooks for the title, the icon, back
 * handling and the two right buttons. setContentView later puts the subclass layout into the
 * content area and hands the whole wrapper to the activity, so subclasses must call super.onCreate
 * before setContentView.
 */
package com.zenronex.ikk.activity.abase;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

/***
 * 描述：对ToolBarFragment的activity形式封装
 */
public abstract class ToolBarActivity extends BaseActivity {
    protected TextView leftButton;
    private LayoutInflater layoutInflater;
    private ViewGroup rootView;
    private FrameLayout contentContainer;
    protected FrameLayout toolbarContainer;

    protected FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();

        // The wrapper is inflated without a parent and is not shown yet; it becomes the activity's
        // content only in setContentView.
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.v2_view_toolbar_base_fragment, null);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.toolbar_fragment_content_container);
        toolbarContainer = (FrameLayout) rootView.findViewById(R.id.toolbar_fragment_toolbar_container);

        if (hasToolBar()) {
            // A nonzero custom layout replaces the default toolbar children.
            if (getCustomToolbarLayout() != 0) {
                toolbarContainer.removeAllViews();
                toolbarContainer.addView(layoutInflater.inflate(getCustomToolbarLayout(), null));
            }

            // The left button is looked up after any replacement, so a custom toolbar layout must
            // contain this id, because the result is used without a null check.
            leftButton = (TextView) rootView.findViewById(R.id.toolbar_custom_left_btn);

            leftButton.requestFocus();

            initLeftButton();
        } else {
            toolbarContainer.setVisibility(View.GONE);
        }
        // This runs even when the toolbar is hidden, so the right buttons still get their text and
        // listeners.
        initToolBarButtons(rootView);
        contentFrame = contentContainer;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Each call drops the previous content, so calling this twice leaves only the last layout.
        contentContainer.removeAllViews();
        View view = layoutInflater.inflate(layoutResID, null);
        if (view != null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            contentContainer.addView(view);
        }
        // The wrapper, not the inflated layout, becomes the activity's view.
        super.setContentView(rootView);
    }

    private void initToolBarButtons(ViewGroup rootView) {
        TextView rightButton = (TextView) rootView
                .findViewById(R.id.toolbar_custom_right_btn);
        // Layouts without this button are skipped, and a text resource of 0 hides the button while
        // its click listener is still attached.
        if (rightButton != null) {
            if (getRightButtonTextRes() == 0) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setText(getRightButtonTextRes());
            }
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightButtonClick();
                }
            });
        }

        TextView rightRightButton = (TextView) rootView
                .findViewById(R.id.toolbar_custom_right_right_btn);
        if (rightRightButton != null) {
            if (getRightRightButtonTextRes() == 0) {
                rightRightButton.setVisibility(View.GONE);
            } else {
                rightRightButton.setText(getRightRightButtonTextRes());
            }
            rightRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightRightButtonClick();
                }
            });
        }
    }

    protected void initLeftButton() {
        if (hasBackButton()) {
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            if (getLeftIconRes() != 0) {
                // setCompoundDrawables uses the bounds already set on each drawable, so they are
                // set here to the drawable's minimum size.
                Drawable drawable = getResources().getDrawable(getLeftIconRes());
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                leftButton.setCompoundDrawables(drawable, null, null,
                        null);
            }
        } else {
            // Without a back button, any icon from the layout is cleared and no click handler is
            // added.
            leftButton.setCompoundDrawables(null, null, null, null);
        }

        int titleRes = getTitleRes();
        // A title resource of 0 keeps whatever text the layout already has.
        if (titleRes != 0) {
            leftButton.setText(titleRes);
        }
    }

    protected void setLeftTitle(int titleRes) {
        // Does nothing before onCreate, when the toolbar is disabled (leftButton is then never
        // assigned), or when given 0.
        if (leftButton != null) {
            if (titleRes != 0) {
                leftButton.setText(titleRes);
            }
        }
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected boolean hasToolBar() {
        return true;
    }

    protected int getLeftIconRes() {
        return 0;
    }

    protected int getTitleRes() {
        // Defaults to the app name, which is shown as the left button's text.
        return R.string.app_name;
    }

    /**
     * This can be overridden to return a different layout for the toolbar.
     */
    protected int getCustomToolbarLayout() {
        return 0;
    }

    protected int getRightButtonTextRes() {
        return 0;
    }

    protected int getRightRightButtonTextRes() {
        return 0;
    }

    protected void onRightButtonClick() {

    }

    protected void onRightRightButtonClick() {

    }
}
