/*
 * Hosts a web page inside a fragment and connects it to the app's login, sharing, coupon and
 * download features. onCreateView reads the target URL, sends a cross-domain login token command
 * and schedules a plain load of that URL. If the token answer reaches ansnet first, the page is
 * instead loaded through a login-location URL that wraps the target. The WebView clients collect a
 * page summary and a first image for sharing, and JsBridge lets pages on the listed https hosts
 * start login, claim coupons and hand over share data. Fields such as mDestUrl, mSummary,
 * mSharedInfo and isRquestAuthtoken are read and written from the UI thread, the JavaScript bridge
 * thread and network callbacks.
 */
package com.zenronex.ikk.activity.other;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.school.SchoolDetailActivity;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.bean.ShareInfo;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.stat.SkeletonHelper;
import com.zenronex.ikk.utils.ImageLoaderHelper;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.ShareTextUtils;
import com.zenronex.ikk.view.widget.WebViewCK;
import com.zenretec.capsule.base.XkLoginHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.Header;

public class H5PartyFragment extends BaseFragment implements NetCallback {
    private static final String TAG = "H5PartyFragment";

    private TextView mtitle;
    private WebViewCK mWebView;
    String mDestUrl;
    /**
     * Set true by ansnet once it has started loading the token login URL, so the delayed plain
     * load scheduled in onCreateView does nothing.
     */
    boolean isAnsnet = false;
    /**
     * Holds the first .png or .jpg resource URL seen by onLoadResource; once set it is not
     * replaced, and nativeShare uses it as the share picture.
     */
    private String mFirstPhotoUrl = null;
    /**
     * Holds the first non-empty description reported by the page through JsBridge.summary;
     * nativeShare uses it as the share summary and falls back to the link URL when it is empty.
     */
    private String mSummary = null;
    /**
     * Set either by the page through JsBridge.share or by the first native share. Once set, later
     * share taps reuse its non-empty fields and only fill in the empty ones.
     */
    private ShareInfo mSharedInfo;
    /** js接口只应答本应用自己的页面：课程站和跨域登录页 */
    private static final String[] OWN_HOSTS = {"courses.example", "account.example"};
    /** 正在打开的页面地址，onPageStarted时记下，js接口的线程读取 */
    private volatile String mPageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_h5_party, null);
        init(view);
        Bundle arguments = getArguments();
        // The mDestUrl check means this setup runs once per fragment instance: if the view is
        // created again after mDestUrl is set, no token is requested and no load is scheduled
        // here.
        if (arguments != null && mDestUrl == null) {
            String title = arguments.getString("title");
            if (TextUtils.isEmpty(title)) {
                title = "H5Party";
            }
            mDestUrl = arguments.getString("destUrl");
            mtitle.setText(title);
            isRquestAuthtoken = true;
            // 33619972：请求跨域登录令牌
            int code = NetCommand.getInstance().sendCommand(33619972);
            Logger.debug(TAG, "获取跨域登录令牌的code=" + code);
            long delayMillis = 0L;
            //有网络并且已经登录
            if (code >= 0 && IkkApp.initCache().isLoggedIn()) {
                delayMillis = 3000L;
            } else {
                // Clearing the flag makes ansnet ignore any late token reply, and with a zero
                // delay the plain URL loads immediately.
                isRquestAuthtoken = false;//没有网络或者没有登录
            }
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAnsnet) {
                        mWebView.loadUrl(mDestUrl);
                    }
                }
            }, delayMillis);
        }

        // The wait dialog stays up until onProgressChanged reports 100 percent progress.
        showWaitDialog();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_custom_right_right_btn:
                nativeShare();
                break;
            case R.id.toolbar_custom_break:
                getActivity().finish();
                break;
        }
        super.onClick(view);
    }

    /**
     * Builds the share data in one of two ways. If the page already supplied share info, only its
     * empty title, link, summary and picture are filled from the WebView. Otherwise a new
     * ShareInfo is built from the current URL, the page title, mSummary and mFirstPhotoUrl. The
     * title falls back to a fixed app name and the summary falls back to the link.
     */
    private void nativeShare() {
        SkeletonHelper.noopC(getActivity(), "H5页面分享按钮点击次数");
        //先看新的接口返回值
        if (mSharedInfo != null) {
            String linkUrl = mWebView.getUrl().replace("clienttype=android", "");
            if (TextUtils.isEmpty(mSharedInfo.getTitle())) {
                //获取网页的title
                String title = mWebView.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = "示例学堂";
                }
                mSharedInfo.setTitle(title);
            }
            if (TextUtils.isEmpty(mSharedInfo.getLinkUrl())) {
                mSharedInfo.setLinkUrl(linkUrl);
            }
            if (TextUtils.isEmpty(mSharedInfo.getSummary())) {
                if (TextUtils.isEmpty(mSummary)) {
                    mSharedInfo.setSummary(linkUrl);
                } else {
                    mSharedInfo.setSummary(mSummary);
                }
            }
            if (TextUtils.isEmpty(mSharedInfo.getPicUrl())) {
                mSharedInfo.setPicUrl(mFirstPhotoUrl);
            }
            Logger.debug(TAG, mSharedInfo.toString());
        } else {
            Logger.debug(TAG, "抓取网页内容");

            String linkUrl = mWebView.getUrl();
            // With no loaded URL there is nothing to share, so the method returns before creating
            // mSharedInfo.
            if (linkUrl == null) {
                return;
            }
            linkUrl = linkUrl.replace("clienttype=android", "");
            mSharedInfo = new ShareInfo();
            mSharedInfo.setLinkUrl(linkUrl);
            mSharedInfo.setPicUrl(mFirstPhotoUrl);
            //获取网页的title
            String title = mWebView.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = "示例学堂";
            }
            mSharedInfo.setTitle(title);
            if (TextUtils.isEmpty(mSummary)) {
                mSharedInfo.setSummary(linkUrl);
            } else {
                mSharedInfo.setSummary(mSummary);
            }
        }
        ImageLoaderHelper.getInstance().loadCourseIconPlain(mSharedInfo.getPicUrl(), new ImageView(getActivity()));
        String shareContent = ShareTextUtils.buildShareContent("", 4, mSharedInfo.getLinkUrl(), mSharedInfo.getSummary());
        Skeleton.getComponent().getShareApi().shareLink(getActivity(), mSharedInfo
                .getTitle(), mSharedInfo.getSummary(), mSharedInfo.getPicUrl(), mSharedInfo.getLinkUrl(), shareContent, new WeiboShareListener());
    }

    /**
     * Called from onCreateView before any URL is loaded, so the clients, the bridge named h5Party
     * and the download listener are in place for the first page.
     */
    @SuppressLint("NewApi")
    protected void init(View view) {
        view.findViewById(R.id.toolbar_custom_break).setOnClickListener(this);
        mtitle = (TextView) view.findViewById(R.id.toolbar_custom_title);
        view.findViewById(R.id.toolbar_custom_right_right_btn).setOnClickListener(this);

        CookieSyncManager.createInstance(getActivity()).startSync();
        // Every cookie is cleared each time the view is set up, so page sessions depend on the
        // token login flow rather than on earlier cookies.
        CookieManager.getInstance().removeAllCookie();

        mWebView = (WebViewCK) view.findViewById(R.id.wv_party_container);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);

        mWebView.getSettings().setJavaScriptEnabled(true); // 激活web ui中的js
        mWebView.getSettings().setSupportZoom(true); // 允许缩放
        mWebView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放
        // setDisplayZoomControls is only called above the HONEYCOMB level; pinch zoom stays on but
        // the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // Replaces the whole default user agent, so pages see only the app tag and the device id.
        mWebView.getSettings().setUserAgentString("ExampleAndroidPhone/" + AppConfig.deviceId);

        mWebView.setWebViewClientEx(new WebViewCK.WebViewClientEx() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the URL being opened; isOwnPage reads this value from the JavaScript
                // bridge thread to decide whether bridge calls are answered.
                mPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mtitle != null) {
                    mtitle.setText(view.getTitle());
                }
                // Two lookups are tried, a meta tag by name and an element by id. A lookup that
                // finds nothing throws inside the page script and makes no call, and summary keeps
                // only the first non-empty value, so the name lookup wins when both exist.
                mWebView.loadUrl("javascript:window.h5Party.summary(document.getElementsByName('description')[0].content);");
                mWebView.loadUrl("javascript:window.h5Party.summary(document.getElementById('description').content);");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (TextUtils.isEmpty(mFirstPhotoUrl) && !TextUtils.isEmpty(url)) {
                    // The match is case-sensitive and on the URL's end, so "a.JPG" or "a.jpg?v=1"
                    // is not picked up.
                    if (url.endsWith(".png") || url.endsWith(".jpg")) {
                        mFirstPhotoUrl = url;
                    }
                }
            }
        });

        mWebView.setWebChromeClientEx(new WebViewCK.WebChromeClientEx() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    hideWaitDialog();
                }

            }
        });
        //加入js接口类
        mWebView.addJavascriptInterface(new JsBridge(), "h5Party");
        // Downloads started by the page are passed to DownloadHandler, which stores them in the
        // public Downloads folder.
        mWebView.setDownloadListener(new DownloadHandler());

        // Registers for network answers delivered to ansnet; onDestroy removes this registration.
        CkppManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CkppManager.getInstance().removeListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the WebView history consumed the back press; otherwise the base
        // fragment decides.
        if (mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // Releases the WebView with the view; the fragment must not touch mWebView after this.
            mWebView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * These static fields hold the coupon request while login is in progress; they are shared by
     * every instance, so the most recent getCoupon call made while logged out is the one sent
     * after login.
     */
    private static long mSid;
    private static long mCouponId;
    private static long mCourseId;

    public void getCourseCoupon(int sid, int cid, int couponId) {
        // The response handler is created with this fragment as its caller, and both callbacks
        // cast that caller back to a Fragment before handling.
        ServiceApi.requestCoupon(sid, cid, couponId, new WeakResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode,
                    Header[] headers,
                    String content,
                    Object caller) {
                handleSuccess(statusCode, headers, content, (Fragment) caller);
            }

            @Override
            public void onFailure(int statusCode,
                    Header[] headers,
                    String content,
                    Throwable error,
                    Object caller) {
                handleFailure(statusCode, headers, content, error, (Fragment) caller);
            }

            public void handleFailure(int statusCode,
                    Header[] headers,
                    String content,
                    Throwable error,
                    Fragment caller) {
                Toast.makeText(H5PartyFragment.this.getActivity(), "领取优惠券失败", Toast.LENGTH_LONG).show();
            }

            public void handleSuccess(int statusCode, Header[] headers, String content, Fragment caller) {
                // A reply with code 1 shows the fixed success text; any other code shows the
                // server's "data" string. For example, {"code":0,"data":"已领取"} shows 已领取. Empty
                // content or a parse error falls through to the failure toast.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = JSON.parseObject(content);
                        int code = json.getIntValue("code");
                        String mes = json.getString("data");
                        if (code == 1) {
                            mes = "领取成功，赶紧购买课程享受优惠吧！";
                        }
                        Toast.makeText(H5PartyFragment.this.getActivity(), mes, Toast.LENGTH_LONG).show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(H5PartyFragment.this.getActivity(), "领取优惠券失败", Toast.LENGTH_LONG).show();
            }
        });
    }


    /** 当前页面是否本应用自己的https页面 */
    private boolean isOwnPage() {
        Uri page = mPageUrl == null ? null : Uri.parse(mPageUrl);
        return page != null && "https".equals(page.getScheme()) && Arrays.asList(OWN_HOSTS).contains(page.getHost());
    }

    /**
     * Js接口类
     */
    private class JsBridge {
        /**
         * js回传网页的描述
         *
         * @param summary webView的描述
         */
        @JavascriptInterface
        public void summary(final String summary) {
            // Bridge methods run on the WebView's JavaScript thread, not the UI thread, which is
            // why the login callbacks below hop to the UI thread before touching views.
            Logger.debug(TAG, "webView summary=" + summary);
            if (TextUtils.isEmpty(mSummary)) {
                mSummary = summary;
            }
        }

        @JavascriptInterface
        public void share(final String sharedInfo) {
            Logger.debug(TAG, "webView sharedInfo=" + sharedInfo);
            if (!TextUtils.isEmpty(sharedInfo)) {
                // Missing JSON keys leave the matching fields null, and nativeShare later fills
                // them. On a parse error the previous mSharedInfo is kept.
                try {
                    ShareInfo info = new ShareInfo();
                    JSONObject json = JSONObject.parseObject(sharedInfo);
                    info.setTitle(json.getString("shareTitle"));
                    info.setSummary(json.getString("shareContent"));
                    info.setLinkUrl(json.getString("shareUrl"));
                    info.setPicUrl(json.getString("sharePic"));
                    mSharedInfo = info;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void courseInfo(final long courseId, final long scheduleId) {
            CourseDetailActivity.start(getActivity(), courseId, scheduleId);
        }

        @JavascriptInterface
        public void getCoupon(final long sid, final long cid, final long couponId) {
            // Coupon requests are ignored unless the current page is on one of the allowed https
            // hosts.
            if (!isOwnPage()) {
                return;
            }
            if (!IkkApp.initCache().isLoggedIn()) {
                // The ids are stored before login because the callback needs them after the login
                // flow completes; onLoginFailure drops the request.
                mSid = sid;
                mCouponId = couponId;
                mCourseId = cid;
                XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        FragmentActivity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The long ids are narrowed to int by the casts here and in the
                                // logged-in branch, so only their low 32 bits reach ServiceApi.
                                getCourseCoupon((int) mSid, (int) mCourseId, (int) mCouponId);
                            }
                        });
                    }

                    @Override
                    public void onLoginFailure() {

                    }
                });
            } else {
                getCourseCoupon((int) sid, (int) cid, (int) couponId);
            }

        }

        @JavascriptInterface
        public void schoolInfo(final long schoolId) {
            SchoolDetailActivity.start(getActivity(), schoolId);
        }

        @JavascriptInterface
        public long getLoginUID() {
            // Pages outside the allowed hosts receive 0 instead of the session id.
            return isOwnPage() ? IkkApp.initCache().getSessionId() : 0;
        }

        @JavascriptInterface
        public void localLogin(String url) {
            Log.d(TAG, "localLogin");
            if (!isOwnPage() || IkkApp.initCache().isLoggedIn()) {
                return;
            }
            if (url != null) {
                // Replacing mDestUrl makes the token reply after login wrap this URL instead of
                // the one from the arguments.
                mDestUrl = url;
            }

            XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Waits 3000 ms after login before setting the flag and sending the
                            // token command; ansnet then reloads the page through the
                            // login-location URL built around mDestUrl.
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isRquestAuthtoken = true;
                                    int code = NetCommand.getInstance()
                                            .sendCommand(33619972);
                                    Logger.debug(TAG, "登录成功获取跨域登录令牌的code=" + code);
                                }
                            }, 3000);
                        }
                    });
                }

                @Override
                public void onLoginFailure() {

                }
            });
        }

        @JavascriptInterface
        public void localLogin() {
            // Same flow as localLogin(String), but keeps the current mDestUrl as the page to
            // return to.
            if (!isOwnPage() || IkkApp.initCache().isLoggedIn()) {
                return;
            }
            Log.d(TAG, "localLogin");
            XkLoginHelper.loginWithCallback(new XkLoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isRquestAuthtoken = true;
                                    int code = NetCommand.getInstance()
                                            .sendCommand(33619972);
                                    Logger.debug(TAG, "登录成功获取跨域登录令牌的code=" + code);
                                }
                            }, 3000);
                        }
                    });
                }

                @Override
                public void onLoginFailure() {

                }
            });
        }
    }

    /**
     * Gates ansnet. It is set true just before each token command is sent and cleared by the first
     * handled reply, or when the command can't be sent or the user is not logged in.
     */
    boolean isRquestAuthtoken = false;

    @Override
    public int ansnet(byte[] bytes, int result, Map<String, Object> content) {
        switch (result) {
            // 跨域登录令牌的应答
            case 33619972:
                // Token replies that arrive while no request is pending are ignored.
                if (!isRquestAuthtoken) {
                    return 0;
                }
                // Clearing the flag before using the payload means a duplicate reply for the same
                // request is ignored.
                isRquestAuthtoken = false;
                Object loginToken = content.get("resultData");
                // The payload must be a String array. Its elements 1 and 0 are passed in that
                // order to buildLoginLocationUrl, so at least two entries are assumed.
                if (loginToken != null && loginToken instanceof String[]) {
                    final String[] result1 = (String[]) loginToken;
                    isAnsnet = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayRecord playRecord = IkkApp.initCache().getSession2();
                            long ssId = playRecord.getId();
                            String userName = playRecord.getUserName();
                            String urlTitle = null;
                            try {
                                urlTitle = URLEncoder.encode(mDestUrl, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                urlTitle = "";
                            }
                            String url = ServiceApi
                                    .buildLoginLocationUrl(ssId, result1[1], result1[0], userName, urlTitle);
                            mWebView.loadUrl(url);
                        }
                    });
                }
                break;
        }
        // Returns 0 for every result code, including codes not handled by this switch.
        return 0;
    }

    /**
     * Webview下载远程资源
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        @SuppressLint("NewApi")
        public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
            // The guessed name is reduced to its last path segment before it is used as the
            // destination file name and the download title.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            fileName = toBaseName(fileName, url, mimetype);
            DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setMimeType(mimetype);
            request.setTitle(fileName);
            request.setVisibleInDownloadsUi(true);
            request.setDescription("下载中...");
            // Above HONEYCOMB the notification stays visible after completion; older versions only
            // show the running notification.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                request.setShowRunningNotification(true);
            }
            dm.enqueue(request);
        }

        private String toBaseName(String name, String url, String mimetype) {
            // Finds the last separator of either kind; with none, slash is -1 and the whole
            // trimmed name is kept. For example, "../../a.pdf" becomes "a.pdf".
            int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            String base = name.substring(slash + 1).trim();
            // A name that is empty, "." or ".." after stripping is replaced by a fresh guess from
            // the URL and MIME type alone, ignoring Content-Disposition.
            if (base.isEmpty() || base.equals(".") || base.equals("..")) {
                return URLUtil.guessFileName(url, null, mimetype);
            }
            return base;
        }
    }

    /**
     * Passed to every native share call; each outcome is only logged, and no UI reacts to it.
     */
    class WeiboShareListener implements ShareApi.ShareListener {
        @Override
        public void onSuccess() {
            Log.e("weiboText", "Succese");
        }

        @Override
        public void onError(String error) {
            Log.e("weiboText", "fail");
        }

        @Override
        public void onCancel() {
            Log.e("weiboText", "cancel");
        }
    }

}
