/*
 * Defines the contract for action handlers, plus the helpers they use to answer the page. A
 * handler's result goes through JsLoader, which prefixes the action id, builds the call with
 * H5JsCall and runs it on the WebView. WebViewCallback wraps the same path for replies that arrive
 * later, and RequestListParser turns a JSON array into request objects of a chosen class.
 */
package com.zenretec.capsule.h5interface.bridge.v2;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.zenronex.ikk.utils.Logger;
import com.zenretec.capsule.h5interface.bridge.H5WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface H5ActionHandler<T extends IH5Request> {
    /**
     * Handles a request coming from the H5 page; returns false when the action is not handled.
     */
    boolean handle(WebView webView, T response);

    class JsLoader {
        /**
         * For example, callback "cb" with action id "7" and result "ok" becomes the call
         * cb("7","ok").
         */
        public static void loadJsWithId(WebView webView, String callback, String actionId, String... target) {
            List<String> tmp = new ArrayList<>(Arrays.asList(target));
            tmp.add(0, actionId);
            loadJs(webView, callback, tmp.toArray(new String[0]));
        }

        /**
         * The script is built on the calling thread but run through post, so loadUrl happens on
         * the view's thread. The view may be destroyed by then, so that is checked again inside
         * the runnable. A null view is ignored.
         */
        public static void loadJs(final WebView webView, String callback, String... target) {
            if (webView == null) return;

            final String js = new H5JsCall(callback, target).toJavascript();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView instanceof H5WebView && ((H5WebView) webView).isDestroyed()) {
                        return;
                    }
                    webView.loadUrl(js);
                    Logger.debug("IH5ActionDispatcher","loadJs:"+js);
                }
            });
        }
    }

    class H5JsCall {
        public String callback;
        public String[] args;

        public H5JsCall(String callback, String... args) {
            this.callback = callback;
            this.args = args;
        }

        public String toJavascript() {
            StringBuilder output = new StringBuilder();
            output.append("javascript:");
            output.append(callback);
            output.append("(");
            if (args != null) {
                for (int i = 0; i < args.length; ++i) {
                    // A JS string literal; '%' too is escaped, as a javascript: URL is percent-decoded before it runs.
                    output.append(JSONObject.quote(String.valueOf(args[i])).replace("%", "\\u0025"));
                    if (i != args.length -1) {
                        output.append(",");
                    }
                }
            }
            output.append(")");
            return output.toString();
        }
    }

    class RequestListParser {
        /**
         * Returns null for null or empty input. It returns an empty list, dropping any items
         * already added, if the text is not a JSON array or any element fails to read as an object
         * or to parse. An element whose class cannot be instantiated is skipped and the rest are
         * kept, and clazz needs a no-argument constructor reachable from here.
         */
        public static <T extends IH5Request> ArrayList<T> parseList(String input, Class<T> clazz) {
            if (TextUtils.isEmpty(input)) {
                Log.w("IH5ActionDispatcher", "parse param is empty");
                return null;
            }

            ArrayList<T> output = new ArrayList<>();

            try {
                JSONArray jArray = new JSONArray(input);
                for (int i = 0; i < jArray.length(); ++i) {
                    JSONObject jRequest = jArray.getJSONObject(i);
                    try {
                        T request = clazz.newInstance();
                        request.parse(jRequest);
                        output.add(request);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        Log.e("IH5ActionDispatcher", "clazz not has constructor with empty params");
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                output.clear();
                e.printStackTrace();
                Log.w("IH5ActionDispatcher", "parse request error");
            }

            return output;
        }
    }

    class WebViewCallback {
        /**
         * Held weakly so a pending asynchronous task does not keep the view alive. Once the view
         * has been collected, send drops the reply.
         */
        WeakReference<WebView> viewRef;

        public WebViewCallback(WebView webView) {
            viewRef = new WeakReference<>(webView);
        }

        public void send(IH5Request request, String... data) {
            if (viewRef.get() != null) {
                JsLoader.loadJsWithId(viewRef.get(), request.getCallback(), request.getActionId(), data);
            }
        }
    }
}
