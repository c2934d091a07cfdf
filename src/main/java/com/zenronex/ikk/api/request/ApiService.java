/*
 * Wraps each backend endpoint in a static method that fills a parameter map and posts it.
 * postToHost appends the given pathname, a query string selecting mod, act and do, to one fixed
 * HTTPS host. It then runs the map through ApiSigner.toRequestParams to add the timestamp,
 * signature and client fields, and hands the result to ApiClient.post. All calls therefore share
 * that host's single cached client and run one at a time. Responses arrive only through the
 * supplied handler, and no method returns data.
 */
package com.zenronex.ikk.api.request;

import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.ApiClient;
import com.zenronex.ikk.api.ApiSigner;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;
import java.util.Map;

public class ApiService {

    /**
     * The signature covers only the map values, not the mod, act and do in the URL. Two endpoints
     * with equal params in the same second therefore get the same api_sign. A null map is accepted
     * and becomes an empty one before signing.
     */
    private static void postToHost(String pathname, Map<String, Object> params, ResponseHandlerInterface handler) {
        String url = String.format("https://ckpop2.baidu.com/%s", pathname);
        RequestParams requestParams = ApiSigner.toRequestParams(params);
        ApiClient.post(url, requestParams, handler);
    }

    /**
     * 请求课程目录接口
     * @param handler
     * @param uid 用户ID
     * @param sid 学校ID
     * @param cid 课程ID
     */
    public static void getCourseCatalog(ResponseHandlerInterface handler, String uid, String sid, String
            cid) {
        // IDs arrive as strings here. getCourseInfo sends the same keys from longs, and because
        // signing uses the values' text, uid 5 and "5" sign identically.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("course_id", cid);
        postToHost("?mod=course&act=info&do=catalog", params, handler);
    }

    /**
     * Numeric form of getCourseCatalog's key set, posting to courseinfo. The longs are posted and
     * signed as their decimal text.
     */
    public static void getCourseInfo(long uid, long sid, long cid, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("course_id", cid);
        postToHost("?mod=course&act=info&do=courseinfo", params, handler);
    }

    /**
     * Uses the same uid, sid and course_id keys as getCourseCatalog; only the do value differs.
     */
    public static void getAfterClass(ResponseHandlerInterface handler, String uid, String sid, String
            course_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("course_id", course_id);
        postToHost("?mod=course&act=info&do=afterclass", params, handler);
    }

    /**
     * 订单列表接口
     * @param uid 用户ID
     * @param status 订单状态
     * @param limit 一页显示多少条
     * @param page 当前页数
     * @param handler 回调
     */
    public static void listOrders(long uid, int status, int limit, int page,
                                  ResponseHandlerInterface
            handler) {
        // page and limit pass through unchanged. Nothing here checks their range, so the server
        // decides what 0 or a negative value means.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("status", status);
        params.put("limit", limit);
        params.put("page", page);
        postToHost("?mod=order&act=info&do=list", params, handler);
    }

    /**
     * 课程退款
     * @param uid
     * @param oid
     * @param reason
     * @param money
     * @param description
     * @param handler
     */
    public static void refundOrder(long uid, long oid, int reason, String money, String description, ResponseHandlerInterface handler) {
        // description is sent under desc, and money stays a string, so its text is signed and
        // posted exactly as given.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("oid", oid);
        params.put("reason", reason);
        params.put("desc", description);
        params.put("money", money);
        postToHost("?mod=order&act=info&do=refund", params, handler);
    }

    /**
     * 取消订单
     * @param uid
     * @param oid
     * @param handler
     */
    public static void cancelOrder(long uid, long oid, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("oid", oid);
        postToHost("?mod=order&act=info&do=cancelorder", params,
                handler);
    }

    /**
     * Only uid is sent, so the signature covers uid and timestamp alone.
     */
    public static void getNotice(long uid, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        postToHost("?mod=usercenter&act=index&do=notice", params, handler);
    }

