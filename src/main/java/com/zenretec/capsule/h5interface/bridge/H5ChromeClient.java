package com.zenretec.capsule.h5interface.bridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenretec.capsule.h5interface.bridge.v2.H5ActionDispatcher;
import com.zenretec.capsule.h5interface.bridge.v2.H5ActionHandler;
import com.zenretec.capsule.h5interface.bridge.v2.H5Request;

import java.util.List;

/**
 * JS桥的入口：页面以prompt传来请求数组（[{"callback","actionId","args":{"action",...}}]），
 * 每个请求先交给页面宿主的RequestHandler，宿主不处理的再交给H5ActionDispatcher。
 * 不是请求数组的prompt按系统默认处理。
 */
public class H5ChromeClient extends WebChromeClient {

    protected final H5WebViewClient webViewClient;
    private RequestHandler requestHandler;

    public H5ChromeClient(H5WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public void setRequestHandler(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        List<H5Request> requests = H5ActionHandler.RequestListParser.parseList(message, H5Request.class);
        if (requests == null || requests.isEmpty()) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        for (H5Request request : requests) {
            if (requestHandler == null || !requestHandler.handleRequest(view, request)) {
                H5ActionDispatcher.getInstance().handle(view, request);
            }
        }
        result.confirm("");
        return true;
    }

    public interface RequestHandler {
        boolean handleRequest(WebView view, H5Request request);
    }
}
