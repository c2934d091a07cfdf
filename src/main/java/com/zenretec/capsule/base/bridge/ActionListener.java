/*
 * Callbacks the web bridge calls for page actions and load events. Each method answers one bridge
 * action code or one page lifecycle event, and getTopBarHeight supplies text that is sent back to
 * the page.
 */
package com.zenretec.capsule.base.bridge;

import com.zenretec.capsule.h5interface.bridge.v2.H5Request;

public interface ActionListener {

    void openBatchOffline(H5Request request);

    void setTitle2(String title);

    void setExitConfirm(H5Request request);

    void showVipExchangeButton(H5Request request);

    void showMoreButton(H5Request request);

    void setFloatingHidden(boolean hidden);

    void showShareButton(H5Request request);

    void adjustFloatingPosition(boolean adjust);

    void sharePage(H5Request request);

    void onGoBack();

    void clickRightButton();

    void onFinish();

    void onPageStart();

    void onPageFailed();

    String getTopBarHeight();

    void onRefresh2();
}
