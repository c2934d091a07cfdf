/*
 * Routes requests from a web page to an ActionListener and forwards page load events to the same
 * listener. The constructor builds the request handler through createActionHandler and also builds
 * a LifecycleForwarder. Callers install these through getActionHandler and getLifecycleCallbacks,
 * and both inner classes call the one shared listener field.
 */
package com.zenretec.capsule.base.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.zenretec.capsule.h5interface.bridge.H5ChromeClient;
import com.zenretec.capsule.h5interface.bridge.PageListener;
import com.zenretec.capsule.h5interface.bridge.v2.H5ActionHandler;
import com.zenretec.capsule.h5interface.bridge.v2.H5Request;

public class WebBridgeHandler {

    protected final ActionListener listener;
    private final DefaultActionHandler actionHandler;
    private final LifecycleForwarder lifecycleCallbacks;

    public WebBridgeHandler(ActionListener listener) {
        this.listener = listener;
        // createActionHandler runs inside this constructor, so a subclass override executes before
        // the subclass's own constructor body has assigned its fields.
        this.actionHandler = createActionHandler();
        this.lifecycleCallbacks = new LifecycleForwarder();
    }

    protected DefaultActionHandler createActionHandler() {
        return new DefaultActionHandler();
    }

    public H5ChromeClient.RequestHandler getActionHandler() {
        return actionHandler;
    }

    public PageListener getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    /**
     * As an inner class it reads the enclosing handler's listener on each request instead of
     * holding its own copy.
     */
    class DefaultActionHandler implements H5ChromeClient.RequestHandler {

        // Dispatches a bridge request by its action code; unknown codes return false
        @Override
        public boolean handleRequest(WebView view, H5Request request) {
            // With a null listener every request counts as unhandled, which lets a subclass try
            // its own codes next.
            if (listener == null) {
                return false;
            }
            // Only code 5027 fills this text. For every other handled code it stays empty and no
            // callback fires.
            String text = "";
            int action = request.getAction();
            if (action != 4) {
                if (action == 5036) {
                    listener.sharePage(request);
                } else if (action == 108) {
                    listener.showShareButton(request);
                } else if (action == 5025) {
                    listener.showMoreButton(request);
                } else if (action == 5019) {
                    listener.clickRightButton();
                } else if (action == 5022) {
                    listener.showVipExchangeButton(request);
                } else if (action == 16) {
                    listener.onGoBack();
                } else if (action == 20) {
                    listener.onFinish();
                } else if (action == 105) {
                    listener.openBatchOffline(request);
                } else if (action == 104) {
                    listener.onRefresh2();
                } else if (action == 5026) {
                    // For example, isAdjustPosition 1 gives true, and any other value gives false.
                    listener.adjustFloatingPosition(request.isAdjustPosition == 1);
                } else if (action == 5014) {
                    // The flag is inverted: shown 1 passes hidden=false, and any other value, such
                    // as 0, passes hidden=true.
                    listener.setFloatingHidden(request.shown != 1);
                } else if (action == 106) {
                    listener.setExitConfirm(request);
                } else if (action == 5027) {
                    text = listener.getTopBarHeight();
                } else {
                    return false;
                }
            } else {
                listener.setTitle2(request.titleName);
            }
            // A null or empty answer from getTopBarHeight sends nothing back to the page, but the
            // request still reports handled.
            if (!TextUtils.isEmpty(text)) {
                sendResponse(view, request, text);
            }
            return true;
        }

        // Invokes the request's callback with the response text
        protected void sendResponse(WebView view, H5Request request, String response) {
            H5ActionHandler.JsLoader.loadJsWithId(view, request.getCallback(), request.getActionId(),
                    response);
        }
    }

    class LifecycleForwarder implements PageListener {

        @Override
        public void onLoadStart() {
            listener.onPageStart();
        }

        @Override
        public void onLoadFinished() {
            listener.onFinish();
        }

        @Override
        public void onLoadFailed() {
            listener.onPageFailed();
        }
    }
}
