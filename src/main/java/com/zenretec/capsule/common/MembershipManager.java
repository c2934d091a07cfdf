/*
 * Keeps the logged-in user's VIP membership in memory and in preference storage, and answers
 * whether that user is VIP now. login records the user id and reloads any record saved for it.
 * fetchMemberInfo asks the server; a positive answer goes through updateMember into a new
 * MemberInfo, which saveMemberInfo writes as JSON under a per-user key. While online, isVip checks
 * the expiry against the device clock; offline, it uses a cache window derived from server time.
 * clear drops both the user id and the record.
 */
package com.zenretec.capsule.common;

import android.content.Context;
import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.utils.prefs.PreferenceUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zenretec.capsule.api.ApiClient;
import com.zenretec.capsule.api.XKApiResponse;
import com.zenretec.capsule.base.XkLoginHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipManager {
    private static MembershipManager instance;
    private String userId;
    MemberInfo memberInfo;

    protected MembershipManager() {
    }

    public static MembershipManager getInstance() {
        if (null == instance) {
            synchronized (MembershipManager.class) {
                if (null == instance) {
                    instance = new MembershipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before updateMember, which ignores updates while no user id is set. If nothing is
     * saved for uid, any record already in memory is left unchanged.
     */
    public void login(String uid) {
        this.userId = uid;
        loadMemberInfo(uid);
    }

    public void clear() {
        this.userId = null;
        this.memberInfo = null;
    }

    /**
     * 更新会员VIP信息
     *
     * @param user_name       用户名称
     * @param server_time     当前服务器时间
     * @param vip_expired_time VIP 到期时间
     */
    public void updateMember(String user_name, long server_time, long vip_expired_time) {
        // Each guard silently drops the update: no logged-in user, no name, or a zero time from
        // the server.
        if (TextUtils.isEmpty(userId))
            return;

        if (TextUtils.isEmpty(user_name)) {
            return;
        }

        if (server_time == 0
                || vip_expired_time == 0)
            return;

        // The record is stamped with the device time of this call; isCacheValid later measures
        // elapsed time from that stamp.
        memberInfo = new MemberInfo(userId, user_name, server_time, vip_expired_time);
        saveMemberInfo();
    }

    /**
     * 未获得会员信息
     */
    public boolean isNoInfo() {
        return memberInfo == null;
    }

    /**
     * 返回是否 VIP 用户
     */
    public boolean isVip(Context context) {
        if (memberInfo == null)
            return false;

        // Online, the expiry is compared with the device clock. Offline, the cached record counts
        // only within the window that isCacheValid computes.
        if (NetworkUtils2.isNetworkConnected(context))
            return memberInfo.hasVipLeft();
        else
            return memberInfo.isCacheValid();
    }

    /**
     * 返回VIP到期时间(秒)
     */
    public long getVipExpireTime() {
        // Times are in seconds; 0 means no record is loaded.
        if (memberInfo == null)
            return 0;

        return memberInfo.getVipExpiredTime();
    }

    /**
     * MD5 of the JSON last written or loaded, used to skip writing identical content.
     */
    private String savedHash;

    private void saveMemberInfo() {
        if (memberInfo == null)
            return;

        String uid = memberInfo.userId;
        if (TextUtils.isEmpty(uid))
            return;

        String key = memberInfoKey(uid);
        String content = memberInfo.toJson();
        String hash = Md5Util.md5Hex(content);
        // The content includes updateTime in seconds, so two updates with equal values are still
        // written unless they fall in the same second.
        if (!TextUtils.equals(hash, savedHash)) {
            Context cxt = IkkApp.initCache();
            PreferenceUtils.putString(cxt, key, content);
            savedHash = hash;
        }
    }

    private void loadMemberInfo(String uid) {
        String key = memberInfoKey(uid);
        Context cxt = IkkApp.initCache();
        String content = PreferenceUtils.getString(cxt, key, "");
        // With no saved record the method returns early, and memberInfo keeps its current value.
        if (TextUtils.isEmpty(content))
            return;

        JSONObject json = null;
        try {
            json = new JSONObject(content);
            memberInfo = new MemberInfo(json);
            // The hash covers the stored string, so saving the same JSON right after this load is
            // skipped.
            savedHash = Md5Util.md5Hex(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String memberInfoKey(String uid) {
        return "sp_user_member_info_" + uid;
    }

    static class MemberInfo {
        // uid
        private String userId;
        private String userName;
        // 服务器时间
        private long serverTime;
        // VIP 到期时间
        private long vipExpiredTime;
        // 更新时间
        private long updateTime;

        public MemberInfo(String userId, String userName, long serverTime, long vipExpiredTime) {
            this.userId = userId;
            this.userName = userName;
            this.serverTime = serverTime;
            this.vipExpiredTime = vipExpiredTime;

            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            this.updateTime = currentTimeSeconds;
        }

        public MemberInfo(JSONObject json) {
            // Missing keys read as an empty string or 0, which are the optString and optLong
            // defaults.
            this.userId = json.optString("uid");
            this.userName = json.optString("user_name");
            this.serverTime = json.optLong("server_time");
            this.vipExpiredTime = json.optLong("vip_expired_time");
            this.updateTime = json.optLong("update_time");
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", userId);
                json.put("user_name", userName);
                json.put("server_time", serverTime);
                json.put("vip_expired_time", vipExpiredTime);
                json.put("update_time", updateTime);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return json.toString();
        }

        public long getVipExpiredTime() {
            return vipExpiredTime;
        }

        /**
         * 剩余时间(到期时间-服务器时间)大于0，且距更新时间已过去的时间小于剩余时间时，缓存有效
         */
        private boolean isCacheValid() {
            long currentTimeSeconds = currentTimeSeconds();
            long remainingTime = getRemainingTime();

            // Example: serverTime 1000 and expiry 4600 leave 3600 seconds. If updateTime was
            // device time 2000, the cache holds until device time 5600 and fails from then on.
            if (remainingTime > 0 && currentTimeSeconds - updateTime < remainingTime)
                return true;

            return false;
        }

        private boolean hasVipLeft() {
            long currentTimeSeconds = currentTimeSeconds();
            // Uses the device clock, so a wrong device time shifts the result.
            long remainingTime = vipExpiredTime - currentTimeSeconds;
            return remainingTime > 0;
        }

        private long getRemainingTime() {
            return vipExpiredTime - serverTime;
        }

        private long currentTimeSeconds() {
            // 应用系统时间戳(秒)
            return System.currentTimeMillis() / 1000;
        }
    }

    /**
     * The request runs on the IO scheduler, and callbacks arrive on the Android main thread.
     * observer may be null; otherwise it receives the subscription, one Boolean per response,
     * errors and completion.
     */
    public void fetchMemberInfo(final io.reactivex.Observer<Boolean> observer) {
        ApiClient.getInstance().getVipInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<XKApiResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (observer != null)
                            observer.onSubscribe(d);
                    }

                    @Override
                    public void onNext(XKApiResponse<Object> r) {
                        handleResponse(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (observer != null)
                            observer.onError(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (observer != null)
                            observer.onComplete();
                    }

                    // Sends true when the response lists at least one vip_info entry with an end
                    // key. That true reflects only the server data: updateMember may still drop
                    // the values, e.g. when no user is logged in or server_time is 0.
                    public void handleResponse(XKApiResponse<Object> r) {
                        if (r.data == null) {
                            if (observer != null)
                                observer.onNext(false);
                            return;
                        }

                        long[] values = parseLongs(r.data);
                        final long serverTime = values[0];
                        final long vipExpiredTime = values[1];
                        boolean hasVip = values[2] == 1;

                        if (hasVip) {
                            String displayName = XkLoginHelper.getDisplayName();
                            MembershipManager.getInstance().updateMember(displayName, serverTime, vipExpiredTime);
                            if (observer != null)
                                observer.onNext(true);
                        } else {
                            if (observer != null)
                                observer.onNext(false);
                        }
                    }

                    // Returns {serverTime, vipExpiredTime, hasVip as 1 or 0}. Data that is not a
                    // Gson LinkedTreeMap leaves all three at 0.
                    private long[] parseLongs(Object data) {
                        boolean hasVip = false;
                        long vipExpiredTime = 0;
                        long serverTime = 0;
                        if (data instanceof LinkedTreeMap) {
                            LinkedTreeMap treeMap = (LinkedTreeMap) data;
                            if (treeMap.containsKey("vip_info")) {
                                Object vip_info = treeMap.get("vip_info");
                                if (vip_info instanceof ArrayList) {
                                    vipExpiredTime = 0;
                                    ArrayList list = (ArrayList) vip_info;
                                    for (Object obj : list) {
                                        if (obj instanceof LinkedTreeMap) {
                                            LinkedTreeMap subMap = (LinkedTreeMap) obj;
                                            if (subMap.containsKey("end")) {
                                                hasVip = true;
                                                Object end = subMap.get("end");
                                                long endDate = parseLong(end);
                                                // Keeps the latest end over all entries; e.g. ends
                                                // 100 and 250 give 250.
                                                if (endDate > vipExpiredTime)
                                                    vipExpiredTime = endDate;
                                            }
                                        }
                                    }
                                }
                            }

                            if (treeMap.containsKey("server_time")) {
                                Object nowDate = treeMap.get("server_time");
                                serverTime = parseLong(nowDate);
                            }
                        }

                        return new long[]{serverTime, vipExpiredTime, hasVip ? 1 : 0};
                    }

                    private long parseLong(Object o) {
                        String value = null;

                        if (o instanceof String) {
                            value = String.valueOf(o);
                        } else {
                            try {
                                // Gson reads JSON numbers into Object fields as Double, and the
                                // "##" pattern prints them with no decimals or grouping; e.g.
                                // 1.7E9 becomes "1700000000". A value DecimalFormat cannot format,
                                // such as null, becomes "0".
                                value = new DecimalFormat("##").format(o);
                            } catch (Exception e) {
                                value = "0";
                            }
                        }
                        // A String value is parsed as it is, so a non-numeric string makes
                        // Long.valueOf throw NumberFormatException.
                        long longNum = Long.valueOf(value);
                        return longNum;
                    }
                });
    }
}
