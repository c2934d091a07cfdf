/*
 * Static helpers behind the H5 page bridge. Some return strings the page reads directly, such as
 * the common request params, user agent, login state and play state. Others run an action for a
 * request (opening pages, login, payment, dialogs, saving or sharing images, reading downloads and
 * watch history) and reply later. Query replies go back through callback.send(request, result).
 * Events go through dispatchEvent, which wraps a type and a detail object into JSON and passes it
 * to H5ActionHandler.JsLoader as a naEvent call. Database and file work runs on the io scheduler,
 * and results are handled on the main thread before any WebView is touched.
 */
package com.zenretec.capsule.h5interface.bridge.v2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ufosdk.UfoSDK;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.share.ShareApi;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.db.model.WatchHistoryCourse;
import com.zenronex.ikk.utils.NetworkUtils;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.prefs.PreferenceUtils;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.EntityUtil;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.pay.PaymentClient;
import com.zenretec.capsule.player.service.MusicPlayer;
import com.zenretec.capsule.stat2.StatFacade;
import com.zenretec.capsule.util.FeedbackLauncher;
import com.zenretec.capsule.view.CommonAlertDialog;
import com.zenretec.capsule.view.ConfirmDialog4;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5JsBridge {
    /**
     * 同步WebView Cookies相关
     */
    public static void syncCookies(final Context context, final String bduss) {

        // A non-empty bduss argument is used as the cookie URL itself; otherwise the default
        // cookie URL from ApiConstants is used.
        final String url = TextUtils.isEmpty(bduss) ? ApiConstants.DEFAULT_COOKIE_URL : bduss;
        CookieManager cookieManager = CookieManager.getInstance();
        // The CUID cookie carries the access token and the APP_VER cookie carries the device id.
        // The second cookie is always set on a fixed domain, whatever url is.
        cookieManager.setCookie(url, "CUID=" + AppConfig.accessToken);
        cookieManager.setCookie(".baidu.com", "APP_VER=" + AppConfig.deviceId);

        // From Lollipop on, CookieManager.flush persists the cookies. Older releases need
        // CookieSyncManager, which must be created before getInstance is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Signs with md5 over the fixed from value, the access token, the millisecond timestamp and
     * the sign key, joined with no separators. getCommonParams sends the same timestamp in its
     * timestamp field.
     */
    private static String buildSignature(final long timestamp) {
        final String FROM = "1193";
        final String cuid = AppConfig.accessToken;
        final String SIGN_KEY = "YOUR_SIGN_KEY";

        // sign = md5(from + cuid + timestamp + signKey)
        return Md5Util.md5Hex(FROM + cuid + timestamp + SIGN_KEY);
    }

    public static String getUserAgent(Context context) {

        // A user agent stored under XK_USER_AGENT takes precedence. Only when none is stored is
        // one built from ApiSigner plus the NA suffix. The built value is not written back, so it
        // is built again on each call.
        String userAgent = PreferenceUtils.getString(context, "XK_USER_AGENT", "");
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = ApiSigner.getUserAgent(IkkApp.initCache()) + " " + getNaAgent();
        }

        return userAgent;
    }

    public static String getNaAgent() {
        // With a 1080x1920 screen this gives "ZENRONEX-NA_1080_1920_<deviceId>_ZENRONEX-NA".
        return "ZENRONEX-NA_" + AppConfig.screenWidth + "_" + AppConfig.screenHeight + "_" + AppConfig.deviceId + "_ZENRONEX-NA";
    }

    /**
     * isPlay is 1 only while the player plays. Both ids are sent as strings.
     */
    private static JSONObject getPlayState() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("isPlay", MusicPlayer.isPlaying() ? 1 : 0);
            obj.putOpt("chapterId", "" + MusicPlayer.getCurrentTrackId());
            obj.putOpt("courseId", "" + MusicPlayer.getPlayingPlaylistId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Builds an object with status and message keys; putOpt skips a null message, which leaves
     * that key out.
     */
    public static JSONObject buildResult(long status, String message) {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("status", status);
            result.putOpt("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void dispatchNaEvent(WebView webView, String jsonStr) {
        // Calls the page's naEvent function with the JSON string; every event sent from this class
        // passes through here.
        H5ActionHandler.JsLoader.loadJs(webView, "naEvent", jsonStr);
    }

    /**
     * putOpt skips a null detail, so notifyShare, for example, sends only {"type":"share"}.
     */
    private static void dispatchEvent(WebView webView, String type, JSONObject detail) {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("type", type);
            result.putOpt("detail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchNaEvent(webView, result.toString());
    }

/**************************************** Actions *******************************************/

    public static String getCommonParams(Context context) {
        // One timestamp is taken and used for both the signature and the timestamp field, so the
        // two always match.
        long now = System.currentTimeMillis();
        String signCuid = buildSignature(now);

        JSONObject obj = new JSONObject();

        // 拼装common params
        final StringBuilder builder = new StringBuilder();
        builder.append("uid=").append(IkkApp.initCache().getSessionId());
        builder.append("&from=").append(AppConfig.appId);
        builder.append("&ua=").append(getUserAgent(context));
        builder.append("&fr=").append(3);
        builder.append("&Bdi_bear=").append(NetworkUtils.isWifi(context) ? "wifi" : "wwan");
        builder.append("&app_ver=").append(AppConfig.deviceId); //app版本号
        builder.append("&sys_ver=").append(Build.VERSION.SDK_INT); //系统版本号
        builder.append("&cuid=").append(AppConfig.accessToken);
        // The screen value is width and height joined by an underscore, so a 1080x1920 display
        // gives "1080_1920".
        builder.append("&screen=").append(AppConfig.screenWidth).append("_").append(AppConfig.screenHeight);
        builder.append("&pid=").append(1);
        builder.append("&bid=").append(19);
        builder.append("&signCuid=").append(signCuid);
        builder.append("&timestamp=").append(now);

        try {
            obj.putOpt("commonParams", builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    public static void openH5Page(final Context context, H5Request request) {

        // Requests that are null or have no jump URL are ignored.
        if (request == null || TextUtils.isEmpty(request.jumpUrl)) {
            return;
        }

        H5V2Activity.startWithOptions(context, request.jumpUrl, request.titleName, true, request.toolbarType);
    }

    public static void syncUserInfo(final Context context) {

        // The feedback SDK gets the session id as user name only when logged in, and an empty name
        // otherwise. This happens before the FAQ screen opens.
        if (XkLoginHelper.isLoggedIn()) {
            UfoSDK.setUserName("" + IkkApp.initCache().getSessionId());
        } else {
            UfoSDK.setUserName("");
        }

        FeedbackLauncher.openFaq(context);
    }

    public static void requestLogin(final Context context) {
        XkLoginHelper.loginWithSms();
    }

    public static String getPlayStateJson() {
        return getPlayState().toString();
    }

    public static void startPay(final WebView webView, H5Request request) {

        final PaymentClient client = new PaymentClient(webView.getContext());
        // Every outcome reaches the page as an androidBuyCompelet event. Its status is 0 for
        // success, 1 for cancel and 2 for failure, with the order id as message.
        client.setListener(new PaymentClient.PayResultListener() {
            private void dispatchPayResult(WebView webView, int status, String message) {
                dispatchEvent(webView, "androidBuyCompelet", buildResult(status, message));
            }

            @Override
            public void onSuccess(String orderId) {
                Log.d("webView-openPay", String.format("onPaySuccess-%s", orderId));
                dispatchPayResult(webView, 0, orderId);
            }

            @Override
            public void onFailure(String orderId) {
                Log.d("webView-openPay", String.format("onPayGoing-%s", orderId));
                dispatchPayResult(webView, 2, orderId);
            }

            @Override
            public void onCancel(String orderId) {
                Log.d("webView-openPay", String.format("onPayCanceled-%s", orderId));
                dispatchPayResult(webView, 1, orderId);
            }
        });

        // If toMap throws a JSONException, client.pay is never called and no listener method runs.
        // The page gets status -1 with the parse error text from the catch instead.
        PaymentClient.ParamParser parser = new PaymentClient.ParamParser(request.tradeInfo);
        try {
            client.pay(parser.toMap());
        } catch (JSONException e) {
            String errorMsg = e.getMessage();
            Log.e("webView-openPay", String.format("parseOrderInfo-errorMsg=%s", errorMsg));
            dispatchEvent(webView, "androidBuyCompelet", buildResult(-1, errorMsg));
        }
    }

    public static String getLoginStatus() {
        JSONObject result = new JSONObject();
        try {
            // Status is sent as the string "1" or "0", not as a number.
            result.putOpt("status", XkLoginHelper.isLoggedIn() ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static void queryOfflineStatus(final H5Request request, final H5ActionHandler.WebViewCallback callback) {
        // Reads the course's file records on the io scheduler and sends a JSON array of chapterId,
        // status and progress objects through callback.send on the main thread. Errors reach the
        // empty onError, and no reply is sent.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return buildOfflineJson();
            }

            public String buildOfflineJson() throws Exception {
                // request.courseId is turned into the course unique id that the file records are
                // keyed by.
                List<FileEntity> files = DaoHelper.getFileListByCourseUniId(EntityUtil.getCourseUniId(request.courseId));
                JSONArray array = new JSONArray();
                for (FileEntity file : files) {
                    JSONObject chapter = new JSONObject();
                    try {
                        chapter.put("chapterId", EntityUtil.parseChapterIdFromUnid(file.getChapterUniId()));
                        int progress = 0;

                        // 下载状态映射为H5状态
                        int status = 0;
                        // Download states map to page codes: 1 waiting, 2 downloading, 3
                        // downloaded, 4 paused or failed, and 0 for any other state.
                        // notifyOfflineStatus uses the same table.
                        if (file.getState() == DaoHelper.FILE_STATUS_DOWNLOADED) {
                            status = 3;
                        } else if (file.getState() == DaoHelper.FILE_STATUS_DOWNLOADING_PAUSE
                                || file.getState() == DaoHelper.FILE_STATUS_DOWNLOADING_FAIL) {
                            status = 4;
                        } else if (file.getState() == DaoHelper.FILE_STATUS_DOWNLOADING_WAIT) {
                            status = 1;
                        } else if (file.getState() == DaoHelper.FILE_STATUS_DOWNLOADING_GOING) {
                            final long total = file.getTotal();
                            final long finished = file.getFinished();
                            // Progress is a whole percent computed in long arithmetic, so 512
                            // finished of 2048 total gives 100*512/2048 = 25. A zero total gives 0
                            // instead of dividing by zero, and only downloading files report
                            // progress above 0.
                            progress = (total == 0 ? 0 : Long.valueOf(100 * finished / total).intValue());
                            status = 2;
                        }

                        chapter.put("status", status);
                        chapter.put("progress", progress);

                        // A JSONException skips just this chapter; the remaining files are still
                        // added.
                        array.put(chapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return array.toString();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    public void handleResult(final String result) {
                        // A course with no files yields "[]", which is not empty, so it is still
                        // sent.
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        callback.send(request, result);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static void showJoinGroup(final Context context, H5Request request) {
        // When isBuy is 1, a deep link built from request.key is tried. Any other value shows a
        // dialog that opens request.url in a new H5 page and records a stats event.
        final boolean isBuy = request.isBuy == 1;
        if (isBuy) {
            final String key = request.key;
            final Intent intent = new Intent();
            // request.key is appended as the last query value of the link. The Intent names no
            // component, so it depends on an installed app that handles the scheme.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            try {
                // If no activity handles the link, startActivity throws, and the fallback dialog
                // offers to copy request.wxId to the clipboard.
                context.startActivity(intent);
            } catch (Exception e) {
                //未安装手Q或安装的版本不支持
                final String wxId = request.wxId;
                final String title = String.format("\u6dfb\u52a0\u5c0f\u52a9\u624b\u5fae\u4fe1\u300a%s\u300b\uff0c\u5c0f\u52a9\u624b\u4f1a\u62c9\u4f60\u5165\u7fa4", wxId);
                ConfirmDialog4 dialog = new ConfirmDialog4(context);
                dialog.setDialogTitle(title);
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", wxId);
                        // 将ClipData内容放到系统剪贴板里。
                        if (cm != null) {
                            cm.setPrimaryClip(mClipData);
                            Toast.makeText(context, "\u590d\u5236\u6210\u529f", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.setOkDecorator(new ConfirmDialog4.ViewDecorator<TextView>() {
                    @Override
                    public void decorate(TextView view) {
                        view.setText("\u590d\u5236\u5fae\u4fe1\u53f7");
                    }
                });
                // The dialog is shown only over an Activity that is not finishing; with any other
                // context nothing appears.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        } else {
            final String url = request.url;
            final String courseTitle = request.courseTitle;
            final String ctj = request.ctj;

            final String title = String.format("\u8d2d\u4e70\u8bfe\u7a0b\u300a%s\u300b\u540e\u624d\u53ef\u4ee5\u5165\u8be5\u7fa4", courseTitle);
            ConfirmDialog4 dialog = new ConfirmDialog4(context);
            dialog.setDialogTitle(title);
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    H5V2Activity.startWithOptions(v.getContext(), url, "\u8ba2\u5355\u8be6\u60c5", false, 0);
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // request.ctj is parsed as the stats payload. If it is not valid JSON, the
                        // event is still sent with an empty object.
                        jsonObj = new JSONObject(ctj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatFacade.sendActEventWithParams("MakeOrderFromJoinGroup", 1035, jsonObj);
                }
            });
            dialog.setOkDecorator(new ConfirmDialog4.ViewDecorator<TextView>() {
                @Override
                public void decorate(TextView view) {
                    view.setText("\u8d2d\u4e70\u8bfe\u7a0b");
                }
            });
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    public static void queryWatchHistory(final H5Request request, final H5ActionHandler.WebViewCallback callback) {
        // Builds the history JSON on the io scheduler and replies through callback.send on the
        // main thread. A database error reaches the empty onError, and the page gets no answer.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return loadHistory();
            }

            public String loadHistory() throws Exception {
                return buildHistoryJson();
            }

            private String buildHistoryJson() throws Exception {

                final WatchHistoryDao dao = new WatchHistoryDao(IkkApp.initCache());
                // request.count is passed to findCourses as given.
                final List<WatchHistoryCourse> collectedCourses = dao.findCourses(request.count);

                // 构建返回的json字符串
                if (collectedCourses != null && collectedCourses.size() > 0) {

                    JSONArray jsonArray = new JSONArray();
                    for (WatchHistoryCourse course : collectedCourses) {
                        final JSONObject jsonObj = new JSONObject();
                        // Keys differ from the getters they come from: sid from getStartTime,
                        // courseName from getIntro, className from getTag, photoUrl from
                        // getCategory and lastTime from getTitle.
                        jsonObj.put("sid", course.getStartTime());
                        jsonObj.put("courseId", course.getCourseId());
                        jsonObj.put("courseName", course.getIntro());
                        jsonObj.put("className", course.getTag());
                        jsonObj.put("photoUrl", course.getCategory());
                        jsonObj.put("lastTime", course.getTitle());

                        jsonArray.put(jsonObj);
                    }

                    return jsonArray.toString();
                } else {
                    // No courses gives an empty string, which handleResult turns into the literal
                    // "null" for the page.
                    return "";
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    public void handleResult(final String result) {
                        String valueStr = TextUtils.isEmpty(result) ? "null" : result;
                        callback.send(request, valueStr);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static void saveImage(H5Request request, final H5ActionHandler.WebViewCallback callback) {
        final String imgData = request.imgData;
        // The name is the current time formatted to the millisecond, a 17-digit string. It is
        // computed outside the callable so that handleResult can reuse it as the gallery title.
        final String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());

        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {

                byte[] buffer;
                // A data URL carries a header before its first comma, and only the part after it
                // is decoded; without a comma the whole string is treated as Base64. A bad payload
                // makes decode throw here, before any file is opened.
                if (imgData.contains(",")) {
                    buffer = Base64.decode(imgData.split(",")[1], Base64.DEFAULT);
                } else {
                    buffer = Base64.decode(imgData, Base64.DEFAULT);
                }
                // The image is written as .jpg under DCIM/Camera on external storage, whatever
                // format the bytes hold; this code does not create the directory.
                String SAVE_REAL_PATH = Environment.getExternalStorageDirectory()
                        + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

                File file = new File(SAVE_REAL_PATH, fileName + ".jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    fos.write(buffer);

                    // The finally block runs before the path leaves the callable, so the stream is
                    // flushed and closed by the time handleResult uses the file.
                    return file.getPath();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    public void handleResult(final String result) {
                        final WebView webView = callback.viewRef.get();
                        // A failed write (null from the callable) ends in onError instead. A
                        // missing WebView means the page is gone: no gallery update and no toast.
                        if (webView == null || result == null) {
                            return;
                        }

                        final Context context = webView.getContext();
                        // insertImage copies the file into the media store with fileName as its
                        // title. A FileNotFoundException is only logged, and the scan broadcast
                        // and toast still follow.
                        try {
                            // 其次把文件插入到系统图库
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), result, fileName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // 最后通知图库更新
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 通过content://的Uri进行访问
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                                    context.getPackageName() + ".fileprovider", new File(result));
                        } else {
                            // 通过file://的Uri进行访问
                            uri = Uri.fromFile(new File(result));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        intent.setData(uri);
                        context.sendBroadcast(intent);

                        Toast.makeText(context, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached for a null path from the callable, as well as for a decode or
                        // I/O error. The toast appears only while the WebView is still reachable.
                        e.printStackTrace();
                        final WebView webView = callback.viewRef.get();
                        if (webView != null) {
                            Toast.makeText(webView.getContext(), "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static void recognizeImage(H5Request request, final H5ActionHandler.WebViewCallback callback) {
        // Decodes request.imgData the same way saveImage does and hands the bytes to the share
        // component, with request.type as the share type.
        final String imgData = request.imgData;
        final String type = request.type;
        // Missing image data or type returns without any event to the page.
        if (TextUtils.isEmpty(imgData) || TextUtils.isEmpty(type)) {
            return;
        }

        byte[] buffer;
        if (imgData.contains(",")) {
            buffer = Base64.decode(imgData.split(",")[1], Base64.DEFAULT);
        } else {
            buffer = Base64.decode(imgData, Base64.DEFAULT);
        }

        int shareType = 0;
        try {
            // A non-numeric type leaves shareType at 0, and the share still goes ahead.
            shareType = Integer.valueOf(type);
        } catch (NumberFormatException ignorable) {
            ;
        }
        Skeleton.getComponent().getShareApi().shareBytes(shareType, buffer, new ShareApi.ShareListener() {

            @Override
            public void onSuccess() {
                notifyShareResult();
            }

            @Override
            public void onCancel() {
                notifyShareResult();
            }

            // Success and cancel both send the same share event with no detail; onError sends
            // nothing.
            private void notifyShareResult() {
                WebView webView = callback.viewRef.get();
                if (webView != null) {
                    notifyShare(webView);
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    public static void showAlertDialog(Context context, H5Request request, H5ActionHandler.WebViewCallback callback) {

        // Requires an Activity; a plain Context returns without a reply. The close control is
        // hidden only when request.hiddenClose is exactly "1".
        if (!(context instanceof Activity)) {
            return;
        }

        // 显示js弹框并返回点击的位置
        CommonAlertDialog.DialogParams params = new CommonAlertDialog.DialogParams(request.title,
                request.leftStr, request.leftColor, request.rightStr, request.rightColor,
                "1".equals(request.hiddenClose));

        final Activity activity = (Activity) context;
        // Each button reports its choice as a confirmclick event with options set to left, right
        // or esc, but only while the WebView is still reachable.
        CommonAlertDialog.showCommonAlert(activity, params, new CommonAlertDialog.ButtonListener() {
            @Override
            public void onLeftClick(View v) {
                WebView webView = callback.viewRef.get();
                if (webView != null) {
                    notifyConfirmClick(webView, "left");
                }
            }

            @Override
            public void onRightClick(View v) {
                WebView webView = callback.viewRef.get();
                if (webView != null) {
                    notifyConfirmClick(webView, "right");
                }
            }

            @Override
            public void onCancelClick(View v) {
                WebView webView = callback.viewRef.get();
                if (webView != null) {
                    notifyConfirmClick(webView, "esc");
                }
            }
        });
    }

    public static void showExchangeDialog(Context context, H5ActionHandler.WebViewCallback callback) {

        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        // The listener keeps the context and callback so it can show loading and reload the page
        // once an exchange succeeds.
        CommonAlertDialog.showVipExchange(activity, new ExchangeDialogListener(context, callback));
    }

    public static void notifyPlayerUpdate(WebView webView) {
        // Pushes the same play-state object that getPlayStateJson returns, as an updatePlayer
        // event.
        dispatchEvent(webView, "updatePlayer", getPlayState());
    }

    public static void setViewVisible(WebView webView, boolean visible) {
        JSONObject obj = new JSONObject();
        try {
            // Visibility is sent as 1 or 0, not as a boolean.
            obj.putOpt("visible", visible ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatchEvent(webView, "view", obj);
    }

    public static void notifyShare(WebView webView) {
        dispatchEvent(webView, "share", null);
    }

    /**
     * Uses the same state-to-code table as queryOfflineStatus but passes progress through
     * unchanged, so callers supply the percentage. A null chapterId is sent as an empty string.
     */
    public static void notifyOfflineStatus(WebView webView, String chapterId, int downloadStatus, int progress) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("chapterId", chapterId == null ? "" : chapterId);

            // 下载状态映射为H5状态
            int status = 0;
            if (downloadStatus == DaoHelper.FILE_STATUS_DOWNLOADED) {
                status = 3;
            } else if (downloadStatus == DaoHelper.FILE_STATUS_DOWNLOADING_PAUSE
                    || downloadStatus == DaoHelper.FILE_STATUS_DOWNLOADING_FAIL) {
                status = 4;
            } else if (downloadStatus == DaoHelper.FILE_STATUS_DOWNLOADING_WAIT) {
                status = 1;
            } else if (downloadStatus == DaoHelper.FILE_STATUS_DOWNLOADING_GOING) {
                status = 2;
            }

            obj.put("status", status);
            obj.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatchEvent(webView, "offline", obj);
    }

    public static void notifySearch(WebView webView, String value) {
        JSONObject obj = new JSONObject();
        try {
            // putOpt skips a null value, so a null word sends a search event with an empty detail
            // object.
            obj.putOpt("word", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatchEvent(webView, "search", obj);
    }

    /**
     * Sends the same search event type as notifySearch; only the detail key, status here instead
     * of word, differs.
     */
    public static void notifySearchStatus(WebView webView, boolean status) {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("status", status ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatchEvent(webView, "search", obj);
    }

    public static void notifyClickMore(WebView webView, String type) {
        JSONObject obj = new JSONObject();
        try {
            // The type string is forwarded unchanged as detail.type of a clickmore event; a null
            // type leaves detail empty.
            obj.putOpt("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatchEvent(webView, "clickmore", obj);
    }

    public static void notifyConfirmClick(WebView webView, String item) {
        JSONObject obj = new JSONObject();
        try {
            // item: left/right/esc
            obj.putOpt("options", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dispatchEvent(webView, "confirmclick", obj);
    }
}
