/*
 * Describes the toolbar operations that both DefaultToolbar and GradientToolbar provide, so a page
 * can drive either one the same way.
 */
package com.zenretec.capsule.view.toolbar;

import android.support.annotation.DrawableRes;
import android.view.View;

public interface ToolbarControl {

    /**
     * Takes the page's total vertical scroll distance, not a per-event change.
     */
    void onScroll(int totalDy);

    void setOnLeftButtonClickListener(View.OnClickListener listener);

    void setOnRightButtonClickListener(View.OnClickListener listener);

    void clickRightButton();

    /**
     * GradientToolbar switches between the two icons by scroll alpha; DefaultToolbar shows only
     * the alternate one.
     */
    void setRightButtonIcon(@DrawableRes int defaultIcon, @DrawableRes int alternateIcon);

    void hideRightButton();

    void showRightButton();

    void setTitle(String title);

}
