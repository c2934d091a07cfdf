package com.zenretec.capsule.base.bridge;

import com.zenretec.capsule.h5interface.bridge.v2.H5Request;

public interface ActionListener {

    void onShare(H5Request request);

    void setTitle2(String title);

    void onLoadUrl(H5Request request);

    void onOpenPlayer(H5Request request);

    void onShowDialog(H5Request request);

    void setOverlayVisible(boolean visible);

    void onOpenWindow(H5Request request);

    void setFullscreen(boolean fullscreen);

    void onCloseWindow(H5Request request);

    void onGoBack();

    void clickRightButton();

    void onFinish();

    void onPageStart();

    void onPageFailed();

    String getSelectedText();

    void onRefresh2();
}
