/*
 * Wires a web view to the bridge. attach stores the view and a NoOpActionListener and builds an
 * ExtendedBridgeHandler. install then creates the view client and chrome client from that handler
 * and sets both on the view. attach must run before install, because install reads the fields that
 * attach sets. ExtendedBridgeHandler adds one action code on top of the base dispatch, and
 * NoOpActionListener gives empty defaults for callers to override.
 */
package com.zenretec.capsule.base.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.zenretec.capsule.h5interface.bridge.H5ChromeClient;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.h5interface.bridge.H5WebViewClient;
import com.zenretec.capsule.h5interface.bridge.v2.H5Request;

public class WebBridgeSetup {

    private H5WebView webView;
    private ActionListener listener;
    private WebBridgeHandler handler;

    /**
     * Returns this so that attach and install can be chained in that order.
     */
    public WebBridgeSetup attach(H5WebView webView, NoOpActionListener listener) {
        this.webView = webView;
        this.listener = listener;
        this.handler = new ExtendedBridgeHandler(listener);
        return this;
    }

    public WebBridgeSetup install() {
        // The view client gets the lifecycle forwarder for load events. The chrome client wraps it
        // and receives the request handler, so both paths reach the same listener.
        H5WebViewClient client = new H5WebViewClient(handler.getLifecycleCallbacks());
        H5ChromeClient chromeClient = new H5ChromeClient(client);
        chromeClient.setRequestHandler(handler.getActionHandler());
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(client);
        return this;
    }

    public static class ExtendedBridgeHandler extends WebBridgeHandler {

        /**
         * Kept with the narrower type because onWordSelected exists only on NoOpActionListener,
         * not on ActionListener.
         */
        private NoOpActionListener listener3;

        public ExtendedBridgeHandler(NoOpActionListener listener) {
            super(listener);
            this.listener3 = listener;
        }

        @Override
        protected DefaultActionHandler createActionHandler() {
            return new WordActionHandler();
        }

        class WordActionHandler extends DefaultActionHandler {

            @Override
            public boolean handleRequest(WebView view, H5Request request) {
                // The base dispatch runs first, and only a request it reports as unhandled (an
                // unknown code or a null listener) reaches handleWordAction.
                return super.handleRequest(view, request) || handleWordAction(view, request);
            }

            private boolean handleWordAction(WebView view, H5Request request) {
                if (view == null) {
                    return false;
                }
                // Code 5030 is absent from the base dispatch, so it reaches this check only after
                // the base has returned false.
                if (request.getAction() != 5030) {
                    return false;
                }
                listener3.onWordSelected(request.word);
                String response = "";
                if (!TextUtils.isEmpty(response)) {
                    sendResponse(view, request, response);
                }
                return true;
            }
        }
    }

    public static class NoOpActionListener implements ActionListener {

        @Override
        public void onRefresh2() {
        }

        @Override
        public void onGoBack() {
        }

        @Override
        public void setTitle2(String title) {
        }

        @Override
        public void clickRightButton() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void openBatchOffline(H5Request request) {
        }

        @Override
        public void adjustFloatingPosition(boolean adjust) {
        }

        @Override
        public void setExitConfirm(H5Request request) {
        }

        @Override
        public String getTopBarHeight() {
            // A null here means handleRequest sends no reply for code 5027.
            return null;
        }

        @Override
        public void onPageStart() {
        }

        @Override
        public void onPageFailed() {
        }

        public void onWordSelected(String word) {
        }

        @Override
        public void showVipExchangeButton(H5Request request) {
        }

        @Override
        public void showMoreButton(H5Request request) {
        }

        @Override
        public void showShareButton(H5Request request) {
        }

        @Override
        public void sharePage(H5Request request) {
        }

        @Override
        public void setFloatingHidden(boolean hidden) {
        }
    }
}