    public static void getAlbumList(ResponseHandlerInterface handler) {
        // The map starts empty, so api_sign is computed over the timestamp only.
        Map<String, Object> params = new HashMap<>();
        postToHost("?mod=index&act=index&do=albumlist", params, handler);
    }

    public static void getClassDetails(ResponseHandlerInterface handler, long sid, long cid, long uid) {
        // Unlike most course calls here, the id goes out under cid, not course_id.
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("cid", cid);
        params.put("uid", uid);
        postToHost("?mod=course&act=info&do=classdetails", params, handler);
    }

    /**
     * 主题讨论列表接口
     *
     * @param albumId
     */
    public static void getAlbumComment(ResponseHandlerInterface handler, String albumId) {
        Map<String, Object> params = new HashMap<>();
        params.put("album_id", albumId);
        postToHost("?mod=index&act=index&do=albumcomment", params, handler);
    }

    /**
     * 取消收藏课程
     *
     * @param cids 要取消收藏的课程
     * @param uid 用户id
     */
    public static void cancelCollect(ResponseHandlerInterface handler, String cids, String uid) {
        // cids is sent under collects and passed through untouched, so matching its format is up
        // to the caller.
        Map<String, Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("collects",cids);
        postToHost("?mod=course&act=collect&do=cancelcollect",params,handler);
    }
    /**
     * 取消收藏学校
     *
     * @param handler 数据回调
     * @param sids 要取消收藏的学校
     * @param uid 用户id
     */
    public static void cancelSchoolCollect(ResponseHandlerInterface handler, String sids, String uid) {
        // School ids go out under sids, which differs from cancelCollect's collects key.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("sids", sids);
        postToHost("?mod=school&act=collect&do=cancelcollect",params, handler);
    }

    /**
     * 模拟考试列表
     *
     * @param sid
     * @param courseId
     * @param uid
     */
    public static void getQuizList(ResponseHandlerInterface handler, long sid, long courseId, long uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        params.put("course_id", courseId);
        params.put("uid", uid);
        postToHost("?mod=quiz&act=quiz&do=quizlist", params, handler);
    }

