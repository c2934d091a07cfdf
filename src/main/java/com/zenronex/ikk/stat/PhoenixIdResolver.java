/*
 * Resolves a ucid from a sid through API lookups and reports the outcome to a PhoenixIdCallback.
 * resolvePhoenixId asks ApiService.getOfflineStatus. A reply with result 10000 and data.status 0
 * or 1 resolves to data.ucid; any other status fails. checkOfflineStatus performs a second lookup
 * through CallbackApi.getStatus and resolves only when its status is 0 and data.cbapp is 1. Each
 * request's handler is a WeakResponseHandler built with the activity. Every network or parsing
 * failure ends in onResolveFailed, and callback may be null.
 */
package com.zenronex.ikk.stat;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.api.WeakResponseHandler;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.api.request.CallbackApi;
import com.zenronex.ikk.utils.Logger;

import org.apache.http.Header;

/**
 * 解析机构在凤巢中对应的ucid
 */

public class PhoenixIdResolver {

    /**
     * An empty reply, a result other than 10000 or a missing data object all end in the catch
     * below, which reports failure; a missing ucid is passed on as null.
     */
    public static void resolvePhoenixId(String sid, final Activity activity, final PhoenixIdCallback callback) {
        ApiService.getOfflineStatus(sid, new WeakResponseHandler<Activity>(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable t, Activity activity) {
                Logger.error("Sid2PhoenixID", "获取机构在凤巢的id失败：data=" + data + " t=" + t);
                if (callback != null) {
                    callback.onResolveFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data, Activity host) {
                Logger.debug("Sid2PhoenixID", "获取机构在凤巢的id：" + data);
                try {
                    // Throwing here sends empty replies into the same catch as parse errors,
                    // giving one failure path.
                    if (TextUtils.isEmpty(data)) throw new Exception("返回数据为null");

                    JSONObject json = JSON.parseObject(data);
                    // getIntValue yields 0 for a missing key, so a reply without "result" fails
                    // the check.
                    int resCode = json.getIntValue("result");
                    if (resCode != 10000) throw new Exception("返回code异常");

                    JSONObject dataJson = json.getJSONObject("data");
                    int status = dataJson.getIntValue("status");
                    String retUserId = dataJson.getString("ucid");

                    if (status == 0x1 || status == 0x0) {
                        if (callback != null) {
                            callback.onResolved(retUserId);
                        }
                    } else if (status == 0x0) {
                        checkOfflineStatus(retUserId, activity, callback);
                    } else {
                        if (callback != null) {
                            callback.onResolveFailed();
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResolveFailed();
                    }
                    Logger.error("Sid2PhoenixID", "解析机构在凤巢的数据失败：" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询用户离线宝开通状态
     */
    private static void checkOfflineStatus(final String userId, Activity activity, final PhoenixIdCallback callback) {
        // Succeeds only with a top-level status of 0 and data.cbapp equal to 1, then reports the
        // same userId it was given; any other value, an empty reply or missing data fails.
        CallbackApi.getStatus(userId, new WeakResponseHandler<Activity>(activity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String data, Throwable t, Activity activity) {
                Logger.error("Sid2PhoenixID", "获取机构离线宝状态失败：data=" + data + " t=" + t);
                if (callback != null) {
                    callback.onResolveFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data, Activity activity) {
                Logger.debug("Sid2PhoenixID", "获取机构离线宝状态：" + data);
                try {
                    if (TextUtils.isEmpty(data)) throw new Exception("返回数据为null");

                    JSONObject json = JSON.parseObject(data);
                    // This endpoint signals success with status 0, unlike result 10000 in the
                    // first lookup.
                    int resCode = json.getIntValue("status");
                    if (resCode != 0) throw new Exception("返回code异常");

                    JSONObject dataJson = json.getJSONObject("data");
                    // 用户离线宝是否开通
                    int offlineCbappStatus = dataJson.getIntValue("cbapp");

                    if (offlineCbappStatus == 0x1) {
                        if (callback != null) {
                            callback.onResolved(userId);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResolveFailed();
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResolveFailed();
                    }
                    Logger.error("Sid2PhoenixID", "解析机构离线宝状态数据失败：" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the outcome of a resolution; the response handlers above invoke it, and a null
     * callback is simply skipped.
     */
    public interface PhoenixIdCallback {

        /**
         * 解析成功
         *
         * @param ucid 机构在凤巢的id
         */
        void onResolved(String ucid);

        /**
         * 解析失败
         */
        void onResolveFailed();
    }
}
