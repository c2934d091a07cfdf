/*
 * Handles the buttons of the membership exchange dialog. The right button reads a code and the
 * host dialog from the clicked view's tags and posts the code to the exchange API. When the status
 * is "1", it looks up the resulting trade, retrying a few times, and then reloads the page and
 * refreshes member info. The left and cancel buttons dispose the exchange request if it is still
 * in flight. The loading dialog is shown on subscribe and hidden on completion or error, and only
 * an XkBaseActivity context shows it. Only the exchange request's Disposable is kept, so the trade
 * lookup cannot be cancelled from the dialog.
 */
package com.zenretec.capsule.h5interface.bridge.v2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.api.XKApiStatus;
import com.zenretec.capsule.base.XkBaseActivity;
import com.zenretec.capsule.common.MembershipManager;
import com.zenretec.capsule.view.CommonAlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

final class ExchangeDialogListener implements CommonAlertDialog.ButtonListener {
    /**
     * Used only to show or hide the loading dialog; toasts in the response handler use the clicked
     * view's context passed to requestExchange instead.
     */
    final Context context;
    final H5ActionHandler.WebViewCallback callback;

    /**
     * Disposable of the pending exchange request, set in onSubscribe and cleared by
     * disposeRequest.
     */
    private Disposable disposable;

    ExchangeDialogListener(Context context, H5ActionHandler.WebViewCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Does nothing unless the context is an XkBaseActivity, so a plain Context shows no progress
     * UI.
     */
    final void showLoading() {
        if (context instanceof XkBaseActivity) {
            ((XkBaseActivity) context).showLoadingDialog();
        }
    }

    final void hideLoading() {
        if (context instanceof XkBaseActivity) {
            ((XkBaseActivity) context).dismissLoadingDialog();
        }
    }

    /**
     * Hides the loading dialog only when a request is still live and gets cut off; the field is
     * cleared in every case, so a second call does nothing.
     */
    private void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            hideLoading();
        }