    /**
     * 获取问题列表
     *
     * @param sid
     */
    public static void getQuestionList(ResponseHandlerInterface handler, long sid) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        postToHost("?mod=school&act=customer&do=questionlist", params, handler);
    }

    /**
     * 获取试听链接
     *
     * @param uid
     * @param sid
     * @param courseId
     * @param classId
     * @param definition
     */
    public static void playTrail(ResponseHandlerInterface handler, long uid, long sid, long courseId, long classId, int definition) {
        // definition is sent as preview, and classId as class_id, alongside the usual course_id.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("sid", sid);
        params.put("course_id", courseId);
        params.put("class_id", classId);
        params.put("preview", definition);
        postToHost("?mod=video&act=play&do=trail_play", params, handler);
    }

    /**
     * 上传日志
     *
     * @param handler
     * @param logData 日志数据
     */
    public static void uploadLog(ResponseHandlerInterface handler, String logData) {
        // logData is sent as one form field, so its whole text becomes part of the signed string.
        Map<String, Object> params = new HashMap<>();
        params.put("log_data", logData);
        postToHost("?mod=log&act=acquisition&do=collect", params, handler);
    }

    public static void loadBoot(ResponseHandlerInterface handler) {
        // Passes null, which ApiSigner turns into a fresh map holding only the signing and client
        // fields.
        postToHost("?mod=interface&act=boot&do=load", null, handler);
    }

    public static void getOfflineStatus(String sid, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        postToHost("?mod=interface&act=offline&do=get_status", params, handler);
    }

    /**
     * 获取系统消息列表
     *
     * @param min_id
     * @param uid
     * @param limit
     * @param handler
     */
    public static void getMessages(long min_id, long uid, int limit, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        // min_id lets the caller page by id. page is fixed at 1, so paging by page number is not
        // offered here.
        params.put("min_id", min_id);
        params.put("limit", limit);
        params.put("uid", uid);
        params.put("page", 1);
        postToHost("?mod=interface&act=msg&do=notice", params, handler);
    }

    /**
     * 首页数据（第2版）
     *
     * @param handler
     */
    public static void getHomeIndex(ResponseHandlerInterface handler) {
        // uid is read from the app cache at call time, so the request carries whatever session id
        // the cache holds at that moment.
        long uid = IkkApp.initCache().getSessionId();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        postToHost("?mod=index&act=index&do=index2", params, handler);
    }

    public static void setSelectTags(String tagIds, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("tag_ids", tagIds);

        postToHost("?mod=index&act=individuation&do=set_select_tags", params, handler);
    }

    public static void getPackages(ResponseHandlerInterface handler) {
        // Like loadBoot, this sends no endpoint fields of its own.
        postToHost("?mod=pkg&act=index&do=getpkg", null, handler);
    }

    /**
     * 记录课程套餐点击
     * @param handler
     * @param pkgId
     * @param sid
     */
    public static void clickPackage(ResponseHandlerInterface handler, long pkgId, long sid) {
        Map<String, Object> params = new HashMap<>();
        // The package id travels under courseid, not under a package key.
        params.put("courseid", pkgId);
        params.put("sid", sid);
        postToHost("?mod=pkg&act=index&do=click", params, handler);
    }

    /**
     * 获取教育包里课程
     * @param handler
     * @param courseIds
     * @param sids
     * @param uid
     */
    public static void getPackageCourses(ResponseHandlerInterface handler, String courseIds, String sids, long uid) {
        Map<String, Object> params = new HashMap<>();
        // Both id lists are single strings sent as courseid_arr and sid_arr, and the caller sets
        // their separator.
        params.put("courseid_arr", courseIds);
        params.put("sid_arr", sids);
        params.put("uid", uid);
        postToHost("?mod=pkg&act=index&do=getcourse", params, handler);
    }

    /**
     * 用户浏览课程行为上传
     * @param courseId
     * @param sid
     * @param handler
     */
    public static void addCourseRecord(long courseId, long sid, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("course_id", courseId);
        params.put("sid", sid);
        postToHost("?mod=course&act=record&do=add", params, handler);
    }

    /**
     * 分页搜索列表
     * @param page
     * @param limit
     * @param handler
     */
    public static void searchCoursesByPage(int page, int limit, ResponseHandlerInterface handler) {
        // A non-empty today string selects searchCourses' today branch, so the keyword, cateid,
        // sort and charge arguments are ignored.
        String string = "1";
        searchCourses(null, string, null, page, limit, null, null, handler);
    }

    /**
     * 搜索课程，各方式携带的参数如下：
     　　1、全文搜索：keyword
     　　2、今日课程：today
     　　3、高级搜索：cateid-sort-charge
     * @param keyword
     * @param today
     * @param cateid
     * @param page
     * @param limit
     * @param sort
     * @param charge
     * @param handler
     */
    private static void searchCourses(String keyword, String today, String cateid,
                                      int page, int limit, String sort, String charge, ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        // There are three modes, checked in order. A non-empty keyword wins and ignores today and
        // cateid. Otherwise a non-empty today sends today=1. Otherwise cateid, charge and sort are
        // sent as given, even when null.
        if (TextUtils.isEmpty(keyword)) {
            if (!TextUtils.isEmpty(today)) {
                params.put("today", 1);
                // charge is the literal four-letter string null, not a null value, so it signs as
                // the text null.
                params.put("charge", "null");
            } else {
                params.put("cateid", cateid);
                params.put("charge", charge);
                params.put("sort", sort);
            }
        } else {
            // A null sort becomes an empty string, so a keyword search always carries a sort key.
            if (sort == null) {
                sort = "";
            }
            params.put("keyword", keyword);
            params.put("sort", sort);
            params.put("charge", "null");
        }
        // Example: searchCoursesByPage(2, 10) sends page=2, limit=10, today=1 and charge="null",
        // plus the signing fields.
        postToHost("?mod=search&act=course&do=index", params, handler);
    }
}
