/*
 * Builds the app's HTTP requests to its content servers and sends them through ApiClient; the
 * builder methods instead return a URL string or a synchronously fetched result. Each request
 * method fills RequestParams, usually adds a sign made by buildSgin over its values joined in a
 * fixed order plus a fixed suffix, then calls a get or post helper. The helpers either put dom or
 * dom2 in front of a query path or take an absolute URL, and they pass every parameter set through
 * withCuid so AppConfig.accessToken goes with it. The order of values in each sign string is part
 * of the sign, so reordering a concatenation changes the result.
 */
package com.zenronex.ikk.api.request;

import static com.zenronex.ikk.utils.Md5Util.buildSgin;

import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.ApiClient;
import com.zenronex.ikk.api.HttpUtil;
import com.zenronex.ikk.bean.PlayRecord;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.PrivateKeyManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ServiceApi {
	private static final String logTag = "c";

	/**
	 * getFromPop uses dom, while getFromPop2 and postToPop2 use dom2. Callers pass paths that
	 * start with a query such as ?mod=..., so the joined URL is the base followed directly by that
	 * query.
	 */
	private static String dom2 = "https://api2.example/";
	private static String dom = "https://api1.example/";
	public static void getFromPop(String url, RequestParams params, ResponseHandlerInterface handler) {

		final String data_url = String.format("%s%s", dom, url);

		ApiClient.get(data_url, withCuid(params), handler);
	}

	public static void getFromPop2(String url, RequestParams params, ResponseHandlerInterface handler) {
		final String data_url = String.format("%s%s", dom2, url);
		ApiClient.get(data_url, withCuid(params), handler);
	}

	public static void getAbsolute(String url, RequestParams params, ResponseHandlerInterface handler) {
		ApiClient.get(url, withCuid(params), handler);
	}

	public static void postToPop2(String url, RequestParams params, ResponseHandlerInterface handler) {
		final String data_url = String.format("%s%s", dom2, url);
		ApiClient.post(data_url, withCuid(params), handler);
	}

	/**
	 * The absolute variants skip the base URLs but still go through withCuid.
	 */
	public static void postAbsolute(String url, RequestParams params, ResponseHandlerInterface handler) {
		ApiClient.post(url, withCuid(params), handler);
	}

	/**
	 * Adds cuid from AppConfig.accessToken and creates a new set when null is passed, so callers
	 * can pass null for requests with no other parameters. The caller's object is changed in place
	 * and returned.
	 */
	private static RequestParams withCuid(RequestParams params) {
		if (params == null) {
			params = new RequestParams();
		}
		params.put("cuid", AppConfig.accessToken);

		return params;
	}

	/**
	 * 发送收藏或取消收藏的请求
	 * 
	 * @param doAction
	 *            确定做什么操作
	 */
	public static void sendCollect(String mod, String doAction, long sessionId,
			long schoolId, long courseId, ResponseHandlerInterface handler) {
		// The path fixes act=collect; mod and doAction are inserted by String.format exactly as
		// given, without URL encoding.
		String url = String.format("?mod=%s&act=%s&do=%s", mod, "collect",
				doAction);

		Logger.debug(logTag, "collect: path=" + url + " uid=" + sessionId
				+ " sid=" + schoolId + " courseId=" + courseId);

		RequestParams params = new RequestParams();

		// Only the course mod signs and sends courseId. The leading empty string makes the longs
		// join as text: sessionId 12, schoolId 3 and courseId 45 give "12345" before the suffix,
		// whereas 12 + 3 + 45 without it would add up to 60.
		if ("course".equals(mod)) {
			String sign = buildSgin("" + sessionId + schoolId + courseId
					+ "<SIGN_SALT>");
			params.put("courseid", courseId);
			params.put("sign", sign);
		} else {
			String sign = buildSgin("" + sessionId + schoolId
					+ "<SIGN_SALT>");
			params.put("sign", sign);
		}
		params.put("uid", sessionId);
		params.put("sid", schoolId);

		getFromPop(url, params, handler);
	}

	/**
	 * 查询数据的用户正在听的课程
	 * 
	 */
	public static void requestStudyClass(long sessionId, ResponseHandlerInterface handler) {
		// Hashed twice with a suffix chosen by AppConfig.isOnline; sessionId plus a String already
		// concatenates, so no leading empty string is needed.
		String sign = buildSgin(buildSgin(sessionId
				+ (AppConfig.isOnline ? "<ONLINE_SALT>" : "<TEST_SALT>")));

		RequestParams params = new RequestParams();

		params.put("uid", sessionId);
		params.put("sign", sign);

		getFromPop("?mod=interface&act=study&do=studyClass", params, handler);
	}

	
	/**
	 * 获取头像（中尺寸）
	 * 
	 */
	public static void requestAvatar(long uid, ResponseHandlerInterface handler) {
		// Passes null params, so withCuid creates the set and the request carries only cuid.
		getAbsolute(buildAvatarUrl(uid, false), null, handler);
	}
	
	/**
	 * 获取推荐列表
	 * 
	 */
	public static void requestRecommend(ResponseHandlerInterface handler) {
		// Unsigned; apart from the query in the path, the request carries only cuid.
		getFromPop("?mod=recommend&act=mobile&from=android&do=software", null, handler);
	}
	
	/**
	 * 获取笔记列表
	 * 
	 */
	public static void requestNoteList(ResponseHandlerInterface handler, long sessionId) {
		String sign = buildSgin( sessionId + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("uid", sessionId);
		params.put("sign", sign);

		getFromPop2("?mod=note&act=note&do=clist", params, handler);
	}
	
	/**
	 * 获取课程笔记列表
	 * 
	 */
	public static void requestCourseNoteList(ResponseHandlerInterface handler, long sessionId, long courseId, long schoolId) {
		// The sign joins session, school and course in that order; the order of the put calls has
		// no effect on it.
		String sign = buildSgin( "" + sessionId + schoolId + courseId + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("uid", sessionId);
		params.put("courseid", courseId);
		params.put("sid", schoolId);
		params.put("sign", sign);

		getFromPop2("?mod=note&act=note&do=cnlist", params, handler);
	}
	
	/**
	 * 获取作业（考试）列表
	 * 
	 */
	public static void requestQuizList(ResponseHandlerInterface handler, long sessionId, int page, int limit) {
		// page comes before limit in the sign: session 5, page 1 and limit 20 give signed text
		// starting "5120".
		String sign = buildSgin( "" + sessionId + page + limit  + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("uid", sessionId);
		params.put("limit", limit);
		params.put("page", page);
		params.put("sign", sign);

		getFromPop2("?mod=student&act=quiz", params, handler);
	}
	
	/**
	 * 获取评论列表
	 * 
	 */
	public static void requestVoteList(ResponseHandlerInterface handler, long sessionId, long courseId, long schoolId, int page, int limit) {
		String sign = buildSgin( "" + sessionId + schoolId + courseId + page + limit + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("uid", sessionId);
		params.put("limit", limit);
		params.put("courseid", courseId);
		params.put("sid", schoolId);
		params.put("page", page);
		params.put("sign", sign);

		getFromPop("?mod=course&act=vote&do=list", params, handler);
	}
	
	/**
	 * 获取提问详情
	 * 
	 */
	public static void requestQuestionInfo(ResponseHandlerInterface handler, long schoolId, long qid) {
		String sign = buildSgin( "" + schoolId + qid + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("sid", schoolId);
		params.put("qid", qid);
		params.put("sign", sign);

		getFromPop2("?mod=faq&act=question&do=info", params, handler);
	}
	
	/**
	 * 感谢回答
	 * 
	 */
	public static void requestThankAnswer(ResponseHandlerInterface handler, long schoolId, long qid, long uid, String reply_uid) {
		// The sign puts uid first and qid last, with school and reply_uid between them.
		String sign = buildSgin( "" + uid + schoolId + reply_uid + qid + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("sid", schoolId);
		params.put("qid", qid);
		params.put("uid", uid);
		params.put("replyUid", reply_uid);
		params.put("sign", sign);

		getFromPop2("?mod=faq&act=question&do=thank", params, handler);
	}
	
	/*
	 * style 为true时为提问，否则为回答
	 **/
	public static void submitQuestion(ResponseHandlerInterface handler, boolean style, long schoolId, long courseId, long qid, long uid, String content) {
		// style picks both the endpoint and, further down, the key content is sent under: question
		// when asking, answer when answering.
		String postUrl = style ? "?mod=faq&act=question&do=ask" : "?mod=faq&act=question&do=answer";

		RequestParams params = new RequestParams();
		params.put("sid", schoolId);
		params.put("courseid", courseId);

		// 提问
		if (style) {
			// An ask has no question id yet, so a literal "0" takes qid's place in the sign and
			// cid is sent as "0"; an answer signs and sends the real qid.
			String sign = buildSgin("" + uid + schoolId + courseId + "0"
					+ "<SIGN_SALT>");
			params.put("cid", "0");
			params.put("sign", sign);
		} else {
			String sign = buildSgin("" + uid + schoolId + courseId + qid
					+ "<SIGN_SALT>");
			params.put("qid", qid);
			params.put("sign", sign);
		}
		params.put("uid", uid);

		params.put(style ? "question" : "answer", content);
		params.put("from", "6");

		postToPop2(postUrl, params, handler);
	}
	
	/**
	 * 获取提问列表
	 * 
	 */
	public static void requestQuestionList(ResponseHandlerInterface handler, long schoolId, long courseId, int limit, int page) {
		// This listing signs no user id, only school, course, page and limit.
		String sign = buildSgin( "" + schoolId + courseId + page + limit + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("sid", schoolId);
		params.put("courseid", courseId);
		params.put("page", page);
		params.put("limit", limit);
		params.put("sign", sign);

		getFromPop2("?mod=faq&act=question&do=list", params, handler);
	}
	
	/**
	 * 获取我的提问列表
	 * 
	 */
	public static void requestAskedList(ResponseHandlerInterface handler, long sessionId, int limit, int page) {
		String sign = buildSgin( "" + sessionId + page + limit + "<SIGN_SALT>");

		RequestParams params = new RequestParams();
		params.put("uid", sessionId);
		params.put("limit", limit);
		params.put("page", page);
		params.put("sign", sign);

		getFromPop2("?mod=faq&act=question&do=asklist", params, handler);
	}
	
	/**
	 * 获取我的回答
	 * 
	 * 【参数】
		page 当前页码
		limit 取多少个（每页）
	 * 
	 * */
	public static void requestAnswerList(ResponseHandlerInterface handler, long sessionId, int limit, int page){
		String sign = buildSgin( "" + sessionId + page + limit + "<SIGN_SALT>");

		RequestParams params = new RequestParams();
		params.put("uid", sessionId);
		params.put("limit", limit);
		params.put("page", page);
		params.put("sign", sign);

		getFromPop2("?mod=faq&act=question&do=answerlist", params, handler);
	}

	/**
	 * 查询数据的机构课程列表
	 * 
	 */
	public static void requestSchoolCourses(ResponseHandlerInterface handler, long schoolId,
			boolean isPreLect) {
		// isPreLect picks prelectList over courseList; both are signed with schoolId alone.
		String url = "";
		if (isPreLect) {
			url = "?mod=school&act=info&do=prelectList";
		} else {
			url = "?mod=school&act=info&do=courseList";
		}

		String sign = buildSgin(schoolId + "<SIGN_SALT>");

		RequestParams params = new RequestParams();

		params.put("sid", schoolId);
		params.put("sign", sign);

		getFromPop(url, params, handler);
	}

	/**
	 * 查询机构信息
	 */
	public static void requestSchoolInfo(ResponseHandlerInterface handler, long schoolId,
			long loginUserId) {
		String sign = buildSgin(schoolId + "<SIGN_SALT>");

		RequestParams params = new RequestParams();
		params.put("sid", schoolId);
		// uid is sent but is not part of the sign, which covers schoolId only.
		params.put("uid", loginUserId);
		params.put("sign", sign);

		getFromPop("?mod=school&act=info", params, handler);
	}

	/**
	 * 同步获取机构信息
	 */
	public static String buildSchoolInfoUrl(long schoolId, long userId)
			throws IOException {
		// Unlike the request methods, this runs synchronously. It builds the query by hand, adds
		// no cuid, returns what HttpUtil.fetch gives for dom plus that query, and passes on any
		// IOException from it.
		String sign = buildSgin(schoolId + "<SIGN_SALT>");
		String param = "?mod=school&act=info&sid=" + schoolId + "&uid="
				+ userId + "&sign=" + sign;

		return HttpUtil.fetch(dom, param);
	}

	/**
	 * 获取视频的播放授权
	 */
	public static void requestVideoAuth(long uid, String vid, long courseId, long schoolId, long cid, ResponseHandlerInterface handler) {
		
		// The signed timestamp is the live-elapsed value of the PlayRecord from getSession2 when
		// one exists and that value is positive; otherwise it is the current time in epoch
		// seconds.
		PlayRecord session2 = IkkApp.getInstance().getSession2();
		long time = 0;
		if (session2 != null){
			time = session2.getLiveElapsed();
		}
		if (time <= 0) {
			time = System.currentTimeMillis() / 1000;
		}
		
		// 取路径最后一段，去掉末尾9个字符
		String data = vid.substring(vid.lastIndexOf("/") + 1, vid.length() - 9);
		
		// For vid "a/clip123456789", data is "clip". The last segment must keep at least nine
		// characters, or substring throws StringIndexOutOfBoundsException. The sign joins uid,
		// cid, the PrivateKeyManager key, courseId, time, schoolId and data in that order; the key
		// itself is not put in the params.
		String sign = buildSgin( "" + uid + cid + PrivateKeyManager.getInstance().getPrivateKey() + courseId + time + schoolId + data);

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("key", data);
		params.put("r", time);
		params.put("auth", sign);
		params.put("cVersion", AppConfig.deviceId);
		params.put("from", "android");
		params.put("cid", cid);
		params.put("courseid", courseId);
		params.put("sid", schoolId);
		
		getFromPop("?mod=video&act=play&do=auth", params, handler);
	}
	 

	public static void submitVote(int cid, int sid, String contents, int star, ResponseHandlerInterface handler) {
		// The user id comes from IkkApp's current session rather than from an argument; star is
		// sent as appraise and is not signed.
		long userId = IkkApp.getInstance().getSessionId();
		String sign = buildSgin("" + userId + sid + cid + "<SIGN_SALT>");

		RequestParams params = new RequestParams();
		params.put("uid", userId);
		params.put("courseid", cid);
		params.put("sid", sid);
		params.put("appraise", star);
		params.put("sign", sign);
		params.put("voteText", contents);
		
		getFromPop("?mod=course&act=vote&do=vote", params, handler);
	}

	public static void requestSearch(String keyword, int type, ResponseHandlerInterface handler) {
		String params = "?mod=search&act=mobile";
		RequestParams rp = new RequestParams();
		
		// A null or empty keyword asks for the keyword list and sends type as limit; any other
		// keyword asks for suggestions. Neither variant is signed.
		if (TextUtils.isEmpty(keyword)){
			rp.put("limit", type);
			rp.put("do", "keyword");
		}else {
			rp.put("keyword", keyword);
			rp.put("do", "suggest");
		}
		

		rp.put("from", "android");

		
		getFromPop(params, rp, handler);
	}
	
	//启动或关闭推送
	public static void registerPush(long uid, String token, int type, int flag, ResponseHandlerInterface handler) {
		// The sign joins token, flag and type in that order. flag is sent as time and type as
		// disturb, and the fixed clientType 3 and uid are not signed.
		String sign = buildSgin("" + token + flag + type + "<SIGN_SALT>");

		RequestParams params = new RequestParams();
		params.put("clientType", 3);
		params.put("uid", uid);
		params.put("token", token);
		params.put("time", flag);
		params.put("disturb", type);
		params.put("sign", sign);
		
		getFromPop("?mod=user&act=pushAndroid", params, handler);
	}
	
	/*获取优惠券*/

	public static void requestCoupon(int sid, int userId, int couponId, ResponseHandlerInterface handler) {
		
		long sessionId = IkkApp.getInstance().getSessionId();
		// Signs IkkApp's session id with the isOnline-dependent suffix, hashed once, and sends it
		// under token alongside the upper-case UID and CouponID keys.
		String sign = AppConfig.isOnline ? buildSgin(sessionId
				+ "<ONLINE_SALT>") : buildSgin(sessionId + "<TEST_SALT>");
		RequestParams params = new RequestParams();
	
		params.put("UID", sessionId);
		params.put("token", sign);
		params.put("CouponID", couponId);
		params.put("sid", sid);
				
		getFromPop2("?mod=student&act=coupon&do=getCoupon", params, handler);
	}	

	/**
	 * 进入教室
	 */

	public static String buildClassroomUrl(long uid, long kid, long eid, long cid, long role) throws IOException {
		String param = "?mod=gensee&act=index&do=getclassroom";
		// role is appended after the suffix and is also sent as client_type, while kid and eid go
		// out as sid and course_id. The query is the fixed path plus "&" plus rp's string form,
		// fetched synchronously from dom2 without cuid; any IOException from HttpUtil.fetch
		// propagates.
		String sign = buildSgin(""+uid+cid+"<CLASSROOM_SALT>"+role);
		RequestParams rp = new RequestParams();
		rp.put("uid", uid);
		rp.put("sid", kid);
		rp.put("course_id", eid);
		rp.put("cid", cid);
		rp.put("client_type", role);
		
		rp.put("sign", sign);
				
		return HttpUtil.fetch(dom2, param + "&" + rp.toString());
	}
	
	/**
	 * 获取头像地址
	 */
	public static String buildAvatarUrl(long uid, boolean isBig) {
		final String filename_suffix = isBig?"_big_avatar.jpg":"_middle_avatar.jpg";
		final String dom = "https://img.example/";
		final String uidMd5 = buildSgin(uid + "");
		final String domain = uidMd5.substring(0, 2);
		final String path = uidMd5.substring(2, 4);
		StringBuilder filename = new StringBuilder(20).append(uid)
				.append(filename_suffix);
		return dom + domain + "/" + path + "/" + filename;
	}
	
	/**
	 * Uses the same hashed two-level layout as buildAvatarUrl, under the logo base and with the
	 * _big.jpg suffix.
	 */
	public static String buildLogoUrl(long uid) {
		final String filename_suffix = "_big.jpg";
		final String dom = "https://www.example/upload/logo/";
		final String uidMd5 = buildSgin(uid + "");
		final String domain = uidMd5.substring(0, 2);
		final String path = uidMd5.substring(2, 4);
		StringBuilder filename = new StringBuilder(20).append(uid)
				.append(filename_suffix);
		return dom + domain + "/" + path + "/" + filename;
	}

	public static String buildLoginLocationUrl(long uid, String cuid,
                                               String m, String u, String redirectUrl) {
		// Only u is URL-encoded. uid, cuid, m and redirectUrl are appended as given, with m sent
		// as ts. Every Java platform must support UTF-8, so the catch path, which would leave u
		// unencoded, is not expected to run.
		try {
			u = URLEncoder.encode(u, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("https://account.example/login/location/?uid=").append(uid)
				.append("&token=").append(cuid).append("&ts=").append(m)
				.append("&username=").append(u).append("&returl=")
				.append(redirectUrl);
		return sb.toString();
	}
}