        disposable = null;
    }

    /**
     * Returns null when the callback holds no reference or the reference no longer yields a
     * WebView.
     */
    private WebView getWebView() {
        if (callback.viewRef != null && callback.viewRef.get() != null) {
            return callback.viewRef.get();
        }

        return null;
    }

    @Override
    public void onLeftClick(View v) {
        // Leaving through the left button abandons an exchange still in flight.
        disposeRequest();
    }

    @Override
    public void onRightClick(View v) {
        // 校验兑换码非空, 发起请求

        // tag 67108864: 输入的兑换码
        final String tag = (String) v.getTag(67108864);
        // A missing or empty code tag leaves the dialog open and sends nothing; a code made only
        // of spaces passes this check and is sent as an empty string after trim.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        final String exchangeCode = tag.trim();
        // tag 33554432: 所在的对话框
        final Dialog dialog = (Dialog) v.getTag(33554432);

        // The clicked view's own context is passed on, and the toasts in the response handler use
        // it rather than the stored field.
        requestExchange(v.getContext(), dialog, exchangeCode);
    }

    @Override
    public void onCancelClick(View v) {
        disposeRequest();
    }

    /***************************************/
    private void requestExchange(final Context context, final Dialog dialog, final String exchangeCode) {
        // The first subscribeOn, nearest the source, runs the API call on the io scheduler. The
        // second one makes doOnSubscribe, and so showLoading, run on the main thread. Results are
        // delivered on the main thread.
        final Observable observable = ApiClient.getInstance().exchangeCode(exchangeCode)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Observer<Object>() {
            // Only a data map holding a "status" key is acted on; any other shape leaves the
            // dialog open with no message.
            public void handleResponse(final XKApiResponse response) {

                final Object data = response.data;
                if (data instanceof LinkedTreeMap) {
                    LinkedTreeMap dataMap = (LinkedTreeMap) data;
                    final String resultKey = "status";
                    if (dataMap.containsKey(resultKey)) {
                        Object codeObj = dataMap.get(resultKey);
                        String code = "";
                        if (codeObj instanceof String) {
                            code = String.valueOf(codeObj);
                        } else {
                            try {
                                // Gson puts JSON numbers into a LinkedTreeMap as Double, so a
                                // status of 1 arrives as 1.0 and the "##" pattern formats it as
                                // "1". If formatting throws, code stays empty and the last branch
                                // runs.
                                DecimalFormat df = new DecimalFormat("##");
                                code = df.format(codeObj);
                            } catch (Exception e) {
                                // ignore
                            }
                        }

                        // Status "1" closes the dialog and shows a toast. It then looks up the
                        // trade so the page can be reloaded with the new membership.
                        if ("1".equals(code)) {
                            dialog.dismiss();
                            Toast.makeText(context, "\u5151\u6362\u6210\u529f", Toast.LENGTH_SHORT).show();

                            // 业务侧继续发起订单确认逻辑
                            final String orderKey = "trade_id";
                            if (dataMap.containsKey(orderKey)) {
                                Object orderObj = dataMap.get(orderKey);
                                String orderId = "";
                                if (orderObj instanceof String) {
                                    orderId = String.valueOf(orderObj);
                                } else {
                                    try {
                                        // A numeric trade_id arrives as Double, and longValue
                                        // drops the fraction, so 123456.0 becomes "123456". Any
                                        // other type fails the cast and leaves orderId empty,
                                        // which queryOrder ignores.
                                        orderId = String.valueOf(((Double) orderObj).longValue());
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }

                                queryOrder(orderId);
                            }

                        } else if ("2".equals(code)) {
                            // Status "2" also closes the dialog, with a different toast. Every
                            // other status keeps the dialog open so the user can enter the code
                            // again.
                            dialog.dismiss();
                            Toast.makeText(context, "\u91cd\u590d\u5151\u6362\uff0c\u60a8\u5df2\u6fc0\u6d3b\u8fc7\u8be5\u5546\u54c1", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "\u5151\u6362\u7801\u65e0\u6548\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so the left and cancel buttons can cancel this request through
                // disposeRequest.
                disposable = d;
            }

            @Override
            public void onNext(Object response) {
                handleResponse((XKApiResponse) response);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows nothing to the user; only the loading dialog is hidden.
                hideLoading();
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    private void queryOrder(final String orderId) {
        // An empty id, which the caller passes when trade_id could not be read, ends here without
        // a request.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        final Observable orderRequest = ApiClient.getInstance().queryTrade(orderId)
                .flatMap(new Function<XKApiResponse, ObservableSource<XKApiResponse>>() {
                    @Override
                    public ObservableSource<XKApiResponse> apply(XKApiResponse response) throws Exception {
                        final XKApiStatus status = response.getStatus();
                        final Object data = response.data;
                        // A response without status code 0 or without data is turned into an error
                        // so that retryWhen repeats the query.
                        if (status == null || status.code != 0 || data == null) {
                            throw new IllegalStateException("\u672a\u67e5\u8be2\u5230\u8ba2\u5355");
                        }

                        return Observable.just(response);
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    // The counter lives in this function object, created once per queryOrder call.
                    // The first to third failures each wait 3000 ms and resubscribe. The fourth
                    // failure makes retryCount 4 > 3 and passes the error on, so there are four
                    // attempts in all before onError.
                    private final int maxRetries = 3;
                    private final int retryDelayMs = 3 * 1000;
                    private int retryCount;

                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
                        return observable.flatMap(new Function<Throwable, Observable<?>>() {
                            @Override
                            public Observable<Long> apply(Throwable throwable) throws Exception {
                                retryCount++;
                                if (retryCount <= maxRetries) {
                                    Log.d("RetryWhen", "get error, it will try after "
                                            + retryDelayMs + " millisecond, retry count "
                                            + retryCount);
                                    // 稍微延时后进行重试
                                    return Observable.timer(retryDelayMs, TimeUnit.MILLISECONDS);
                                } else {
                                    // 返回 Error 事件，不再重试
                                    return Observable.error(throwable);
                                }
                            }
                        });
                    }
                });

        // Same threading as the exchange request: work runs on io, while showLoading and the
        // results run on the main thread. No Disposable is stored, so disposeRequest cannot stop
        // this lookup.
        orderRequest
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    public void handleOrderResult(final XKApiResponse response) {
                        final XKApiStatus status = response.getStatus();
                        final Object data = response.data;
                        // Reloading the current URL makes the page show the new membership.
                        // onComplete hides the loading dialog as well, so it is dismissed even
                        // when the WebView is gone.
                        if (status != null && status.code == 0 && data != null) {
                            // 刷新webView
                            final WebView webView = getWebView();
                            if (webView != null) {
                                webView.loadUrl(webView.getUrl());
                                MembershipManager.getInstance().fetchMemberInfo(null);
                                hideLoading();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object json) {
                        XKApiResponse response = (XKApiResponse) json;
                        handleOrderResult(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the last retry fails, the error lands here, and the user sees no
                        // message.
                        hideLoading();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }
}
