/*
 * Stand-in for the app's web API: answers each request that the app's code makes, by host and by
 * the mod, act and do of the query (or by path), from the Store and the request, in the JSON shapes
 * that the app's own parsers and beans read. Three answer styles exist, as the app reads them:
 * {"result":10000,"description":..,"data":..} for api.example and its twin ckpop2,
 * the capitalised keys and {"code":..,"data":..} of api1/api2, and plain files for the media hosts.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Api {

    static final int OK = 10000;

    static class Request {
        String method = "GET", host = "", path = "/", range, cookie;
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        byte[] body = new byte[0];

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        long number(String... names) {
            for (String name : names) {
                long v = Store.num(params.get(name));
                if (v != 0) return v;
            }
            return 0;
        }
    }

    static class Response {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<String, String>();

        Response(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    volatile Store store;

    Api(Store store) {
        this.store = store;
    }

    // ---- answer builders ----

    static Response json(Object value) {
        return new Response("application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    static Response text(String type, String text) {
        return new Response(type, text.getBytes(StandardCharsets.UTF_8));
    }

    static Response notFound(String what) {
        Response r = text("text/plain; charset=utf-8", "not found: " + what);
        r.status = 404;
        return r;
    }

    /** The envelope of api.example / ckpop2: result 10000 and data. */
    static Response ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("result", OK);
        o.put("description", "ok");
        if (data != null) o.put("data", data);
        return json(o);
    }

    static Response fail(int result, String description) {
        JSONObject o = new JSONObject();
        o.put("result", result);
        o.put("description", description);
        return json(o);
    }

    /** The {"code":..,"data":..} answers of api1/api2, the account, order and quiz hosts. */
    static Response code(int code, Object data) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("data", data);
        return json(o);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    // ---- dispatch ----

    Response handle(Request r) {
        String host = r.host;
        if (host.equals("img.example") || host.equals("images.example") || host.equals("files.example")
                || host.equals("www.example") || host.equals("zenronex.baidu.com")) {
            return media(r);
        }
        if (host.equals("click-stat.example") || host.equals("logs.appmon.example") || host.equals("appm.example")) {
            store.stat("click", r.params);
            return new Response("image/gif", Media.GIF);
        }
        if (host.equals("stat-rules.example")) {
            return json(obj("rules", new JSONArray(), "post_interval", 60));
        }
        if (host.equals("account.example") && !r.path.startsWith("/login/location")) return account(r);
        if (host.equals("passport.example")) return avatarUpload(r);
        if (host.equals("upload.example")) return fileUpload(r);
        if (host.equals("payments.example")) return payData(r);
        if (host.equals("lxbjs.baidu.com")) return callback(r);
        if (host.equals("quiz-api.example")) return quiz(r);
        if (host.equals("xk.example") && r.path.startsWith("/api/")) return xk(r);
        if (host.equals("orders.example")) return payOrder(r);
        if (r.params.containsKey("mod") && !host.equals("courses.example") && !host.equals("cart.example")) {
            return modAct(r);
        }
        return page(r);
    }

    Response modAct(Request r) {
        String key = r.param("mod") + "/" + r.param("act") + "/" + r.param("do");
        switch (key) {
            // home, albums, tags
            case "index/index/index2": return homeIndex(r);
            case "index/index/index": return homeIndexOld();
            case "index/index/praiselist": return ok(homeCourses(praised()));
            case "index/index/albumlist":
            case "index/index/albumlistbanner": return albumList();
            case "index/index/albumcomment": return albumComments(r);
            case "index/individuation/set_select_tags":
            case "index/individuation/update_select_tags": return setTags(r);
            case "index/individuation/del_user_tags": return deleteTags(r);
            case "index/individuation/get_select_tags": return ok(allTags());
            case "index/individuation/get_select_tags2": return ok(tagGroups(r));
            case "index/individuation/manager_tags": return ok(obj("mine", geneTags(tagsOf(r)), "height_level", tagGroups(r)));
            case "index/individuation/get_courses": return ok(homeCourses(firstOf(tagCourses(r.number("tag_id")), 4)));
            case "index/individuation/get_allcourses": return ok(homeCourses(tagCourses(r.number("tag_id"))));
            case "index/individuation/get_like_courses": return ok(homeCourses(likedCourses(r)));
            case "interface/boot/load": return bootList();
            // categories and search
            case "category/index/firstcate": return firstCategories();
            case "category/index/secondcate": return ok(secondCategories(r.param("first_category_id")));
            case "personallty/category/getpersoncategory": return personalCategories(r);
            case "search/course/priceconfig": return priceConfig();
            case "search/course/index": return searchCourses(r);
            case "search/mobile/keyword":
            case "search/mobile/suggest": return searchWords(r);
            // courses
            case "course/info/courseinfo": return courseInfo(r);
            case "course/info/catalog": return catalog(r);
            case "course/info/classdetails": return classDetails(r);
            case "course/info/details": return courseDetails(r);
            case "course/info/afterclass": return afterClass(r);
            case "course/record/add": return courseRecord(r);
            case "course/buy/freeBuy": return freeBuy(r);
            case "course/collect/cancelcollect": return cancelCourseCollects(r);
            case "school/collect/cancelcollect": return cancelSchoolCollects(r);
            case "course/collect/list":
            case "course/collect/add":
            case "course/collect/delete":
            case "school/collect/list":
            case "school/collect/add":
            case "school/collect/delete": return collect(r);
            case "course/vote/list": return voteList(r);
            case "course/vote/vote": return vote(r);
            case "video/play/auth": return videoAuth(r);
            case "video/play/trail_play": return trailPlay(r);
            case "pkg/index/getpkg": return ok(homeCourses(packageCourses()));
            case "pkg/index/click": store.stat("package_click", r.params); return ok(null);
            case "pkg/index/getcourse": return claimPackage(r);
            // schools
            case "school/info/": return schoolInfo(r);
            case "school/info/courseList": return json(popCourses(store.schoolCourses(r.number("sid")), false));
            case "school/info/prelectList": return json(popCourses(store.schoolCourses(r.number("sid")), true));
            case "school/customer/questionlist": return customerQuestions(r);
            case "school/customer/answer": return customerAnswer(r);
            case "interface/offline/get_status": return ok(obj("status", 1, "ucid", "uc" + r.number("sid")));
            case "gensee/index/getclassroom": return classroom(r);
            // users
            case "interface/study/studyClass": return studyClass(r);
            case "interface/msg/notice": return noticeList(r);
            case "usercenter/index/notice": return ok(obj("count_for_order_pay", unpaidOrders(store.uidOf(r.params))));
            case "user/pushAndroid/": return push(r);
            case "user/login/": return login(r);
            case "user/register/": return register(r);
            case "user/update/": return updateUser(r);
            case "usercenter/course/list": return myCourses(r);
            case "app/version/check": return json(obj("code", 0, "url", "notUpdate"));
            case "feedback/add/": store.stat("feedback", r.params); return code(0, "ok");
            case "recommend/mobile/software": return json(apps());
            case "note/note/clist": return noteCourses(r);
            case "note/note/cnlist": return courseNotes(r);
            case "student/quiz/": return myQuizzes(r);
            case "quiz/quiz/quizlist": return quizList(r);
            case "student/coupon/getCoupon": return claimCoupon(r);
            case "faq/question/list": return questionList(r, "course");
            case "faq/question/asklist": return questionList(r, "asked");
            case "faq/question/answerlist": return questionList(r, "answered");
            case "faq/question/info": return questionInfo(r);
            case "faq/question/ask": return ask(r);
            case "faq/question/answer": return answer(r);
            case "faq/question/thank": return thank(r);
            // orders
            case "order/info/list": return orderList(r);
            case "order/info/details": return orderDetails(r);
            case "order/info/cancelorder": return cancelOrder(r);
            case "order/info/refund": return refund(r);
            case "order/info/refunddetails": return refundDetails(r);
            // statistics
            case "log/acquisition/collect": store.stat("log", r.params); return ok(null);
            default:
                if (r.param("mod").equals("stat")) {
                    store.stat(r.param("do"), r.params);
                    // the player reads its play report's answer as the text 1 (else it keeps the report as unsent)
                    if (r.param("do").equals("videoplay")) return text("text/plain", "1");
                    return code(0, "ok");
                }
                return null;
        }
    }

    // ---- shapes shared by several answers ----

    JSONObject school(long sid) {
        JSONObject school = store.schools.get(sid);
        return school == null ? new JSONObject() : school;
    }

    String teacherName(long uid) {
        JSONObject t = store.teachers.get(uid);
        return t == null ? "" : t.getString("name");
    }

    static String logoUrl(long sid) {
        String md5 = Store.md5("" + sid);
        return "https://www.example/upload/logo/" + md5.substring(0, 2) + "/" + md5.substring(2, 4) + "/" + sid + "_big.jpg";
    }

    static String avatarUrl(long uid) {
        String md5 = Store.md5("" + uid);
        return "https://img.example/" + md5.substring(0, 2) + "/" + md5.substring(2, 4) + "/" + uid + "_middle_avatar.jpg";
    }

    static String videoUrl(JSONObject cls, long vid, boolean preview) {
        return "https://files.example/video/" + cls.getLongValue("course_id") + "/" + cls.getLongValue("cid") + "/"
                + (preview ? "p" + vid + "-prev.mp4" : "v" + vid + "-720p.mp4");
    }

    String nickname(long uid) {
        JSONObject u = store.user(uid);
        if (u != null) return u.getString("nickname");
        return teacherName(uid);
    }

    int classCount(JSONObject course) {
        int n = 0;
        for (Object st : course.getJSONArray("steps")) n += ((JSONObject) st).getJSONArray("classes").size();
        return n;
    }

    /** Start time of the next (or current) live class of a course, 0 if none. */
    long nextLive(JSONObject course) {
        long best = 0;
        for (JSONObject cls : classesOf(course)) {
            int type = cls.getIntValue("type");
            if ((type == 1 || type == 3 || type == 4) && Store.liveStatus(cls) < 3) {
                long t = cls.getLongValue("start_time");
                if (best == 0 || t < best) best = t;
            }
        }
        return best;
    }

    List<JSONObject> classesOf(JSONObject course) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object st : course.getJSONArray("steps")) {
            for (Object c : ((JSONObject) st).getJSONArray("classes")) list.add((JSONObject) c);
        }
        return list;
    }

    boolean hasTrial(JSONObject course) {
        for (JSONObject cls : classesOf(course)) {
            if (cls.getIntValue("trail") == 2) return true;
        }
        return false;
    }

    static int saleStatus(JSONObject course) {
        return course.getLongValue("pay_end_time") < Store.now() ? 3 : 1;
    }

    /** How long a course stays valid after enrolment, in seconds; 0: no end. */
    static long expiry(JSONObject course) {
        return course.getLongValue("valid_days") * Store.DAY;
    }

    JSONObject homeCourse(JSONObject c) {
        return obj("course_id", c.getLongValue("course_id"), "sid", c.getLongValue("sid"), "course_name", c.getString("name"),
                "pattern", 0, "link_url", "", "school_name", school(c.getLongValue("sid")).getString("name"),
                "photo_url", c.getString("photo_url"), "student_number", store.studentCount(c), "cost", c.getLongValue("cost"),
                "brief", c.getString("brief"), "pay_end_time", c.getLongValue("pay_end_time"));
    }

    JSONArray homeCourses(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject c : list) a.add(homeCourse(c));
        return a;
    }

    JSONObject courseItem(JSONObject c) {
        return obj("course_id", c.getLongValue("course_id"), "course_name", c.getString("name"), "sid", c.getLongValue("sid"),
                "school_name", school(c.getLongValue("sid")).getString("name"), "prelect_start_time", nextLive(c),
                "class_number", classCount(c), "expiry_time", expiry(c), "pay_end_time", c.getLongValue("pay_end_time"),
                "cost", c.getLongValue("cost"), "is_trial", hasTrial(c), "photo_url", c.getString("photo_url"),
                "student_number", store.studentCount(c), "pay_student_limit", c.getIntValue("pay_student_limit"));
    }

    /** The capitalised course rows of api1 (school course lists, collects). */
    JSONArray popCourses(List<JSONObject> list, boolean liveOnly) {
        JSONArray a = new JSONArray();
        for (JSONObject c : list) {
            long live = nextLive(c);
            if (liveOnly && live == 0) continue;
            a.add(obj("SID", c.getLongValue("sid"), "CourseID", c.getLongValue("course_id"), "CourseName", c.getString("name"),
                    "ClassNumber", classCount(c), "StudentNumber", store.studentCount(c), "PhotoURL", c.getString("photo_url"),
                    "SchoolName", school(c.getLongValue("sid")).getString("name"), "Cost", c.getLongValue("cost"),
                    "Type", live > 0 ? "live" : "video", "SaleStatus", saleStatus(c), "PayEndTime", c.getLongValue("pay_end_time"),
                    "PrelectTime", live));
        }
        return a;
    }

    static <T> List<T> firstOf(List<T> list, int n) {
        return list.size() > n ? new ArrayList<T>(list.subList(0, n)) : list;
    }

    List<JSONObject> allCourses() {
        synchronized (store) {
            return new ArrayList<JSONObject>(store.courses.values());
        }
    }

    // ---- home ----

    List<JSONObject> praised() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : allCourses()) {
            for (JSONObject v : store.votesOf(c.getLongValue("course_id"))) {
                if (v.getIntValue("appraise") == 1) {
                    list.add(c);
                    break;
                }
            }
        }
        return list;
    }

    List<JSONObject> hottest() {
        List<JSONObject> list = allCourses();
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return store.studentCount(b) - store.studentCount(a);
            }
        });
        return list;
    }

    String who(Request r) {
        long uid = store.uidOf(r.params);
        return uid != 0 ? "" + uid : "device:" + r.param("cuid");
    }

    Set<Integer> tagsOf(Request r) {
        synchronized (store) {
            return new LinkedHashSet<Integer>(store.tagsOf(who(r)));
        }
    }

    Response homeIndex(Request r) {
        JSONArray modules = new JSONArray();
        List<JSONObject> recommend = new ArrayList<JSONObject>();
        for (Long id : store.homeRecommend) {
            if (store.course(id) != null) recommend.add(store.course(id));
        }
        modules.add(obj("module_type", 2, "data", homeCourses(recommend)));
        modules.add(obj("module_type", 4, "data", albums()));
        modules.add(obj("module_type", 3, "data", homeCourses(firstOf(hottest(), 4))));
        Set<Integer> tags = tagsOf(r);
        for (Integer tag : tags) {
            modules.add(obj("module_type", 5, "data", obj("tag_id", tag, "tag_name", store.tagName(tag))));
        }
        return ok(obj("individuation_state", tags.isEmpty() ? 0 : 1, "modules", modules));
    }

    /** The older home page: banners, four praised courses, the albums and the excellent courses. */
    Response homeIndexOld() {
        List<JSONObject> focus = new ArrayList<JSONObject>();
        for (Long id : store.homeRecommend) {
            if (store.course(id) != null) focus.add(store.course(id));
        }
        return ok(obj("focus_recommend", homeCourses(focus), "praise_recommend", homeCourses(firstOf(hottest(), 4)),
                "album_recommend", albums(), "excellent_courses", homeCourses(allCourses())));
    }

    JSONArray albums() {
        JSONArray a = new JSONArray();
        for (Object o : store.albums) {
            JSONObject al = (JSONObject) o;
            long id = al.getLongValue("album_id");
            String link = al.getString("link_url");
            a.add(obj("album_id", id, "title", al.getString("title"), "photo_url", "https://images.example/album/" + id + ".jpg",
                    "link_url", link == null ? "https://courses.example/album/" + id + ".html" : link, "pattern", al.getIntValue("pattern")));
        }
        return a;
    }

    Response albumList() {
        return ok(albums());
    }

    /** One album (special topic): its header, its courses and what users said about it. */
    Response albumComments(Request r) {
        for (Object a : albums()) {
            JSONObject al = (JSONObject) a;
            if (!al.getString("album_id").equals(r.param("album_id"))) continue;
            JSONObject seed = null;
            for (Object o : store.albums) {
                if (((JSONObject) o).getString("album_id").equals(r.param("album_id"))) seed = (JSONObject) o;
            }
            JSONArray courses = new JSONArray(), comments = new JSONArray();
            for (Object id : seed.getJSONArray("courses")) {
                JSONObject c = store.course(((Number) id).longValue());
                if (c != null) courses.add(homeCourse(c));
            }
            for (Object c : seed.getJSONArray("comments")) comments.add(obj("content", c));
            JSONObject first = courses.isEmpty() ? new JSONObject() : courses.getJSONObject(0);
            al.put("message", seed.getString("title") + ": " + courses.size() + " courses");
            al.put("course_id", first.getLongValue("course_id"));
            al.put("sid", first.getLongValue("sid"));
            al.put("course_list", courses);
            al.put("count", comments.size());
            al.put("data_list", comments);
            return ok(al);
        }
        return fail(20001, "专题不存在");
    }

    Response setTags(Request r) {
        Set<Integer> tags = new LinkedHashSet<Integer>();
        for (String t : r.param("tag_ids").split("[,\\[\\]\" ]+")) {
            if (!t.isEmpty() && store.tagName((int) Store.num(t)) != null) tags.add((int) Store.num(t));
        }
        synchronized (store) {
            Set<Integer> mine = store.tagsOf(who(r));
            mine.clear();
            mine.addAll(tags);
        }
        return ok(null);
    }

    /** Drops tags; answers [how many are left], the home's tag module reloading the page at 0. */
    Response deleteTags(Request r) {
        synchronized (store) {
            Set<Integer> mine = store.tagsOf(who(r));
            for (String t : r.param("tag_ids").split("[,\\[\\]\" ]+")) {
                if (!t.isEmpty()) mine.remove((int) Store.num(t));
            }
            JSONArray left = new JSONArray();
            left.add(mine.size());
            return ok(left);
        }
    }

    /** Every tag a user may pick, as the tag picker reads them. */
    JSONArray allTags() {
        JSONArray a = new JSONArray();
        for (Object g : store.tagGroups) {
            for (Object t : ((JSONObject) g).getJSONArray("tags")) {
                JSONObject tag = (JSONObject) t;
                a.add(obj("tag_id", tag.getIntValue("tag_id"), "tag_name", tag.getString("tag_name")));
            }
        }
        return a;
    }

    JSONArray geneTags(Set<Integer> tags) {
        JSONArray a = new JSONArray();
        for (Integer tag : tags) a.add(obj("tag_id", tag, "p_name", store.tagGroupName(tag), "tag_name", store.tagName(tag)));
        return a;
    }

    JSONArray tagGroups(Request r) {
        JSONArray groups = new JSONArray();
        for (Object g : store.tagGroups) {
            JSONObject group = (JSONObject) g;
            JSONArray tags = new JSONArray();
            for (Object t : group.getJSONArray("tags")) {
                JSONObject tag = (JSONObject) t;
                tags.add(obj("tag_id", tag.getIntValue("tag_id"), "p_name", group.getString("name"), "tag_name", tag.getString("tag_name")));
            }
            groups.add(obj("name", group.getString("name"), "tags", tags));
        }
        return groups;
    }

    List<JSONObject> tagCourses(long tagId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : hottest()) {
            if (c.getJSONArray("tags").contains((int) tagId)) list.add(c);
        }
        return list;
    }

    List<JSONObject> likedCourses(Request r) {
        Set<JSONObject> set = new LinkedHashSet<JSONObject>();
        for (Integer tag : tagsOf(r)) set.addAll(tagCourses(tag));
        return new ArrayList<JSONObject>(set.isEmpty() ? hottest() : set);
    }

    Response bootList() {
        JSONArray a = new JSONArray();
        for (Object o : store.boot) {
            JSONObject b = (JSONObject) o;
            a.add(obj("boot_id", b.getIntValue("boot_id"), "image", "https://images.example/boot/" + b.getIntValue("boot_id") + ".jpg",
                    "link_url", b.getString("link_url"), "start_time", store.started - Store.DAY, "end_time", store.started + 30L * Store.DAY,
                    "hold_time", b.getIntValue("hold_time"), "show_type", b.getIntValue("show_type"),
                    "subject", b.getString("subject"), "description", b.getString("description")));
        }
        return ok(a);
    }

    // ---- categories and search ----

    static JSONObject category(JSONObject c) {
        return obj("category_id", c.getString("id"), "category_name", c.getString("name"), "sort", c.getIntValue("sort"));
    }

    Response firstCategories() {
        JSONArray a = new JSONArray();
        for (Object o : store.categories) a.add(category((JSONObject) o));
        return ok(a);
    }

    /** Second-level categories, each with its third level under "categoryBeans". */
    JSONArray secondCategories(String firstId) {
        JSONArray a = new JSONArray();
        for (Object o : store.categories) {
            JSONObject first = (JSONObject) o;
            if (!first.getString("id").equals(firstId)) continue;
            for (Object so : first.getJSONArray("children")) a.add(superCategory((JSONObject) so));
        }
        return a;
    }

    static JSONObject superCategory(JSONObject second) {
        JSONObject sc = category(second);
        JSONArray third = new JSONArray();
        for (Object t : second.getJSONArray("children")) third.add(category((JSONObject) t));
        sc.put("categoryBeans", third);
        return sc;
    }

    /** The second-level categories of the courses a user studies, else of the most studied courses. */
    Response personalCategories(Request r) {
        long uid = store.uidOf(r.params);
        Set<String> ids = new LinkedHashSet<String>();
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject c : hottest()) {
            if (store.isEnrolled(uid, c.getLongValue("course_id"))) mine.add(c);
        }
        for (JSONObject c : mine.isEmpty() ? hottest() : mine) ids.add(store.categoryPath(c).get(1));
        JSONArray a = new JSONArray();
        for (Object o : store.categories) {
            for (Object so : ((JSONObject) o).getJSONArray("children")) {
                if (ids.contains(((JSONObject) so).getString("id"))) a.add(superCategory((JSONObject) so));
            }
        }
        return ok(a);
    }

    Response priceConfig() {
        JSONArray a = new JSONArray();
        for (Object o : store.prices) {
            JSONObject p = (JSONObject) o;
            a.add(obj("price_state", p.getIntValue("maxprice") > 0 ? "2" : "1", "price_name", p.getString("price_name"),
                    "minprice", p.getIntValue("minprice"), "maxprice", p.getIntValue("maxprice")));
        }
        return ok(a);
    }

    /**
     * Full text (keyword: name, brief, school and category names), today's live courses (today) or filtered (cateid, charge 1 free / 2 priced
     * between minprice and maxprice), sorted (sort "student" most students first, "time" newest first,
     * else as listed), paged.
     */
    Response searchCourses(Request r) {
        String keyword = r.param("keyword").trim().toLowerCase();
        String cate = r.param("cateid");
        String charge = r.param("charge");
        boolean today = r.param("today").equals("1");
        if (!keyword.isEmpty()) store.search(r.param("keyword").trim());
        List<JSONObject> found = new ArrayList<JSONObject>();
        long dayStart = Store.now() - Store.now() % Store.DAY, dayEnd = dayStart + Store.DAY;
        for (JSONObject c : allCourses()) {
            String text = (c.getString("name") + " " + c.getString("brief") + " " + school(c.getLongValue("sid")).getString("name")
                    + store.categoryNames(c)).toLowerCase();
            if (!keyword.isEmpty() && !text.contains(keyword)) continue;
            if (!cate.isEmpty() && !cate.equals("null") && !cate.equals("0") && !store.categoryPath(c).contains(cate)) continue;
            long cost = c.getLongValue("cost");
            if (charge.equals("1") && cost != 0) continue;
            if (charge.equals("2") && (cost == 0 || cost < r.number("minprice") || (r.number("maxprice") > 0 && cost > r.number("maxprice")))) continue;
            if (today) {
                long live = nextLive(c);
                if (live == 0 || live >= dayEnd) continue;
            }
            found.add(c);
        }
        final String sort = r.param("sort");
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (sort.equals("student")) return store.studentCount(b) - store.studentCount(a);
                if (sort.equals("time")) return Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time"));
                return 0;
            }
        });
        return ok(coursePage(found, r, today ? "class_list" : "data_list"));
    }

    /** One page of courses as search/course/index answers them, with brief and is_bought for the old screens. */
    JSONObject coursePage(List<JSONObject> found, Request r, String listKey) {
        long uid = store.uidOf(r.params);
        int limit = (int) Math.max(1, r.number("limit") == 0 ? 10 : r.number("limit"));
        int page = (int) Math.max(1, r.number("page"));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
            JSONObject item = courseItem(found.get(i));
            item.put("brief", found.get(i).getString("brief"));
            item.put("is_bought", store.isEnrolled(uid, found.get(i).getLongValue("course_id")) ? 1 : 0);
            items.add(item);
        }
        return obj(listKey, items, "page", page, "page_count", (found.size() + limit - 1) / limit, "total_num", found.size());
    }

    /** The courses a user is enrolled in (old user centre). */
    Response myCourses(Request r) {
        return ok(coursePage(myCourses(store.uidOf(r.params)), r, "data_list"));
    }

    List<JSONObject> myCourses(long uid) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject c : allCourses()) {
            if (store.isEnrolled(uid, c.getLongValue("course_id"))) mine.add(c);
        }
        return mine;
    }

    /** Hot words (most searched first, then the seeded ones), or suggestions for a keyword. */
    Response searchWords(Request r) {
        JSONArray a = new JSONArray();
        if (r.param("do").equals("keyword")) {
            List<String> words = new ArrayList<String>(store.hotWords);
            final Map<String, Integer> counts;
            synchronized (store) {
                counts = new HashMap<String, Integer>(store.searchCounts);
            }
            for (String w : counts.keySet()) {
                if (!words.contains(w)) words.add(w);
            }
            Collections.sort(words, new Comparator<String>() {
                @Override
                public int compare(String x, String y) {
                    return (counts.containsKey(y) ? counts.get(y) : 0) - (counts.containsKey(x) ? counts.get(x) : 0);
                }
            });
            a.addAll(firstOf(words, (int) (r.number("limit") == 0 ? 10 : r.number("limit"))));
        } else {
            String k = r.param("keyword").trim().toLowerCase();
            for (JSONObject c : allCourses()) {
                if (!k.isEmpty() && c.getString("name").toLowerCase().contains(k)) a.add(c.getString("name"));
            }
            for (String w : store.hotWords) {
                if (!k.isEmpty() && w.toLowerCase().contains(k) && !a.contains(w)) a.add(w);
            }
        }
        return json(a);
    }

    // ---- courses ----

    JSONObject courseOf(Request r) {
        return store.course(r.number("course_id", "courseid", "courseId"));
    }

    Response courseInfo(Request r) {
        JSONObject c = courseOf(r);
        if (c == null) return fail(20001, "课程不存在");
        long uid = store.uidOf(r.params);
        long courseId = c.getLongValue("course_id");
        boolean collected;
        synchronized (store) {
            collected = Store.set(store.collectCourses, uid).contains(courseId);
        }
        return ok(obj("course_id", courseId, "course_name", c.getString("name"), "sale_status", saleStatus(c),
                "student_number", store.studentCount(c), "cost", c.getLongValue("cost"), "pay_end_time", c.getLongValue("pay_end_time"),
                "pay_student_limit", c.getIntValue("pay_student_limit"), "live_student_limit", c.getIntValue("live_student_limit"),
                "photo_url", c.getString("photo_url"), "school_name", school(c.getLongValue("sid")).getString("name"),
                "is_bought", store.isEnrolled(uid, courseId) ? 1 : 0, "is_collect", collected ? 1 : 0,
                "appraise_count", store.votesOf(courseId).size(), "is_vote", store.vote(uid, courseId) != null ? 1 : 0,
                "brief", c.getString("brief"), "sid", c.getLongValue("sid")));
    }

    JSONObject classJson(JSONObject cls) {
        int type = cls.getIntValue("type");
        JSONObject o = obj("valid", 1, "cid", cls.getLongValue("cid"), "trail_flag", cls.getIntValue("trail"),
                "teacher_uid", cls.getLongValue("teacher"), "class_name", cls.getString("name"), "study_type", type,
                "teacher_name", teacherName(cls.getLongValue("teacher")));
        if (type == 2) {
            JSONArray videos = new JSONArray();
            long size = 0, seconds = 0;
            for (Object v : cls.getJSONArray("videos")) {
                JSONObject video = (JSONObject) v;
                String url = videoUrl(cls, video.getLongValue("vid"), false);
                size += Media.video(url).length;
                seconds += video.getLongValue("seconds");
                videos.add(obj("vid", video.getLongValue("vid"), "title", video.getString("title"), "status", 1,
                        "file_url", url, "time_length", video.getLongValue("seconds")));
            }
            o.put("video_size", size / 1024);
            o.put("video_status", 1);
            o.put("video_time_length", seconds);
            o.put("video_list", videos);
        } else if (type == 1 || type == 3) {
            o.put("prelect_start_time", cls.getLongValue("start_time"));
            o.put("prelect_time_length", cls.getLongValue("length"));
            o.put("prelect_status", Store.liveStatus(cls));
        } else if (type == 4) {
            o.put("offline_start_time", cls.getLongValue("start_time"));
            o.put("offline_time_length", cls.getLongValue("length"));
            o.put("offline_info", cls.getJSONArray("offline"));
        }
        return o;
    }

    JSONArray steps(JSONObject c) {
        JSONArray steps = new JSONArray();
        for (Object st : c.getJSONArray("steps")) {
            JSONObject step = (JSONObject) st;
            JSONArray list = new JSONArray();
            for (Object cls : step.getJSONArray("classes")) list.add(classJson((JSONObject) cls));
            steps.add(obj("step_id", step.getIntValue("step_id"), "step_name", step.getString("name"), "class_list", list));
        }
        return steps;
    }

    Response catalog(Request r) {
        JSONObject c = courseOf(r);
        return c == null ? fail(20001, "课程不存在") : ok(steps(c));
    }

    /** One class (sid, cid) with its brief, or, asked for a course without a class, the course's classes. */
    Response classDetails(Request r) {
        JSONObject cls = store.classes.get(r.number("cid", "class_id"));
        if (cls == null) {
            JSONObject c = courseOf(r);
            return c == null ? fail(20001, "课时不存在") : ok(steps(c));
        }
        JSONObject o = classJson(cls);
        JSONObject c = store.course(cls.getLongValue("course_id"));
        o.put("biref", cls.getString("name") + ": " + c.getString("brief"));
        o.put("course_id", c.getLongValue("course_id"));
        o.put("course_name", c.getString("name"));
        return ok(o);
    }

    JSONObject voteItem(JSONObject v) {
        return obj("vote_text", v.getString("text"), "is_anoy", v.getIntValue("anoy"), "voter_name", nickname(v.getLongValue("uid")),
                "voter_avatar", avatarUrl(v.getLongValue("uid")), "vote_time", v.getLongValue("create_time"),
                "appraise", v.getIntValue("appraise"));
    }

    JSONObject teacherJson(long uid) {
        JSONObject t = store.teachers.get(uid);
        return obj("uid", uid, "teacher_name", t.getString("name"), "brief", t.getString("brief"),
                "avatar", avatarUrl(uid), "auth", t.getBooleanValue("auth"));
    }

    /** The course page's detail tab: course_info, vote_info, shcool_info and teacher_info. */
    Response courseDetails(Request r) {
        JSONObject c = courseOf(r);
        if (c == null) return fail(20001, "课程不存在");
        long courseId = c.getLongValue("course_id");
        int good = 0, middle = 0, bad = 0;
        JSONArray voteList = new JSONArray();
        for (JSONObject v : store.votesOf(courseId)) {
            int a = v.getIntValue("appraise");
            if (a == 1) good++;
            else if (a == 2) middle++;
            else bad++;
            voteList.add(voteItem(v));
        }
        int total = good + middle + bad;
        long paid = 0;
        synchronized (store) {
            for (JSONObject o : store.orders.values()) {
                if (o.getLongValue("course_id") == courseId && o.getIntValue("pay_status") == Store.PAY_DONE) paid++;
            }
        }
        JSONObject courseInfo = obj("course_name", c.getString("name"), "pay_student_number", paid, "student_number", store.studentCount(c),
                "appraise_good_count", good, "appraise_middle_count", middle, "appraise_bad_count", bad,
                "satisficing", total == 0 ? 100.0 : Math.round(1000.0 * good / total) / 10.0, "brief", c.getString("brief"),
                "save_flag", 0, "assure_time_length", c.getIntValue("assure_days") * (long) Store.DAY);
        JSONObject school = schoolJson(c.getLongValue("sid"), store.uidOf(r.params));
        JSONArray teachers = new JSONArray();
        Set<Long> ids = new LinkedHashSet<Long>();
        for (JSONObject cls : classesOf(c)) ids.add(cls.getLongValue("teacher"));
        for (Long id : ids) {
            if (store.teachers.containsKey(id)) teachers.add(teacherJson(id));
        }
        return ok(obj("course_info", courseInfo, "vote_info", obj("count", voteList.size(), "data_list", voteList),
                "shcool_info", school, "teacher_info", obj("count", teachers.size(), "data_list", teachers)));
    }

    /** The school as the course page's Gson bean reads it. */
    JSONObject schoolJson(long sid, long uid) {
        JSONObject sc = school(sid);
        boolean collected;
        synchronized (store) {
            collected = Store.set(store.collectSchools, uid).contains(sid);
        }
        List<JSONObject> courses = store.schoolCourses(sid);
        int students = 0, prelect = 0;
        for (JSONObject c : courses) {
            students += store.studentCount(c);
            if (nextLive(c) > 0) prelect++;
        }
        return obj("school_name", sc.getString("name"), "photo_url", logoUrl(sid), "prelectNum", prelect, "hasCollect", collected,
                "brief", sc.getString("brief"), "nickName", sc.getString("nick_name"), "totalAppraise", schoolVotes(sid),
                "createTime", sc.getLongValue("create_time"), "notice", sc.getString("notice"), "goodRate", goodRate(sc),
                "course_salen_umber", courses.size(), "collectNumber", collectors(sid), "appraise_score", Math.round(sc.getFloatValue("good_rate") * 5),
                "student_number", students, "ChannelID", sc.getLongValue("channel_id"), "satisficing", (double) goodRate(sc),
                "schoolId", sid, "htmlBrief", "<p>" + sc.getString("brief") + "</p>", "teacherList", schoolTeachers(sc));
    }

    /** Satisfaction in percent, as the pages show it ("96%"). */
    static float goodRate(JSONObject school) {
        return Math.round(school.getFloatValue("good_rate") * 1000) / 10f;
    }

    JSONArray schoolTeachers(JSONObject school) {
        JSONArray a = new JSONArray();
        for (Object t : school.getJSONArray("teachers")) a.add(teacherJson(((Number) t).longValue()));
        return a;
    }

    int schoolVotes(long sid) {
        int n = 0;
        for (JSONObject c : store.schoolCourses(sid)) n += store.votesOf(c.getLongValue("course_id")).size();
        return n;
    }

    int collectors(long sid) {
        int n = 0;
        synchronized (store) {
            for (Set<Long> set : store.collectSchools.values()) {
                if (set.contains(sid)) n++;
            }
        }
        return n;
    }

    JSONArray coursewares(JSONObject c) {
        JSONArray a = new JSONArray();
        int i = 0;
        for (Object o : c.getJSONArray("coursewares")) {
            JSONObject w = (JSONObject) o;
            String url = "https://files.example/doc/" + c.getLongValue("course_id") + "/" + (++i) + "." + w.getString("ext");
            a.add(obj("title", w.getString("title"), "file_url", url, "extension", w.getString("ext"), "file_size", Media.file(url).length));
        }
        return a;
    }

    List<JSONObject> quizzesOf(long courseId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject q : store.quizzes.values()) {
                if (q.getLongValue("course_id") == courseId) list.add(q);
            }
        }
        return list;
    }

    List<JSONObject> notesOf(long uid, long courseId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject n : store.notes) {
                if (n.getLongValue("uid") == uid && (courseId == 0 || n.getLongValue("course_id") == courseId)) list.add(n);
            }
        }
        return list;
    }

    List<JSONObject> questionsOf(long courseId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject q : store.questions.values()) {
                if (q.getLongValue("course_id") == courseId) list.add(0, q);
            }
        }
        return list;
    }

    Response afterClass(Request r) {
        JSONObject c = courseOf(r);
        if (c == null) return fail(20001, "课程不存在");
        long courseId = c.getLongValue("course_id");
        JSONArray docs = coursewares(c);
        JSONArray quizList = new JSONArray();
        for (JSONObject q : quizzesOf(courseId)) {
            JSONObject cls = store.classes.get(q.getLongValue("cid"));
            quizList.add(obj("qid", q.getLongValue("qid"), "sid", q.getLongValue("sid"), "uid", cls == null ? 0 : cls.getLongValue("teacher"),
                    "cid", q.getLongValue("cid"), "name", q.getString("name"), "course_id", courseId,
                    "create_time", q.getLongValue("create_time"), "student_number", quizTakers(q.getLongValue("qid"))));
        }
        return ok(obj("note_count", notesOf(store.uidOf(r.params), courseId).size(), "questions_count", questionsOf(courseId).size(),
                "courseware_info", obj("count", docs.size(), "data_list", docs),
                "quiz_info", obj("count", quizList.size(), "data_list", quizList)));
    }

    Response courseRecord(Request r) {
        JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(r.params));
        rec.put("uid", store.uidOf(r.params));
        rec.put("time", Store.now());
        synchronized (store) {
            store.records.add(rec);
        }
        store.stat("course_record", r.params);
        return ok(null);
    }

    /** Free enrolment (CourseBuyApi): only for courses that cost nothing. */
    Response freeBuy(Request r) {
        JSONObject c = courseOf(r);
        long uid = store.uidOf(r.params);
        if (c == null || store.user(uid) == null) return json(obj("code", -1, "description", "课程或用户不存在"));
        if (c.getLongValue("cost") != 0) return json(obj("code", -2, "description", "该课程不是免费课程"));
        if (saleStatus(c) != 1) return json(obj("code", -3, "description", "课程已停止报名"));
        store.join(uid, c.getLongValue("course_id"));
        return json(obj("code", 0, "description", "报名成功"));
    }

    Response cancelCourseCollects(Request r) {
        long uid = store.uidOf(r.params);
        JSONObject ids;
        try {
            ids = JSON.parseObject(r.param("collects"));
        } catch (Exception e) {
            ids = null;
        }
        if (uid == 0 || ids == null || ids.isEmpty()) return fail(20001, "参数错误");
        synchronized (store) {
            for (String id : ids.keySet()) Store.set(store.collectCourses, uid).remove(Store.num(id));
        }
        return ok(null);
    }

    Response cancelSchoolCollects(Request r) {
        long uid = store.uidOf(r.params);
        JSONArray ids;
        try {
            ids = JSON.parseArray(r.param("sids"));
        } catch (Exception e) {
            ids = null;
        }
        if (uid == 0 || ids == null || ids.isEmpty()) return fail(20001, "参数错误");
        synchronized (store) {
            for (Object id : ids) Store.set(store.collectSchools, uid).remove(Store.num("" + id));
        }
        return ok(null);
    }

    /** api1 collects: list, add and delete of courses or schools. */
    Response collect(Request r) {
        long uid = store.uidOf(r.params);
        boolean course = r.param("mod").equals("course");
        String act = r.param("do");
        if (store.user(uid) == null) return act.equals("list") ? json(new JSONArray()) : code(-3, "请先登录");
        Set<Long> set;
        synchronized (store) {
            set = Store.set(course ? store.collectCourses : store.collectSchools, uid);
        }
        if (act.equals("list")) {
            List<Long> ids;
            synchronized (store) {
                ids = new ArrayList<Long>(set);
            }
            Collections.reverse(ids);
            if (course) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (Long id : ids) {
                    if (store.course(id) != null) list.add(store.course(id));
                }
                return json(popCourses(list, false));
            }
            JSONArray a = new JSONArray();
            for (Long sid : ids) {
                JSONObject sc = school(sid);
                a.add(obj("SID", sid, "SchoolName", sc.getString("name"), "SchoolLogoUrl", logoUrl(sid),
                        "NickName", sc.getString("nick_name"), "TotalAppraise", schoolVotes(sid)));
            }
            return json(a);
        }
        long id = course ? r.number("courseid") : r.number("sid");
        if (course ? store.course(id) == null : !store.schools.containsKey(id)) return code(-2, course ? "课程不存在" : "机构不存在");
        synchronized (store) {
            if (act.equals("add")) {
                return set.add(id) ? code(1, "收藏成功") : code(-1, "已经收藏过了");
            }
            return set.remove(id) ? code(1, "取消收藏成功") : code(-1, "没有收藏");
        }
    }

    Response voteList(Request r) {
        long courseId = r.number("courseid");
        long uid = store.uidOf(r.params);
        JSONArray list = new JSONArray();
        int limit = (int) (r.number("limit") == 0 ? 10 : r.number("limit"));
        int page = (int) Math.max(1, r.number("page"));
        List<JSONObject> votes = store.votesOf(courseId);
        for (int i = (page - 1) * limit; i < votes.size() && i < page * limit; i++) {
            JSONObject v = votes.get(i);
            long voter = v.getLongValue("uid");
            list.add(obj("VoteID", v.getLongValue("vote_id"), "SID", v.getLongValue("sid"), "CourseID", courseId,
                    "CourseName", store.course(courseId).getString("name"), "OID", 0, "UID", voter, "Appraise", v.getIntValue("appraise"),
                    "VoteText", v.getString("text"), "CreateTime", v.getLongValue("create_time"), "VoteIP", 0, "ReplayText", "",
                    "ReplayTime", 0, "ReplayIP", 0, "IsAnoy", v.getIntValue("anoy"), "AddVoteText", "", "AddVoteTime", 0,
                    "UpdateTime", v.getLongValue("create_time"), "NickName", nickname(voter), "Avatar", avatarUrl(voter)));
        }
        boolean mayVote = store.isEnrolled(uid, courseId) && store.vote(uid, courseId) == null;
        return json(obj("VoteStatus", mayVote ? 1 : 0, "TotalCount", votes.size(), "DataList", list));
    }

    /** One vote a user and course, by enrolled users only; appraise 1 good, 2 middle, 3 bad. */
    Response vote(Request r) {
        long uid = store.uidOf(r.params);
        JSONObject c = courseOf(r);
        int appraise = (int) r.number("appraise");
        if (c == null || store.user(uid) == null) return code(-3, "课程或用户不存在");
        long courseId = c.getLongValue("course_id");
        if (!store.isEnrolled(uid, courseId)) return code(-2, "报名后才能评价");
        if (appraise < 1 || appraise > 3) return code(-4, "请选择评价");
        synchronized (store) {
            if (store.vote(uid, courseId) != null) return code(-1, "已经评价过了");
            store.addVote(uid, courseId, appraise, r.param("voteText"), 0, Store.now());
        }
        return code(1, "评价成功");
    }

    static final Pattern VIDEO = Pattern.compile("/video/(\\d+)/(\\d+)/([vp])(\\d+)-(720p|prev)\\.mp4");

    /** The key of a video file, given to users that may watch its class (any user for previews). */
    Response videoAuth(Request r) {
        long uid = store.uidOf(r.params);
        String key = r.param("key");
        JSONObject cls = store.classes.get(r.number("cid"));
        if (cls == null || key.length() < 2) return code(-2, "视频不存在");
        long vid = Store.num(key.substring(1));
        boolean found = false;
        for (Object v : cls.getJSONArray("videos") == null ? new JSONArray() : cls.getJSONArray("videos")) {
            if (((JSONObject) v).getLongValue("vid") == vid) found = true;
        }
        if (!found) return code(-2, "视频不存在");
        if (!key.startsWith("p") && !store.mayWatch(uid, cls)) return code(-1, "没有观看权限");
        return code(200, sealKey(Store.md5("video-key:" + key), uid));
    }

    /** The key as the app's KeyCipher opens it: DES (ECB, PKCS5) under the first 8 bytes of the uid's digits, hex. */
    static String sealKey(String key, long uid) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    java.util.Arrays.copyOf(String.valueOf(uid).getBytes(StandardCharsets.UTF_8), 8), "DES"));
            StringBuilder sb = new StringBuilder();
            for (byte b : c.doFinal(key.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Play URLs for a paid course not bought: trial classes whole (preview 0), other classes two minutes. */
    Response trailPlay(Request r) {
        JSONObject cls = store.classes.get(r.number("class_id", "cid"));
        if (cls == null || cls.getIntValue("type") != 2) return fail(20001, "课时不存在");
        boolean whole = r.number("preview") == 0;
        if (whole && cls.getIntValue("trail") != 2) return fail(20002, "该课时不能试听");
        JSONArray urls = new JSONArray(), keys = new JSONArray();
        for (Object v : cls.getJSONArray("videos")) {
            long vid = ((JSONObject) v).getLongValue("vid");
            urls.add(videoUrl(cls, vid, !whole));
            keys.add(sealKey(Store.md5("video-key:" + (whole ? "v" : "p") + vid), store.uidOf(r.params)));
        }
        return ok(obj("play_list", urls, "klist", keys));
    }

    List<JSONObject> packageCourses() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Long id : store.packages) {
            if (store.course(id) != null) list.add(store.course(id));
        }
        return list;
    }

    /** Claims the package courses named in courseid_arr for uid. */
    Response claimPackage(Request r) {
        long uid = store.uidOf(r.params);
        if (store.user(uid) == null) return fail(20003, "请先登录");
        String[] ids = r.param("courseid_arr").split("[,\\[\\]\" ]+");
        int n = 0;
        for (String id : ids) {
            if (id.isEmpty()) continue;
            if (!store.packages.contains(Store.num(id))) return fail(20002, "课程不在活动中");
            store.join(uid, Store.num(id));
            n++;
        }
        return n == 0 ? fail(20001, "参数错误") : ok(null);
    }

    // ---- schools ----

    Response schoolInfo(Request r) {
        long sid = r.number("sid");
        JSONObject sc = store.schools.get(sid);
        if (sc == null) return json(obj("SchoolName", null));
        JSONObject schoolBean = schoolJson(sid, store.uidOf(r.params));
        JSONArray teachers = new JSONArray();
        for (Object t : sc.getJSONArray("teachers")) {
            JSONObject teacher = store.teachers.get(((Number) t).longValue());
            teachers.add(obj("UID", teacher.getLongValue("uid"), "TeacherName", teacher.getString("name"), "Brief", teacher.getString("brief"),
                    "Avatar", avatarUrl(teacher.getLongValue("uid")), "Auth", teacher.getBooleanValue("auth")));
        }
        return json(obj("SID", sid, "SchoolName", sc.getString("name"), "SchoolLogoUrl", logoUrl(sid), "PrelectNum", schoolBean.get("prelectNum"),
                "HasCollect", schoolBean.get("hasCollect"), "TeacherList", teachers, "Brief", sc.getString("brief"), "NickName", sc.getString("nick_name"),
                "TotalAppraise", schoolBean.get("totalAppraise"), "CreateTime", sc.getLongValue("create_time"), "Notice", sc.getString("notice"),
                "GoodRate", goodRate(sc), "CourseSaleNumber", schoolBean.get("course_salen_umber"), "CollectNumber", schoolBean.get("collectNumber"),
                "StudentNumber", schoolBean.get("student_number"), "ChannelID", sc.getLongValue("channel_id"), "HtmlBrief", schoolBean.get("htmlBrief")));
    }

    Response customerQuestions(Request r) {
        JSONObject sc = store.schools.get(r.number("sid"));
        if (sc == null) return fail(20001, "机构不存在");
        JSONArray a = new JSONArray();
        for (Object o : sc.getJSONArray("customer_questions")) {
            JSONObject q = (JSONObject) o;
            a.add(obj("qid", q.getLongValue("qid"), "question", q.getString("question"), "create_time", sc.getLongValue("create_time")));
        }
        return ok(a);
    }

    Response customerAnswer(Request r) {
        JSONObject sc = store.schools.get(r.number("sid"));
        if (sc != null) {
            for (Object o : sc.getJSONArray("customer_questions")) {
                JSONObject q = (JSONObject) o;
                if (q.getLongValue("qid") == r.number("qid")) return ok(q.getString("answer"));
            }
        }
        return fail(20001, "问题不存在");
    }

    /** The live classroom of a class, for users that may attend it. */
    Response classroom(Request r) {
        long uid = r.number("uid");
        JSONObject cls = store.classes.get(r.number("cid"));
        JSONObject user = store.user(uid);
        if (cls == null || user == null) return json(obj("retcode", -1, "msg", "教室不存在"));
        JSONObject c = store.course(cls.getLongValue("course_id"));
        boolean teacher = cls.getLongValue("teacher") == uid;
        if (!teacher && c.getLongValue("cost") > 0 && !store.isEnrolled(uid, c.getLongValue("course_id"))) {
            return json(obj("retcode", -2, "msg", "购买课程后才能进入教室"));
        }
        String pwd = Store.md5("room:" + cls.getLongValue("cid")).substring(0, 8);
        return json(obj("retcode", 0, "msg", "ok", "data", obj("classroom_name", cls.getString("name"), "visible", "1",
                "user_identity", teacher ? "teacher" : "student", "host_addr", "live.example", "k", Store.md5("k:" + uid),
                "classroom_id", "" + cls.getLongValue("cid"), "sec", "plain", "enter_psw", pwd, "nick_name", user.getString("nickname"),
                "gensee_uid", 1000000000L + uid)));
    }

    // ---- users ----

    /** Classes studied (Count) and hours (Hour), from the user's play reports (stat videoplay). */
    Response studyClass(Request r) {
        Set<String> seen = new LinkedHashSet<String>();
        long seconds = studySeconds("" + store.uidOf(r.params), seen);
        return json(obj("Count", seen.size(), "Hour", seconds / 3600));
    }

    /** The seconds the user played, adding each class played to seen. */
    long studySeconds(String uid, Set<String> seen) {
        long seconds = 0;
        for (JSONObject st : store.stats("videoplay")) {
            JSONObject p = st.getJSONObject("params");
            if (!uid.equals(p.getString("uid"))) continue;
            seen.add(p.getString("courseid") + ":" + p.getString("cid"));
            seconds += Store.num(p.getString("length"));
        }
        return seconds;
    }

    List<JSONObject> notices(long uid, long minId, int limit) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        synchronized (store) {
            for (int i = store.notices.size() - 1; i >= 0 && list.size() < limit; i--) {
                JSONObject n = store.notices.get(i);
                long owner = n.getLongValue("uid");
                if ((owner == 0 || owner == uid) && (minId == 0 || n.getLongValue("msg_id") < minId)) list.add(n);
            }
        }
        return list;
    }

    Response noticeList(Request r) {
        long uid = store.uidOf(r.params);
        JSONArray a = new JSONArray();
        for (JSONObject n : notices(uid, r.number("min_id"), (int) (r.number("limit") == 0 ? 20 : r.number("limit")))) {
            JSONObject c = store.course(n.getLongValue("course_id"));
            JSONObject o = obj("msg_id", n.getLongValue("msg_id"), "type_id", n.getIntValue("type_id"), "title", n.getString("title"),
                    "description", n.getString("description"), "create_time", n.getLongValue("create_time"),
                    "pkg_content", n.getString("pkg_content"), "open_type", n.getString("pkg_content") == null ? 0 : 1,
                    "image", "https://images.example/notice/" + n.getLongValue("msg_id") + ".jpg");
            if (c != null) {
                // A time change names its class; its new start and end are that class's.
                JSONObject cls = store.classes.get(n.getLongValue("cid"));
                o.put("course_id", c.getLongValue("course_id"));
                o.put("sid", c.getLongValue("sid"));
                o.put("course_name", c.getString("name"));
                o.put("cost", c.getLongValue("cost"));
                o.put("class_count", classCount(c));
                o.put("from_time", cls == null ? 0 : cls.getLongValue("start_time"));
                o.put("to_time", cls == null ? 0 : cls.getLongValue("start_time") + cls.getLongValue("length"));
                o.put("image", c.getString("photo_url"));
            }
            a.add(o);
        }
        return ok(obj("count", a.size(), "notices", a));
    }

    Response push(Request r) {
        long uid = store.uidOf(r.params);
        synchronized (store) {
            store.pushSettings.put(uid, obj("token", r.param("token"), "disturb", r.param("disturb"), "time", r.param("time")));
        }
        return code(0, "ok");
    }

    JSONArray apps() {
        JSONArray a = new JSONArray();
        for (Object o : store.apps) {
            JSONObject app = ((JSONObject) o).clone();
            app.put("ThumbURL", "https://images.example/app/" + app.getIntValue("ID") + ".png");
            app.put("IosURL", "https://courses.example/app/" + app.getIntValue("ID") + ".html");
            app.put("AndroidURL", "https://courses.example/app/" + app.getIntValue("ID") + ".html");
            a.add(app);
        }
        return a;
    }

    Response noteCourses(Request r) {
        long uid = store.uidOf(r.params);
        Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        for (JSONObject n : notesOf(uid, 0)) {
            Long id = n.getLongValue("course_id");
            counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Long, Integer> e : counts.entrySet()) {
            JSONObject c = store.course(e.getKey());
            a.add(obj("CourseID", e.getKey(), "SID", c.getLongValue("sid"), "CourseName", c.getString("name"),
                    "CoursePic", c.getString("photo_url"), "NoteListCount", e.getValue()));
        }
        return json(obj("Code", 0, "MyNote", a));
    }

    Response courseNotes(Request r) {
        long uid = store.uidOf(r.params);
        Map<Long, JSONArray> byClass = new LinkedHashMap<Long, JSONArray>();
        for (JSONObject n : notesOf(uid, r.number("courseid"))) {
            Long cid = n.getLongValue("cid");
            if (!byClass.containsKey(cid)) byClass.put(cid, new JSONArray());
            byClass.get(cid).add(obj("CID", cid, "NoteID", n.getLongValue("note_id"), "CreateTime", n.getLongValue("create_time"),
                    "Timer", n.getLongValue("timer"), "VID", n.getLongValue("vid"), "Note", n.getString("note")));
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Long, JSONArray> e : byClass.entrySet()) {
            JSONObject cls = store.classes.get(e.getKey());
            a.add(obj("CID", e.getKey(), "ClassName", cls == null ? "" : cls.getString("name"), "NoteList", e.getValue()));
        }
        return json(obj("Code", 0, "MyNote", a));
    }

    int quizTakers(long qid) {
        int n = 0;
        synchronized (store) {
            for (String key : store.quizResults.keySet()) {
                if (key.endsWith(":" + qid)) n++;
            }
        }
        return n;
    }

    boolean finished(long uid, long qid) {
        synchronized (store) {
            return store.quizResults.containsKey(uid + ":" + qid);
        }
    }

    /** My quizzes (api2 student/quiz): the quizzes of the courses the user is enrolled in, paged by course. */
    Response myQuizzes(Request r) {
        long uid = store.uidOf(r.params);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject c : allCourses()) {
            if (store.isEnrolled(uid, c.getLongValue("course_id")) && !quizzesOf(c.getLongValue("course_id")).isEmpty()) mine.add(c);
        }
        int limit = (int) (r.number("limit") == 0 ? 10 : r.number("limit"));
        int page = (int) Math.max(1, r.number("page"));
        JSONArray courses = new JSONArray(), done = new JSONArray();
        for (int i = (page - 1) * limit; i < mine.size() && i < page * limit; i++) {
            JSONObject c = mine.get(i);
            JSONArray list = new JSONArray();
            int unfinished = 0;
            for (JSONObject q : quizzesOf(c.getLongValue("course_id"))) {
                boolean f = finished(uid, q.getLongValue("qid"));
                if (f) done.add(q.getLongValue("qid"));
                else unfinished++;
                list.add(paperQuiz(q, uid));
            }
            courses.add(obj("CourseID", c.getLongValue("course_id"), "SID", c.getLongValue("sid"), "CourseName", c.getString("name"),
                    "PhotoURL", c.getString("photo_url"), "UnfinishedQuizCnt", unfinished, "QuizList", obj("DataList", list)));
        }
        return json(obj("TotalPage", (mine.size() + limit - 1) / limit, "FinishedQuiz", done, "CourseList", obj("DataList", courses)));
    }

    JSONObject paperQuiz(JSONObject q, long uid) {
        JSONObject cls = store.classes.get(q.getLongValue("cid"));
        return obj("QID", q.getLongValue("qid"), "SID", q.getLongValue("sid"), "UID", uid, "CourseID", q.getLongValue("course_id"),
                "CID", q.getLongValue("cid"), "Name", q.getString("name"), "Finished", finished(uid, q.getLongValue("qid")) ? 3 : 0,
                "StudentNumber", quizTakers(q.getLongValue("qid")), "CreateTime", q.getLongValue("create_time"),
                "AssociateClass", cls == null ? "" : cls.getString("name"));
    }

    /** The course's quizzes by chapter and class, with the user's finished state (3 finished). */
    Response quizList(Request r) {
        JSONObject c = courseOf(r);
        if (c == null) return fail(20001, "课程不存在");
        long uid = store.uidOf(r.params);
        List<JSONObject> quizzes = quizzesOf(c.getLongValue("course_id"));
        JSONArray steps = new JSONArray();
        for (Object st : c.getJSONArray("steps")) {
            JSONObject step = (JSONObject) st;
            JSONArray classList = new JSONArray();
            for (Object co : step.getJSONArray("classes")) {
                JSONObject cls = (JSONObject) co;
                JSONArray list = new JSONArray();
                for (JSONObject q : quizzes) {
                    if (q.getLongValue("cid") != cls.getLongValue("cid")) continue;
                    list.add(obj("qid", q.getLongValue("qid"), "sid", q.getLongValue("sid"), "uid", uid, "course_id", q.getLongValue("course_id"),
                            "cid", q.getLongValue("cid"), "name", q.getString("name"), "finished", finished(uid, q.getLongValue("qid")) ? 3 : 0,
                            "student_number", quizTakers(q.getLongValue("qid")), "create_time", q.getLongValue("create_time")));
                }
                classList.add(obj("cid", cls.getLongValue("cid"), "class_name", cls.getString("name"), "class_quiz_list", list));
            }
            steps.add(obj("step_id", step.getIntValue("step_id"), "step_name", step.getString("name"), "class_list", classList));
        }
        return ok(steps);
    }

    /** A coupon of a school, once a user: 1 claimed, -1 claimed before, -2 no such coupon. */
    Response claimCoupon(Request r) {
        long uid = store.uidOf(r.params);
        JSONObject coupon = store.coupon(r.number("CouponID"));
        if (store.user(uid) == null) return code(-3, "请先登录");
        if (coupon == null || coupon.getLongValue("sid") != r.number("sid")) return code(-2, "优惠券不存在");
        synchronized (store) {
            return Store.set(store.userCoupons, uid).add(coupon.getLongValue("coupon_id")) ? code(1, "领取成功") : code(-1, "您已经领取过了");
        }
    }

    // ---- questions and answers ----

    JSONObject questionJson(JSONObject q, boolean withAnswers) {
        long uid = q.getLongValue("uid");
        JSONObject c = store.course(q.getLongValue("course_id"));
        boolean teacherAnswered = false;
        JSONArray answers = new JSONArray();
        for (Object o : q.getJSONArray("answers")) {
            JSONObject a = (JSONObject) o;
            long au = a.getLongValue("uid");
            boolean teacher = store.teachers.containsKey(au);
            teacherAnswered |= teacher;
            answers.add(obj("UID", au, "IsTeacher", teacher ? 1 : 0, "Platform", 2, "Thanks", a.getJSONArray("thanks").size(),
                    "Answer", a.getString("answer"), "CreateTime", a.getLongValue("create_time"), "NickName", nickname(au), "Avatar", avatarUrl(au)));
        }
        JSONObject o = obj("UID", uid, "CID", q.getLongValue("cid"), "CourseID", q.getLongValue("course_id"), "QID", q.getLongValue("qid"),
                "SID", q.getLongValue("sid"), "Asks", 1, "Answers", answers.size(), "Platform", 2, "CreateTime", q.getLongValue("create_time"),
                "Question", q.getString("question"), "NickName", nickname(uid), "CourseName", c == null ? "" : c.getString("name"),
                "TeacherAnswered", teacherAnswered ? 1 : 0, "Avatar", avatarUrl(uid));
        if (withAnswers) o.put("AnswerList", answers);
        return o;
    }

    Response questionList(Request r, String which) {
        long uid = store.uidOf(r.params);
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject q : store.questions.values()) {
                boolean match;
                if (which.equals("course")) {
                    match = q.getLongValue("course_id") == r.number("courseid");
                } else if (which.equals("asked")) {
                    match = q.getLongValue("uid") == uid;
                } else {
                    match = false;
                    for (Object a : q.getJSONArray("answers")) match |= ((JSONObject) a).getLongValue("uid") == uid;
                }
                if (match) found.add(0, q);
            }
        }
        int limit = (int) (r.number("limit") == 0 ? 25 : r.number("limit"));
        int page = (int) Math.max(1, r.number("page"));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) a.add(questionJson(found.get(i), !which.equals("course")));
        return json(obj("TotalCount", found.size(), "DataList", a));
    }

    Response questionInfo(Request r) {
        JSONObject q;
        synchronized (store) {
            q = store.questions.get(r.number("qid"));
        }
        return q == null ? json(new JSONObject()) : json(questionJson(q, true));
    }

    Response ask(Request r) {
        long uid = store.uidOf(r.params);
        JSONObject c = courseOf(r);
        String text = r.param("question").trim();
        if (store.user(uid) == null || c == null) return code(-2, "课程或用户不存在");
        if (text.isEmpty()) return code(-1, "问题不能为空");
        JSONObject q = obj("qid", 8000 + store.newId(), "uid", uid, "sid", c.getLongValue("sid"), "course_id", c.getLongValue("course_id"),
                "cid", r.number("cid"), "question", text, "create_time", Store.now(), "answers", new JSONArray());
        synchronized (store) {
            store.questions.put(q.getLongValue("qid"), q);
        }
        return code(0, q.getLongValue("qid"));
    }

    Response answer(Request r) {
        long uid = store.uidOf(r.params);
        String text = r.param("answer").trim();
        synchronized (store) {
            JSONObject q = store.questions.get(r.number("qid"));
            if (store.user(uid) == null && !store.teachers.containsKey(uid) || q == null) return code(-2, "问题不存在");
            if (text.isEmpty()) return code(-1, "回答不能为空");
            q.getJSONArray("answers").add(obj("uid", uid, "answer", text, "create_time", Store.now(), "thanks", new JSONArray()));
        }
        return code(0, "回答成功");
    }

    /** A user thanks (likes) the answer of replyUid to a question, once. */
    Response thank(Request r) {
        long uid = store.uidOf(r.params);
        long replyUid = r.number("replyUid");
        synchronized (store) {
            JSONObject q = store.questions.get(r.number("qid"));
            if (q != null && store.user(uid) != null) {
                for (Object o : q.getJSONArray("answers")) {
                    JSONObject a = (JSONObject) o;
                    if (a.getLongValue("uid") != replyUid) continue;
                    JSONArray thanks = a.getJSONArray("thanks");
                    if (thanks.contains(uid) || thanks.contains((int) uid)) return code(-1, "你已经点过赞了");
                    thanks.add(uid);
                    return code(0, "点赞成功");
                }
            }
        }
        return code(-2, "点赞失败");
    }

    // ---- orders ----

    JSONObject orderJson(JSONObject o) {
        JSONObject out = o.clone();
        JSONObject c = store.course(o.getLongValue("course_id"));
        out.put("course_info", obj("cost", c.getLongValue("cost"), "status", 1, "school_name", school(c.getLongValue("sid")).getString("name"),
                "course_name", c.getString("name"), "photo_url", c.getString("photo_url"),
                "assure_time_length", c.getIntValue("assure_days") * (long) Store.DAY, "sale_status", saleStatus(c),
                "expiry_time", expiry(c), "pay_end_time", c.getLongValue("pay_end_time")));
        if (o.getLongValue("coupon_id") != 0) {
            out.put("coupon_info", obj("coupon_id", o.getLongValue("coupon_id"), "coupon_val", o.getLongValue("coupon_cost")));
        }
        JSONObject v = store.vote(o.getLongValue("uid"), o.getLongValue("course_id"));
        if (v != null) {
            out.put("vote_info", obj("voter_name", nickname(v.getLongValue("uid")), "is_anoy", v.getIntValue("anoy"),
                    "voter_avatar", avatarUrl(v.getLongValue("uid")), "appraise", v.getIntValue("appraise"),
                    "vote_text", v.getString("text"), "vote_time", v.getLongValue("create_time")));
        }
        out.remove("refund");
        return out;
    }

    /** Status 0 all, 1 waiting for payment, 4 paid and not yet voted, 5 refunds. */
    Response orderList(Request r) {
        long uid = store.uidOf(r.params);
        int status = (int) r.number("status");
        List<JSONObject> found = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject o : store.orders.values()) {
                if (o.getLongValue("uid") != uid) continue;
                int pay = o.getIntValue("pay_status"), state = o.getIntValue("order_status");
                if (status == 1 && (pay != Store.PAY_NONE || state == Store.ORDER_CLOSED)) continue;
                if (status == 4 && (state != Store.ORDER_DONE || o.getIntValue("vote_status") != 0)) continue;
                if (status == 5 && !o.containsKey("refund")) continue;
                found.add(0, o);
            }
        }
        int limit = (int) (r.number("limit") == 0 ? 10 : r.number("limit"));
        int page = (int) Math.max(1, r.number("page"));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) a.add(orderJson(found.get(i)));
        return ok(obj("count", found.size(), "data_list", a));
    }

    int unpaidOrders(long uid) {
        int n = 0;
        synchronized (store) {
            for (JSONObject o : store.orders.values()) {
                if (o.getLongValue("uid") == uid && o.getIntValue("pay_status") == Store.PAY_NONE
                        && o.getIntValue("order_status") != Store.ORDER_CLOSED) n++;
            }
        }
        return n;
    }

    JSONObject ownOrder(Request r) {
        synchronized (store) {
            JSONObject o = store.orders.get(r.number("oid"));
            return o != null && o.getLongValue("uid") == store.uidOf(r.params) ? o : null;
        }
    }

    Response orderDetails(Request r) {
        JSONObject o = ownOrder(r);
        return o == null ? fail(20001, "订单不存在") : ok(orderJson(o));
    }

    /** Closes an order that is not paid; the data names it, as the order list reads a closed order's data. */
    Response cancelOrder(Request r) {
        synchronized (store) {
            JSONObject o = ownOrder(r);
            if (o == null) return fail(20001, "订单不存在");
            if (o.getIntValue("pay_status") != Store.PAY_NONE || o.getIntValue("order_status") == Store.ORDER_CLOSED) {
                return fail(20002, "订单不能取消");
            }
            o.put("order_status", Store.ORDER_CLOSED);
            o.put("close_code", 1);
            o.put("close_reason", "用户取消");
            return ok(obj("oid", o.getLongValue("oid")));
        }
    }

    /** Asks for a refund of a paid order, inside the course's assurance time, for at most what was paid. */
    Response refund(Request r) {
        synchronized (store) {
            JSONObject o = ownOrder(r);
            if (o == null) return fail(20001, "订单不存在");
            if (o.getIntValue("pay_status") != Store.PAY_DONE) return fail(20002, "订单未支付或已在退款中");
            JSONObject c = store.course(o.getLongValue("course_id"));
            if (Store.now() > o.getLongValue("pay_time") + c.getIntValue("assure_days") * (long) Store.DAY) {
                return fail(20003, "已超过退款保障期");
            }
            long money = Store.num(r.param("money"));
            if (money <= 0 || money > o.getLongValue("trade_cost")) return fail(20004, "退款金额错误");
            int reason = (int) Store.num(r.param("reason"));
            if (reason < 1 || reason > store.refundReasons.size()) return fail(20005, "请选择退款原因");
            o.put("pay_status", Store.PAY_REFUNDING);
            o.put("order_status", 0);
            o.put("refund", obj("refund_cost", money, "refund_reason", store.refundReasons.getString(reason - 1), "refund_desc", r.param("desc"),
                    "create_time", Store.now(), "refund_status", 0));
            return ok(null);
        }
    }

    Response refundDetails(Request r) {
        JSONObject o = ownOrder(r);
        if (o == null || !o.containsKey("refund")) return fail(20001, "没有退款信息");
        JSONObject refund = o.getJSONObject("refund").clone();
        refund.put("course_id", o.getLongValue("course_id"));
        refund.put("oid", o.getLongValue("oid"));
        refund.put("sid", o.getLongValue("sid"));
        refund.put("trade_cost", o.getLongValue("trade_cost"));
        refund.put("uid", o.getLongValue("uid"));
        return ok(refund);
    }

    /** orders.example: creating an order and asking for its state (OrderStatus 16 paid, 254 closed, 0 waiting). */
    Response payOrder(Request r) {
        long uid = store.uidOf(r.params);
        if (r.param("do").equals("create")) {
            JSONObject c = courseOf(r);
            if (c == null || store.user(uid) == null) return code(-3, "课程或用户不存在");
            if (store.isEnrolled(uid, c.getLongValue("course_id"))) return code(-1, "您已经购买过该课程");
            if (saleStatus(c) != 1) return code(-4, "课程已停止报名");
            if (c.getLongValue("cost") == 0) return code(-2, "免费课程无需购买");
            JSONObject o = store.createOrder(uid, c, r.number("scoupon_id", "coupon_id"));
            return code(0, obj("OID", "" + o.getLongValue("oid"), "BuyerAccount", store.user(uid).getString("email"),
                    "SellerAccount", "school" + c.getLongValue("sid") + "@example.com", "PayBackUrl", "https://orders.example/?mod=pay&act=order&do=notify",
                    "MarketingMode", "0", "Rate", "0", "TradeCost", String.format("%.2f", o.getLongValue("trade_cost") / 100.0)));
        }
        if (r.param("do").equals("info")) {
            JSONObject o;
            synchronized (store) {
                o = store.orders.get(r.number("oid"));
            }
            if (o == null || o.getLongValue("uid") != uid) return code(-1, "订单不存在");
            int state = o.getIntValue("order_status") == Store.ORDER_CLOSED ? 254 : o.getIntValue("pay_status") == Store.PAY_DONE ? 16 : 0;
            return code(0, obj("OrderStatus", state, "OID", o.getLongValue("oid")));
        }
        return null;
    }

    /** Payment data for the Alipay and WeChat SDK stand-ins; asking for it pays nothing. */
    Response payData(Request r) {
        long oid = Store.num(r.params.containsKey("info") ? r.param("info") : r.param("toInfo"));
        JSONObject o;
        synchronized (store) {
            o = store.orders.get(oid);
        }
        if (o == null) return text("text/plain; charset=utf-8", "");
        store.stat("pay_request", r.params);
        String money = String.format("%.2f", o.getLongValue("trade_cost") / 100.0);
        if (r.path.endsWith("GetWxpayData")) {
            return json(obj("appid", "wx-app", "partnerid", "1000000", "prepayid", "wx" + oid, "package", "Sign=WXPay",
                    "noncestr", Store.md5("nonce" + oid).substring(0, 16), "timestamp", "" + Store.now(), "sign", Store.md5("wx" + oid + money)));
        }
        return text("text/plain; charset=utf-8", "partner=\"1000000\"&out_trade_no=\"" + oid + "\"&subject=\"course\"&total_fee=\""
                + money + "\"&sign=\"" + Store.md5("ali" + oid + money) + "\"");
    }

    // ---- the audio courses of the capsule screens (xk.example) ----

    /** {"status":{"code":0,"msg":"ok"},"data":..}, as XKApiResponse reads it. */
    static Response xkOk(Object data) {
        return json(obj("status", obj("code", 0, "msg", "ok"), "data", data));
    }

    static Response xkFail(int code, String msg) {
        return json(obj("status", obj("code", code, "msg", msg)));
    }

    /** The signed-in user of an xk request, from its BDUSS cookie; 0 when none. */
    long xkUser(Request r) {
        String cookie = r.cookie == null ? "" : r.cookie;
        Matcher m = Pattern.compile("(?:^|;\\s*)BDUSS=([^;]*)").matcher(cookie);
        if (!m.find()) return 0;
        JSONObject u = store.userWith("bduss", m.group(1));
        return u == null ? 0 : u.getLongValue("uid");
    }

    boolean xkOwns(long uid, JSONObject c) {
        synchronized (store) {
            return c.getIntValue("sellingPrice") == 0 && Store.set(store.xkOwned, uid).contains(c.getString("courseId"))
                    || Store.set(store.xkOwned, uid).contains(c.getString("courseId"));
        }
    }

    JSONObject xkCourse(JSONObject c, long uid) {
        boolean owned = xkOwns(uid, c);
        JSONArray chapters = new JSONArray();
        int index = 0, progress = 0;
        for (Object o : c.getJSONArray("chapters")) {
            JSONObject ch = (JSONObject) o;
            index++;
            boolean open = owned || ch.getIntValue("audition") == 1;
            String url = "https://files.example/audio/" + c.getString("courseId") + "/" + ch.getString("id") + ".wav?uid=" + uid;
            Long pos;
            synchronized (store) {
                pos = store.xkPositions.get(uid + ":" + ch.getString("id"));
            }
            if (pos != null) progress = index;
            chapters.add(obj("id", ch.getString("id"), "courseId", c.getString("courseId"), "title", ch.getString("title"),
                    "audioUrl", open ? url : "", "status", 1, "duration", ch.getIntValue("duration"),
                    "chapterDocUrl", "https://xk.example/h5/chapter/" + ch.getString("id"), "orderIndex", "" + index, "index", "" + index,
                    "audition", ch.getIntValue("audition"), "recordPlayPosition", pos == null ? 0 : pos,
                    "createTime", "" + c.getLongValue("create_time"), "updateTime", "" + c.getLongValue("create_time"),
                    "size", open ? Media.tone(url).length : 0));
        }
        long teacher = c.getLongValue("teacher");
        String image = "https://images.example/xk/" + c.getString("courseId") + ".jpg";
        return obj("courseId", c.getString("courseId"), "title", c.getString("title"), "subtitle", c.getString("subtitle"),
                "tagSale", c.getString("tagSale"), "teacherName", teacherName(teacher), "teacherTitle", c.getString("teacherTitle"),
                "teacherId", "" + teacher, "teacherPhoto", avatarUrl(teacher), "audioImage", image, "coverUrl", image,
                "hotImage", image, "boutiqueImage", image, "detailImage", image, "status", 1, "isBuy", owned ? 1 : 0,
                "originalPrice", c.getIntValue("originalPrice"), "sellingPrice", c.getIntValue("sellingPrice"),
                "listenCount", "" + c.getIntValue("listens"), "courseLength", chapters.size(), "progressIndex", progress,
                "createTime", "" + c.getLongValue("create_time"), "uploadTime", "" + c.getLongValue("create_time"),
                "presentationType", 1, "memberDiscount", 0, "memberDiscountPrice", c.getIntValue("sellingPrice"),
                "tradeType", c.getIntValue("sellingPrice") == 0 ? 0 : 1, "chapters", chapters);
    }

    Response xk(Request r) {
        long uid = xkUser(r);
        String path = r.path.substring("/api/".length());
        if (path.equals("search/hotword")) {
            return xkOk(obj("searchPageUrl", "https://xk.example/h5/search", "searchBox",
                    obj("name", store.xkHotWords.get(0), "url", "https://xk.example/h5/search?word=" + store.xkHotWords.get(0)), "hotWords", store.xkHotWords));
        }
        if (path.equals("home/channels")) {
            return xkOk(obj("channelList", JSON.parseArray("[{\"channelTitle\":\"推荐\",\"url\":\"https://xk.example/h5/home\",\"channelType\":1,"
                    + "\"channelTypeStr\":\"默认首页\"},{\"channelTitle\":\"公开课\",\"url\":\"\",\"channelType\":5,\"channelTypeStr\":\"公开课频道\"}]")));
        }
        if (path.equals("course/detail")) {
            JSONObject c = store.xkCourses.get(r.param("courseId"));
            return c == null ? xkFail(404, "课程不存在") : xkOk(xkCourse(c, uid));
        }
        if (uid == 0) return xkFail(401, "请先登录");
        if (path.equals("user/coupon")) {
            int n;
            synchronized (store) {
                n = Store.set(store.userCoupons, uid).size();
            }
            return xkOk(obj("couponNum", n, "link", "https://xk.example/h5/coupon"));
        }
        if (path.equals("user/operation")) {
            return xkOk(obj("operation", obj("img", "https://images.example/xk/operation.jpg", "url", "https://xk.example/h5/vip"),
                    "contact", obj("url", "https://xk.example/h5/contact")));
        }
        if (path.equals("user/vip")) {
            // Membership is bought; nothing here sells it, so nobody has any.
            return xkOk(obj("vip_info", new JSONArray(), "server_time", Store.now()));
        }
        if (path.equals("course/subscribe")) {
            JSONObject c = store.xkCourses.get(r.param("courseId"));
            if (c == null) return xkFail(404, "课程不存在");
            if (c.getIntValue("sellingPrice") != 0) return xkFail(403, "付费课程需要购买");
            synchronized (store) {
                Store.set(store.xkOwned, uid).add(c.getString("courseId"));
            }
            return xkOk(obj("courseId", c.getString("courseId")));
        }
        if (path.equals("vip/exchange")) {
            // No exchange codes are issued: every code is unknown.
            return xkOk(obj("status", 0));
        }
        if (path.equals("trade/query")) {
            return xkFail(404, "未查询到订单");
        }
        if (path.startsWith("play/")) {
            // The answer names the batches it stored (play/times), so the app deletes them.
            JSONArray batches = new JSONArray();
            try {
                for (Object o : JSON.parseArray(r.param("records"))) {
                    JSONObject rec = (JSONObject) o;
                    String chapter = rec.getString("chapter_id");
                    if (rec.get("batch_id") != null && !batches.contains(rec.get("batch_id"))) batches.add(rec.get("batch_id"));
                    // Only "duration" (play/history, play/record) is the place, in seconds; play/progress's "time" is the seconds listened.
                    if (chapter != null && rec.containsKey("duration")) {
                        synchronized (store) {
                            store.xkPositions.put(uid + ":" + chapter, rec.getLongValue("duration"));
                        }
                    }
                }
            } catch (Exception e) {
                return xkFail(400, "records格式错误");
            }
            store.stat("xk_" + path.substring(5), r.params);
            return xkOk(batches);
        }
        if (path.equals("push/bind") || path.equals("device/register")) {
            store.stat("xk_" + path.replace('/', '_'), r.params);
            return xkOk(null);
        }
        return null;
    }

    // ---- quizzes (quiz-api.example) ----

    Response quiz(Request r) {
        long uid = r.number("uid");
        JSONObject q;
        synchronized (store) {
            q = store.quizzes.get(r.number("qid", "quizid"));
        }
        if (q == null) return code(-1, "测验不存在");
        long courseId = q.getLongValue("course_id");
        JSONObject c = store.course(courseId);
        boolean mayTake = c.getLongValue("cost") == 0 || store.isEnrolled(uid, courseId);
        String key = uid + ":" + q.getLongValue("qid");
        String act = r.param("do");
        if (act.equals("redo")) {
            synchronized (store) {
                store.quizResults.remove(key);
            }
            return code(0, "ok");
        }
        if (act.equals("answer")) {
            if (!mayTake) return code(-89, "还未购买课程");
            String[] answers = (r.param("answers") + " ").split("\\$~#~\\$", -1);
            JSONArray list = new JSONArray();
            for (String a : answers) list.add(a.trim());
            synchronized (store) {
                store.quizResults.put(key, obj("answers", list, "time", Store.now()));
            }
            return code(0, "提交成功");
        }
        if (!mayTake) return code(-5, "未购买课程");
        return json(paper(q, uid));
    }

    /**
     * The paper of a quiz; once submitted, with the user's answers marked (IsCorrect 1 right, 2 wrong, 0 not marked) and,
     * for the explain pages, the right answer in Answer (a multiple choice's answers as bits).
     */
    JSONObject paper(JSONObject q, long uid) {
        JSONObject result;
        synchronized (store) {
            result = store.quizResults.get(uid + ":" + q.getLongValue("qid"));
        }
        JSONArray mine = result == null ? new JSONArray() : result.getJSONArray("answers");
        JSONArray questions = new JSONArray();
        int wrong = 0, blank = 0, i = 0;
        for (Object o : q.getJSONArray("questions")) {
            JSONObject qq = (JSONObject) o;
            int type = qq.getIntValue("type");
            String given = i < mine.size() ? mine.getString(i) : "";
            i++;
            int correct = 0;
            // NoAnswerCnt counts the blank subjective (type 4) questions too: the report takes them off again.
            if (result != null && type == 4 && given.isEmpty()) {
                blank++;
            } else if (result != null && type != 4) {
                if (given.isEmpty()) {
                    blank++;
                } else if (expected(qq).equals(given.replace(" ", ""))) {
                    correct = 1;
                } else {
                    correct = 2;
                    wrong++;
                }
            }
            JSONObject item = obj("UpdateTime", q.getLongValue("create_time"), "UID", uid, "QID", qq.getLongValue("id"),
                    "CreateTime", q.getLongValue("create_time"), "QuizClassID", q.getLongValue("cid"), "Question", qq.getString("question"),
                    "Answer", given, "Type", type, "StudentAnswer", given, "Options", qq.getJSONArray("options"), "WrongAnswer", lettered(type, given));
            if (result != null) {
                int n = qq.getJSONArray("options").size();
                if (type != 4) item.put("Answer", type == 2 ? bits(expected(qq), n) : expected(qq));
                if (type == 2) item.put("StudentAnswer", bits(given, n));
                item.put("IsCorrect", correct);
                item.put("CorrectAnswer", qq.getString("answer"));
                item.put("Explain", qq.getString("explain"));
            }
            questions.add(item);
        }
        JSONObject quiz = paperQuiz(q, uid);
        return obj("code", 0, "NoAnswerCnt", blank, "TotalCnt", questions.size(), "WrongCnt", wrong,
                "AnswerTime", result == null ? 0 : result.getLongValue("time"), "QuizInfo", quiz, "questions", questions);
    }

    /** The answer text the app sends for a right answer: option numbers "1,3" for "A,C", "1"/"2" for 正确/错误. */
    static String expected(JSONObject q) {
        String answer = q.getString("answer");
        if (q.getIntValue("type") == 3) return answer.contains("正确") ? "1" : "2";
        StringBuilder sb = new StringBuilder();
        for (String letter : answer.split(",")) {
            if (sb.length() > 0) sb.append(',');
            sb.append(letter.trim().charAt(0) - 'A' + 1);
        }
        return sb.toString();
    }

    /** Option numbers "1,3" as the explain pages read a multiple choice: a '1' or '0' an option, the first option last ("101"). */
    static String bits(String numbers, int options) {
        String list = "," + numbers.replace(" ", "") + ",";
        StringBuilder sb = new StringBuilder();
        for (int i = options; i > 0; i--) sb.append(list.contains("," + i + ",") ? '1' : '0');
        return sb.toString();
    }

    /** The app's answer text in the form of CorrectAnswer, the other way from expected: "A,C" for "1,3", 正确/错误 for "1"/"2". */
    static String lettered(int type, String given) {
        if (given.isEmpty() || type == 4) return given;
        if (type == 3) return given.equals("1") ? "正确" : "错误";
        StringBuilder sb = new StringBuilder();
        for (String number : given.replace(" ", "").split(",")) {
            if (sb.length() > 0) sb.append(',');
            sb.append((char) (number.charAt(0) - '1' + 'A'));
        }
        return sb.toString();
    }

    // ---- accounts, avatars, uploads ----

    /** The old screens' sign-in with account (KK number or e-mail) and password. */
    Response login(Request r) {
        JSONObject u = store.checkLogin(r.param("account"), r.param("password"));
        if (u == null) return json(obj("code", -320, "description", "帐号或密码错误"));
        long uid = u.getLongValue("uid");
        return json(obj("code", 200, "uid", "" + uid, "nickname", u.getString("nickname"), "avatar", avatarUrl(uid),
                "email", u.getString("email"), "sign", u.getString("sign") == null ? "" : u.getString("sign"),
                "gender", u.getString("gender") == null ? "0" : u.getString("gender"),
                "study_count", myCourses(uid).size(), "study_hour", studySeconds("" + uid, new LinkedHashSet<String>()) / 3600));
    }

    Response register(Request r) {
        String account = r.param("account").trim();
        if (account.isEmpty() || r.param("password").isEmpty()) return code(-1, "帐号和密码不能为空");
        synchronized (store) {
            if (store.userWith("email", account) != null) return json(obj("code", -2, "description", "帐号已存在"));
            store.createUser(account, account).put("pwd", r.param("password"));
        }
        return json(obj("code", 0, "description", "注册成功"));
    }

    Response updateUser(Request r) {
        synchronized (store) {
            JSONObject u = store.user(r.number("uid"));
            if (u == null) return json(obj("code", -1, "description", "用户不存在"));
            for (String key : new String[] {"nickname", "gender", "sign"}) {
                if (r.params.containsKey(key)) u.put(key, r.param(key));
            }
        }
        return json(obj("code", 0, "description", "修改成功"));
    }

    Response account(Request r) {
        if (r.path.startsWith("/bid2kk")) {
            String bid = r.param("bid");
            if (bid.isEmpty()) return code(-1, "缺少百度帐号");
            JSONObject u;
            synchronized (store) {
                u = store.userWith("bid", bid);
                if (u == null) {
                    u = store.createUser(r.param("nickname"), r.param("email"));
                    u.put("bid", bid);
                }
            }
            return code(1, obj("UID", "" + u.getLongValue("uid"), "PWD", u.getString("pwd")));
        }
        if (r.path.startsWith("/open_interface/mobileOpenIDToKK")) {
            String key = r.param("key"), from = r.param("from").toUpperCase();
            if (key.isEmpty() || from.isEmpty()) return code(-999, "缺少第三方帐号");
            JSONObject u;
            synchronized (store) {
                u = store.userWithOpenId(from, key);
                if (u == null) {
                    u = store.createUser(r.param("nickname"), "");
                    u.getJSONObject("openids").put(from, key);
                }
            }
            return code(1, obj("KK", "" + u.getLongValue("uid"), "PWD", u.getString("pwd")));
        }
        return null;
    }

    /** passport.example/avatar/client: the picture's bytes are the body; "0" means stored. */
    Response avatarUpload(Request r) {
        long uid = r.number("uid");
        if (!r.path.startsWith("/avatar/client") || store.user(uid) == null || r.body.length == 0
                || !r.param("authcode").equals(Store.md5(uid + "YOUR_AUTH_SALT"))) {
            return text("text/plain", "-1");
        }
        synchronized (store) {
            store.avatars.put(uid, r.body);
        }
        return text("text/plain", "0");
    }

    /** upload.example/cf.php: a chat file (upfile), stored under its MD5 key; "0" means stored. */
    Response fileUpload(Request r) {
        byte[] file = r.files.get("upfile");
        String key = r.param("filename");
        if (file == null || key.length() < 5 || !r.param("key").equals(Store.md5(key + "YOUR_AUTH_SALT"))) {
            return text("text/plain", "-1");
        }
        synchronized (store) {
            store.uploads.put(key, file);
        }
        return text("text/plain", "0");
    }

    static final Pattern AVATAR = Pattern.compile("/[0-9a-f]{2}/[0-9a-f]{2}/(\\d+)_(middle|big)_avatar\\.jpg");
    static final Pattern UPLOAD = Pattern.compile("/\\w/\\w{2}/\\w{2}/(\\w+)");
    static final Pattern DOC = Pattern.compile("/doc/(\\d+)/(\\d+)\\.(\\w+)");

    Response media(Request r) {
        String path = r.path;
        byte[] data = null;
        Matcher m;
        if ((m = AVATAR.matcher(path)).matches()) {
            synchronized (store) {
                data = store.avatars.get(Store.num(m.group(1)));
            }
            if (data == null && store.user(Store.num(m.group(1))) == null && !store.teachers.containsKey(Store.num(m.group(1)))) {
                return notFound(path);
            }
        } else if ((m = UPLOAD.matcher(path)).matches() && (r.host.equals("img.example") || r.host.equals("files.example"))) {
            synchronized (store) {
                data = store.uploads.get(m.group(1));
            }
            if (data == null) return notFound(path);
        } else if ((m = VIDEO.matcher(path)).matches()) {
            JSONObject cls = store.classes.get(Store.num(m.group(2)));
            boolean found = false;
            if (cls != null && cls.getJSONArray("videos") != null) {
                for (Object v : cls.getJSONArray("videos")) found |= ((JSONObject) v).getString("vid").equals(m.group(4));
            }
            if (!found) return notFound(path);
        } else if ((m = DOC.matcher(path)).matches()) {
            JSONObject c = store.course(Store.num(m.group(1)));
            if (c == null || Store.num(m.group(2)) > c.getJSONArray("coursewares").size()) return notFound(path);
        }
        if (data == null) data = Media.file(path);
        return range(new Response(Media.contentType(path), data), r.range);
    }

    /** Answers "Range: bytes=N-" or "bytes=N-M" with 206 and the part asked for. */
    static Response range(Response full, String range) {
        full.headers.put("Accept-Ranges", "bytes");
        if (range == null || !range.toLowerCase().startsWith("bytes=")) return full;
        String[] bounds = range.substring(6).split("-", -1);
        int len = full.body.length;
        int start = (int) Store.num(bounds[0]);
        int end = bounds.length > 1 && !bounds[1].trim().isEmpty() ? (int) Math.min(len - 1, Store.num(bounds[1])) : len - 1;
        if (start >= len) {
            Response r = new Response(full.type, new byte[0]);
            r.status = 416;
            r.headers.put("Content-Range", "bytes */" + len);
            return r;
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(full.body, start, part, 0, part.length);
        Response r = new Response(full.type, part);
        r.status = 206;
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
        return r;
    }

    // ---- phone call-back service (lxbjs) ----

    Response callback(Request r) {
        if (r.path.endsWith("/cbapp/status")) return json(obj("status", 0, "data", obj("cbapp", 1)));
        if (r.path.endsWith("/user/check")) return json(obj("status", 0, "data", obj("", Store.md5("cb:" + r.param("uid")))));
        if (r.path.endsWith("/call")) {
            if (!r.param("tk").equals(Store.md5("cb:" + r.param("uid"))) || r.param("vtel").trim().isEmpty()) {
                return json(obj("status", 1, "msg", "号码或令牌错误"));
            }
            store.stat("call", r.params);
            return json(obj("status", 0, "msg", "ok"));
        }
        return null;
    }

    // ---- web pages the app opens in its WebView ----

    Response page(Request r) {
        String title;
        StringBuilder body = new StringBuilder();
        Matcher m;
        if ((m = Pattern.compile("/(\\d+)-(\\d+)\\.html").matcher(r.path)).matches() && store.course(Store.num(m.group(2))) != null) {
            JSONObject c = store.course(Store.num(m.group(2)));
            title = c.getString("name");
            body.append("<p>").append(c.getString("brief")).append("</p>");
        } else if ((m = Pattern.compile("/s(\\d+)\\.html").matcher(r.path)).matches() && store.schools.containsKey(Store.num(m.group(1)))) {
            JSONObject sc = store.schools.get(Store.num(m.group(1)));
            title = sc.getString("name");
            body.append("<p>").append(sc.getString("brief")).append("</p>");
        } else if ((m = Pattern.compile("/album/(\\d+)\\.html").matcher(r.path)).matches()) {
            title = "Album " + m.group(1);
            for (Object o : store.albums) {
                JSONObject al = (JSONObject) o;
                if (al.getString("album_id").equals(m.group(1))) {
                    title = al.getString("title");
                    for (Object id : al.getJSONArray("courses")) {
                        JSONObject c = store.course(((Number) id).longValue());
                        body.append("<p><a href=\"https://courses.example/").append(c.getLongValue("sid")).append('-')
                                .append(c.getLongValue("course_id")).append(".html\">").append(c.getString("name")).append("</a></p>");
                    }
                }
            }
        } else if (r.param("mod").equals("video") && r.param("do").equals("list")) {
            title = "Notes";
            for (JSONObject n : notesOf(store.uidOf(r.params), r.number("courseid"))) body.append("<p>").append(n.getString("note")).append("</p>");
        } else if (r.param("mod").equals("cart")) {
            JSONObject c = courseOf(r);
            if (c == null) return notFound(r.path);
            title = "Cart";
            body.append("<p>").append(c.getString("name")).append(": ").append(String.format("%.2f", c.getLongValue("cost") / 100.0)).append("</p>");
        } else if (r.param("mod").equals("seller")) {
            title = "Products";
        } else if (r.path.startsWith("/login/location")) {
            Response redirect = text("text/html; charset=utf-8", "");
            redirect.status = 302;
            redirect.headers.put("Location", r.param("returl").isEmpty() ? "https://courses.example/" : r.param("returl"));
            return redirect;
        } else if (r.path.equals("/lottery/index")) {
            title = "Lottery";
        } else if (r.host.equals("xk.example") && r.path.startsWith("/h5/")) {
            title = r.path.substring(4);
        } else if (r.path.startsWith("/login/wapZenronexLogin") || r.path.equals("/") || r.path.isEmpty()) {
            title = r.host;
        } else {
            return notFound(r.host + r.path);
        }
        return text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}
