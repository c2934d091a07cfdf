/*
 * Stand-in for the data behind the app's web API: schools, teachers, courses with their chapters
 * and classes, categories and tags, users and sign-in tokens, and what users post (collects, notes,
 * questions, votes, quiz answers, orders, coupons, records, statistics, uploads). It is kept in
 * memory, seeded from seed.json, and every post changes what later requests read.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import liveserver.LiveServer;

public class Store {

    static final int DAY = 86400;

    /** Order states as the app's Order bean reads them. */
    static final int PAY_NONE = 0, PAY_DONE = 1, PAY_REFUNDING = 2;
    static final int ORDER_DONE = 255, ORDER_CLOSED = 254;

    final long started = now();

    final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
    final Map<String, Long> tokens = new HashMap<String, Long>();
    final Map<Long, JSONObject> teachers = new LinkedHashMap<Long, JSONObject>();
    final Map<Long, JSONObject> schools = new LinkedHashMap<Long, JSONObject>();
    final Map<Long, JSONObject> courses = new LinkedHashMap<Long, JSONObject>();
    final Map<Long, JSONObject> classes = new LinkedHashMap<Long, JSONObject>();
    final Map<Long, JSONObject> quizzes = new LinkedHashMap<Long, JSONObject>();
    final Map<String, JSONObject> xkCourses = new LinkedHashMap<String, JSONObject>();
    final List<String> xkHotWords = new ArrayList<String>();
    /** Audio courses bought or claimed, by uid; play positions by uid and chapter. */
    final Map<Long, Set<String>> xkOwned = new HashMap<Long, Set<String>>();
    final Map<String, Long> xkPositions = new HashMap<String, Long>();
    final JSONArray categories, tagGroups, albums, prices, refundReasons, coupons, apps, boot;
    final List<Long> homeRecommend = new ArrayList<Long>(), packages = new ArrayList<Long>();
    final List<String> hotWords = new ArrayList<String>();
    /** The app version the live server names as current in its handshake. */
    final String clientVersion;
    final Map<String, Integer> searchCounts = new HashMap<String, Integer>();

    final Map<Long, Map<Long, Long>> enrolled = new HashMap<Long, Map<Long, Long>>();
    final Map<Long, Set<Long>> collectCourses = new HashMap<Long, Set<Long>>();
    final Map<Long, Set<Long>> collectSchools = new HashMap<Long, Set<Long>>();
    final Map<String, Set<Integer>> userTags = new HashMap<String, Set<Integer>>();
    final Map<Long, JSONObject> orders = new LinkedHashMap<Long, JSONObject>();
    final List<JSONObject> votes = new ArrayList<JSONObject>();
    final Map<Long, JSONObject> questions = new LinkedHashMap<Long, JSONObject>();
    final List<JSONObject> notes = new ArrayList<JSONObject>();
    final Map<String, JSONObject> quizResults = new HashMap<String, JSONObject>();
    final Map<Long, Set<Long>> userCoupons = new HashMap<Long, Set<Long>>();
    final List<JSONObject> notices = new ArrayList<JSONObject>();
    final List<JSONObject> records = new ArrayList<JSONObject>();
    final List<JSONObject> stats = new ArrayList<JSONObject>();
    final Map<Long, JSONObject> pushSettings = new HashMap<Long, JSONObject>();
    final Map<Long, byte[]> avatars = new HashMap<Long, byte[]>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    private long nextUid = 30001, nextOid = 600001, nextId = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Store load(File seedFile) throws IOException {
        return new Store(JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
    }

    Store(JSONObject seed) {
        for (Object o : seed.getJSONArray("teachers")) {
            JSONObject t = (JSONObject) o;
            teachers.put(t.getLong("uid"), t);
        }
        for (Object o : seed.getJSONArray("schools")) {
            JSONObject s = (JSONObject) o;
            s.put("create_time", started - s.getIntValue("days_old") * (long) DAY);
            schools.put(s.getLong("sid"), s);
        }
        int index = 0;
        for (Object o : seed.getJSONArray("courses")) {
            JSONObject c = (JSONObject) o;
            long courseId = c.getLongValue("course_id");
            c.put("create_time", started - (++index) * 10L * DAY);
            c.put("pay_end_time", started + c.getIntValue("pay_end_days") * (long) DAY
                    + (c.containsKey("pay_end_days") ? 0 : 365L * DAY));
            c.put("photo_url", "https://images.example/course/" + courseId + ".jpg");
            for (Object so : c.getJSONArray("steps")) {
                JSONObject step = (JSONObject) so;
                for (Object co : step.getJSONArray("classes")) {
                    JSONObject cls = (JSONObject) co;
                    cls.put("course_id", courseId);
                    cls.put("sid", c.getLongValue("sid"));
                    cls.put("step_id", step.getIntValue("step_id"));
                    cls.put("start_time", started + cls.getLongValue("start_in"));
                    classes.put(cls.getLong("cid"), cls);
                }
            }
            for (Object qo : c.getJSONArray("quizzes")) {
                JSONObject q = (JSONObject) qo;
                q.put("course_id", courseId);
                q.put("sid", c.getLongValue("sid"));
                q.put("create_time", started - 5L * DAY);
                quizzes.put(q.getLong("qid"), q);
            }
            courses.put(courseId, c);
        }
        for (Object o : seed.getJSONArray("xk_courses")) {
            JSONObject c = (JSONObject) o;
            c.put("create_time", started - 20L * DAY);
            xkCourses.put(c.getString("courseId"), c);
        }
        for (Object o : seed.getJSONArray("xk_hot_words")) xkHotWords.add((String) o);
        clientVersion = seed.getString("client_version");
        categories = seed.getJSONArray("categories");
        tagGroups = seed.getJSONArray("tag_groups");
        albums = seed.getJSONArray("albums");
        prices = seed.getJSONArray("prices");
        refundReasons = seed.getJSONArray("refund_reasons");
        coupons = seed.getJSONArray("coupons");
        apps = seed.getJSONArray("apps");
        boot = seed.getJSONArray("boot");
        for (Object o : seed.getJSONArray("home_recommend")) homeRecommend.add(((Number) o).longValue());
        for (Object o : seed.getJSONArray("packages")) packages.add(((Number) o).longValue());
        for (Object o : seed.getJSONArray("hot_words")) hotWords.add((String) o);
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            long uid = u.getLongValue("uid");
            users.put(uid, u);
            for (Object e : u.getJSONArray("enrolled")) {
                // Enrolled days_ago days before the start: a course's validity runs from there.
                long courseId = ((JSONObject) e).getLongValue("course_id");
                enroll(uid, courseId);
                enrolled.get(uid).put(courseId, started - ((JSONObject) e).getIntValue("days_ago") * (long) DAY);
            }
            for (Object c : u.getJSONArray("collect_courses")) set(collectCourses, uid).add(((Number) c).longValue());
            for (Object s : u.getJSONArray("collect_schools")) set(collectSchools, uid).add(((Number) s).longValue());
            Set<Integer> tags = new LinkedHashSet<Integer>();
            for (Object t : u.getJSONArray("tags")) tags.add(((Number) t).intValue());
            if (!tags.isEmpty()) userTags.put("" + uid, tags);
        }
        for (Object o : seed.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            n.put("create_time", started - n.getIntValue("days_ago") * (long) DAY);
            notices.add(n);
        }
        for (Object o : seed.getJSONArray("faq")) {
            JSONObject q = (JSONObject) o;
            q.put("create_time", started - q.getIntValue("days_ago") * (long) DAY);
            for (Object a : q.getJSONArray("answers")) {
                JSONObject ans = (JSONObject) a;
                ans.put("create_time", started - ans.getIntValue("days_ago") * (long) DAY);
            }
            questions.put(q.getLong("qid"), q);
        }
        for (Object o : seed.getJSONArray("votes")) {
            JSONObject v = (JSONObject) o;
            addVote(v.getLongValue("uid"), v.getLongValue("course_id"), v.getIntValue("appraise"), v.getString("text"),
                    v.getIntValue("anoy"), started - v.getIntValue("days_ago") * (long) DAY);
        }
        for (Object o : seed.getJSONArray("notes")) {
            JSONObject n = (JSONObject) o;
            n.put("note_id", nextId++);
            n.put("create_time", started - n.getIntValue("days_ago") * (long) DAY);
            notes.add(n);
        }
    }

    static <K, V> Set<V> set(Map<K, Set<V>> map, K key) {
        Set<V> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<V>();
            map.put(key, s);
        }
        return s;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and sign-in ----

    public synchronized JSONObject user(long uid) {
        return users.get(uid);
    }

    synchronized JSONObject userWith(String key, String value) {
        for (JSONObject u : users.values()) {
            if (value != null && value.equals(u.getString(key))) return u;
        }
        return null;
    }

    synchronized JSONObject userWithOpenId(String from, String openId) {
        for (JSONObject u : users.values()) {
            JSONObject ids = u.getJSONObject("openids");
            if (ids != null && openId.equals(ids.getString(from))) return u;
        }
        return null;
    }

    /** A new account, as the account server opens one for a Baidu id or a social open id. */
    synchronized JSONObject createUser(String nickname, String email) {
        JSONObject u = new JSONObject();
        long uid = nextUid++;
        u.put("uid", uid);
        u.put("pwd", UUID.randomUUID().toString().substring(0, 8));
        u.put("nickname", nickname == null || nickname.isEmpty() ? "user" + uid : nickname);
        u.put("email", email == null ? "" : email);
        u.put("openids", new JSONObject());
        users.put(uid, u);
        return u;
    }

    /**
     * Checks an account (KK number or e-mail) and a password, given plain or as its MD5 hex. Returns
     * the user, or null. The live-room protocol stand-in signs users in through this.
     */
    public synchronized JSONObject checkLogin(String account, String pwd) {
        JSONObject u = null;
        try {
            u = users.get(Long.parseLong(account.trim()));
        } catch (NumberFormatException e) {
            u = userWith("email", account.trim());
        }
        if (u == null || pwd == null) return null;
        String p = u.getString("pwd");
        return pwd.equals(p) || pwd.equalsIgnoreCase(md5(p)) ? u : null;
    }

    /** A new sign-in token for the user; requests name the user by it (cuid) where no uid is sent. */
    public synchronized String signIn(long uid) {
        String token = md5(uid + ":" + UUID.randomUUID());
        tokens.put(token, uid);
        return token;
    }

    synchronized long uidOf(Map<String, String> p) {
        long uid = num(p.get("uid"));
        if (uid == 0) uid = num(p.get("UID"));
        if (uid == 0 && p.get("cuid") != null && tokens.containsKey(p.get("cuid"))) uid = tokens.get(p.get("cuid"));
        return uid;
    }

    static long num(String s) {
        if (s == null) return 0;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    // ---- courses and enrolment ----

    public synchronized JSONObject course(long courseId) {
        return courses.get(courseId);
    }

    public synchronized boolean isEnrolled(long uid, long courseId) {
        Map<Long, Long> m = enrolled.get(uid);
        return m != null && m.containsKey(courseId);
    }

    synchronized void enroll(long uid, long courseId) {
        Map<Long, Long> m = enrolled.get(uid);
        if (m == null) {
            m = new LinkedHashMap<Long, Long>();
            enrolled.put(uid, m);
        }
        if (!m.containsKey(courseId)) m.put(courseId, now());
    }

    /** Enrols a user on a request, and tells the user's live sessions that the course was added. */
    void join(long uid, long courseId) {
        enroll(uid, courseId);
        LiveServer.courseAdded(uid, course(courseId).getLongValue("sid"), courseId);
    }

    public synchronized long enrolTime(long uid, long courseId) {
        Map<Long, Long> m = enrolled.get(uid);
        return m == null || !m.containsKey(courseId) ? 0 : m.get(courseId);
    }

    /** The ids of the courses a user is enrolled in, in enrolment order. */
    public synchronized List<Long> enrolledCourses(long uid) {
        Map<Long, Long> m = enrolled.get(uid);
        return m == null ? new ArrayList<Long>() : new ArrayList<Long>(m.keySet());
    }

    /** The ids of the courses in which a teacher gives a class, in seed order. */
    public synchronized List<Long> taughtCourses(long uid) {
        List<Long> ids = new ArrayList<Long>();
        for (JSONObject cls : classes.values()) {
            if (cls.getLongValue("teacher") == uid && !ids.contains(cls.getLong("course_id"))) ids.add(cls.getLong("course_id"));
        }
        return ids;
    }

    public synchronized JSONObject school(long sid) {
        return schools.get(sid);
    }

    synchronized int studentCount(JSONObject course) {
        int n = course.getIntValue("students");
        for (Map<Long, Long> m : enrolled.values()) {
            if (m.containsKey(course.getLongValue("course_id"))) n++;
        }
        return n;
    }

    /** A class's video may be played: free course, enrolled user, or a trial class. */
    synchronized boolean mayWatch(long uid, JSONObject cls) {
        JSONObject course = courses.get(cls.getLongValue("course_id"));
        return course.getIntValue("cost") == 0 || isEnrolled(uid, course.getLongValue("course_id"))
                || cls.getIntValue("trail") == 2;
    }

    /** 1 waiting, 2 on air, 3 over, from the class's start time and length. */
    static int liveStatus(JSONObject cls) {
        long now = now();
        long start = cls.getLongValue("start_time");
        if (now < start) return 1;
        return now < start + cls.getLongValue("length") ? 2 : 3;
    }

    synchronized List<JSONObject> schoolCourses(long sid) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : courses.values()) {
            if (c.getLongValue("sid") == sid) list.add(c);
        }
        return list;
    }

    /** The category path of a course, third level first: {"111", "11", "1"}. */
    synchronized List<String> categoryPath(JSONObject course) {
        List<String> path = new ArrayList<String>();
        for (JSONObject category : categoryChain(course)) {
            path.add(category.getString("id"));
            if (category.containsKey("old_id")) path.add(category.getString("old_id")); // the old screen's category ids
        }
        return path;
    }

    /** The names of the course's category and of the two above it, which the full-text search matches too. */
    synchronized String categoryNames(JSONObject course) {
        StringBuilder names = new StringBuilder();
        for (JSONObject category : categoryChain(course)) names.append(' ').append(category.getString("name"));
        return names.toString();
    }

    /** The course's category and the two above it, third level first; empty if its category isn't listed. */
    private List<JSONObject> categoryChain(JSONObject course) {
        String id = course.getString("category");
        for (Object a : categories) {
            JSONObject first = (JSONObject) a;
            for (Object b : first.getJSONArray("children")) {
                JSONObject second = (JSONObject) b;
                for (Object c : second.getJSONArray("children")) {
                    if (id.equals(((JSONObject) c).getString("id"))) return Arrays.asList((JSONObject) c, second, first);
                }
            }
        }
        return new ArrayList<JSONObject>();
    }

    synchronized String tagName(int tagId) {
        for (Object g : tagGroups) {
            for (Object t : ((JSONObject) g).getJSONArray("tags")) {
                if (((JSONObject) t).getIntValue("tag_id") == tagId) return ((JSONObject) t).getString("tag_name");
            }
        }
        return null;
    }

    synchronized String tagGroupName(int tagId) {
        for (Object g : tagGroups) {
            for (Object t : ((JSONObject) g).getJSONArray("tags")) {
                if (((JSONObject) t).getIntValue("tag_id") == tagId) return ((JSONObject) g).getString("name");
            }
        }
        return null;
    }

    /** The tags a user (or, signed out, a device) picked on the home page. */
    public synchronized Set<Integer> tagsOf(String who) {
        return set(userTags, who);
    }

    synchronized void search(String keyword) {
        Integer n = searchCounts.get(keyword);
        searchCounts.put(keyword, n == null ? 1 : n + 1);
    }

    // ---- orders ----

    /** An unpaid order. Paying is done by the payment stand-ins, which never pay, or by a test's own call. */
    synchronized JSONObject createOrder(long uid, JSONObject course, long couponId) {
        JSONObject o = new JSONObject();
        long oid = nextOid++;
        long cost = course.getLongValue("cost");
        long couponValue = 0;
        JSONObject coupon = coupon(couponId);
        if (coupon != null && set(userCoupons, uid).contains(couponId) && cost >= coupon.getLongValue("min_cost")
                && coupon.getLongValue("sid") == course.getLongValue("sid")) {
            couponValue = coupon.getLongValue("value");
        } else {
            couponId = 0;
        }
        o.put("oid", oid);
        o.put("uid", uid);
        o.put("soid", oid);
        o.put("sid", course.getLongValue("sid"));
        o.put("course_id", course.getLongValue("course_id"));
        o.put("product_id", course.getLongValue("course_id"));
        o.put("pid", "" + course.getLongValue("course_id"));
        o.put("order_type", 1);
        o.put("pay_status", PAY_NONE);
        o.put("order_status", 0);
        o.put("vote_status", 0);
        o.put("course_cost", cost);
        o.put("trade_cost", cost - couponValue);
        o.put("coupon_cost", couponValue);
        o.put("coupon_id", couponId);
        o.put("create_time", now());
        o.put("no_pay_close_time", 1800); // seconds after create_time that an unpaid order stays open
        o.put("order_from", 5);
        o.put("pack_id", 0);
        orders.put(oid, o);
        return o;
    }

    synchronized JSONObject coupon(long couponId) {
        for (Object c : coupons) {
            if (((JSONObject) c).getLongValue("coupon_id") == couponId) return (JSONObject) c;
        }
        return null;
    }

    /**
     * Marks an order paid and enrols its user, as a payment platform's notice would. Nothing in the
     * app's requests calls this: only a test's own call does.
     */
    public synchronized boolean payOrder(long oid) {
        JSONObject o = orders.get(oid);
        if (o == null || o.getIntValue("order_status") == ORDER_CLOSED) return false;
        o.put("pay_status", PAY_DONE);
        // Inside the course's assurance time the order is paid and may be refunded; done only without one.
        o.put("order_status", courses.get(o.getLongValue("course_id")).getIntValue("assure_days") > 0 ? 0 : ORDER_DONE);
        o.put("pay_time", now());
        o.put("confirm_pay_time", now());
        join(o.getLongValue("uid"), o.getLongValue("course_id"));
        return true;
    }

    // ---- posts ----

    synchronized JSONObject addVote(long uid, long courseId, int appraise, String text, int anoy, long time) {
        JSONObject v = new JSONObject();
        v.put("vote_id", nextId++);
        v.put("uid", uid);
        v.put("course_id", courseId);
        v.put("sid", courses.get(courseId).getLongValue("sid"));
        v.put("appraise", appraise);
        v.put("text", text);
        v.put("anoy", anoy);
        v.put("create_time", time);
        votes.add(v);
        for (JSONObject o : orders.values()) {
            if (o.getLongValue("uid") == uid && o.getLongValue("course_id") == courseId) o.put("vote_status", 1);
        }
        return v;
    }

    synchronized JSONObject vote(long uid, long courseId) {
        for (JSONObject v : votes) {
            if (v.getLongValue("uid") == uid && v.getLongValue("course_id") == courseId) return v;
        }
        return null;
    }

    synchronized List<JSONObject> votesOf(long courseId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = votes.size() - 1; i >= 0; i--) {
            if (votes.get(i).getLongValue("course_id") == courseId) list.add(votes.get(i));
        }
        return list;
    }

    synchronized long newId() {
        return nextId++;
    }

    synchronized void stat(String kind, Map<String, String> params) {
        JSONObject s = new JSONObject();
        s.put("kind", kind);
        s.put("time", now());
        s.put("params", new JSONObject(new LinkedHashMap<String, Object>(params)));
        stats.add(s);
    }

    /** What user/pushAndroid stored for a user (token, disturb, time), or null; for tests. */
    public synchronized JSONObject pushSettings(long uid) {
        return pushSettings.get(uid);
    }

    /** An order as it stands now (pay_status, order_status, refund ...), or null; for tests. */
    public synchronized JSONObject order(long oid) {
        return orders.get(oid);
    }

    /** The statistics posted so far, of one kind ("click", "log", "course_record" ...), for tests and logs. */
    public synchronized List<JSONObject> stats(String kind) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject s : stats) {
            if (kind.equals(s.getString("kind"))) list.add(s);
        }
        return list;
    }
}
