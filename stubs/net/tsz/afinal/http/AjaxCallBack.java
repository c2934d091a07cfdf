// Stand-in for afinal's request callback (net.tsz.afinal.http.AjaxCallBack): what FinalHttp
// reports on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onStart() {
    }

    public void onLoading(long total, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
