/*
 * Part of the live server stand-in (see LiveServer): one connection to the access server. It answers the
 * handshake with a fresh session key, signs the user in against the web API stand-in's users, and answers
 * what the app asks after that (courses, profile, tokens, consult chat), in the body layouts that the app's
 * net/ProtocolParser reads.
 */
package liveserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Session {

    static final int HANDSHAKE = 0x1040001, HEARTBEAT = 0x1040003, LOGIN = 0x1040004;
    static final int TOKEN = 0x2010004, ACK = 0x3010003, PROFILE_UPDATE = 0x3010004, PROFILE = 0x3010009, HEAD = 0x301000A, USER_INFO = 0x301000E, AVATAR = 0x3010010,
            ONLINE = 0x3010012, SCHOOL = 0x404000B, CHAT = 0x3040041, CHAT_HISTORY = 0x3040042, CLASSES = 0x4040016, COURSE_ADDED = 0x4040029,
            TEACHING = 0x4040044, MY_COURSES = 0x4040046, STUDY_STATUS = 0x4040048, MEDIA_ADDRESS = 0x4040061, STAFF = 0x40400C3, CONSULT_NOTICE = 0x40400C4;

    private final LiveServer server;
    private final Socket socket;
    private final OutputStream out;
    private final byte[] sessionKey = new byte[16];
    long uid;

    Session(LiveServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
        new SecureRandom().nextBytes(sessionKey);
    }

    void run() throws IOException {
        InputStream in = socket.getInputStream();
        try {
            while (true) {
                Wire.Packet p = Wire.read(in, sessionKey);
                LiveServer.log("access <- " + Integer.toHexString(p.command) + " (" + p.body.length + " bytes)");
                handle(p);
            }
        } finally {
            if (uid != 0) server.gone(this);
        }
    }

    synchronized void send(int command, byte[] body) {
        sendWith(command, (short) -1, body);
    }

    private synchronized void sendWith(int command, short keyIdx, byte[] body) {
        try {
            out.write(Wire.frame(command, keyIdx, uid, body, sessionKey));
            out.flush();
        } catch (IOException e) {
            LiveServer.log("send failed: " + e);
        }
    }

    private void handle(Wire.Packet p) {
        Wire.In in = new Wire.In(p.body);
        switch (p.command) {
            case HANDSHAKE:
                // Before the client has the session key the reply travels under the public key.
                accessReply(p.keyIdx);
                break;
            case HEARTBEAT:
                break;
            case LOGIN:
                login(in);
                break;
            case TOKEN:
                send(TOKEN, new Wire.Out().i32(uid == 0 ? 1 : 0).i32((int) uid).fixed(uid == 0 ? "" : server.data.signIn(uid), 32).bytes());
                break;
            case ACK:
                // The user's head picture after sign-in.
                send(ACK, new Wire.Out().i32(0).i32((int) uid).i32(head(uid)).bytes());
                break;
            case PROFILE_UPDATE:
                updateProfile(in);
                break;
            case HEAD:
                setHead(in.i32());
                break;
            case PROFILE:
                profile();
                break;
            case USER_INFO:
                userInfo(in.i64());
                break;
            case AVATAR: {
                long who = in.i64();
                send(AVATAR, new Wire.Out().i32(0).i64(who).i32(head(who)).bytes());
                break;
            }
            case ONLINE: {
                long who = in.i64();
                long service = server.serviceOf(who);
                boolean on = server.isOnline(who) || service != 0 && server.isOnline(service);
                send(ONLINE, new Wire.Out().i32(0).i64(who).i8(0).i8(on ? 1 : 2).bytes());
                break;
            }
            case SCHOOL:
                school(in.i64());
                break;
            case TEACHING:
                teaching();
                break;
            case MY_COURSES:
                myCourses();
                break;
            case STUDY_STATUS:
                studyStatus(in);
                break;
            case STAFF:
                staff(in);
                break;
            case CHAT:
                chat(in);
                break;
            case CHAT_HISTORY:
                history(in);
                break;
            case MEDIA_ADDRESS:
                send(MEDIA_ADDRESS, new Wire.Out().i32(0).i64(0).i64(0).i64(0).ip(server.address).i16(1).i16(server.mediaPort).bytes());
                break;
            default:
                MediaSession.room(server, this, p.command, in);
                break;
        }
    }

    void accessReply(short keyIdx) {
        sendWith(HANDSHAKE, keyIdx, new Wire.Out().i32(0).raw(sessionKey)
                .str("cVer=" + server.data.clientVersion() + " aVer=" + server.data.clientVersion() + " ").ip(server.address).str(server.address).i32(server.mainPort).bytes());
    }

    private void login(Wire.In in) {
        in.i8();
        String account = in.str();
        String hash = in.fixed(32);
        in.i8();
        in.i8();
        String password = in.str();
        Map<String, Object> user = server.data.checkLogin(account, password);
        if (user != null && !hash.equalsIgnoreCase(hash(password))) user = null;
        Wire.Out body = new Wire.Out().i32(user == null ? 0x02010003 : 0);
        if (user != null) {
            uid = Data.num(user.get("uid"));
            server.signedIn(this);
        }
        // Last the server's time, from which the app keeps its clock offset.
        body.i64(uid).str(user == null ? "" : Data.text(user.get("nickname"))).i32(0).i32(0).i64(0).i32((int) (System.currentTimeMillis() / 1000));
        send(LOGIN, body.bytes());
    }

    /** The password proof NetCommand sends: MD5 of (MD5 of the password, unless given as one) and the key. */
    private String hash(String password) {
        try {
            String md5 = password.length() == 32 ? password : md5(password.getBytes("UTF-8"));
            byte[] buf = new byte[48];
            System.arraycopy(md5.getBytes("UTF-8"), 0, buf, 0, 32);
            System.arraycopy(sessionKey, 0, buf, 32, 16);
            return md5(buf);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private void profile() {
        Map<String, Object> u = server.data.user(uid);
        if (u == null) return;
        send(PROFILE, new Wire.Out().i32(0).i32((int) uid).str(Data.text(u.get("nickname"))).str(String.valueOf(uid)).i8((int) Data.num(u.get("gender"))).i8(0)
                .str(Data.text(u.get("mobile"))).str(Data.text(u.get("signature"))).i8(0).str("").i8(0).i8(0).i8(0).i8(0)
                .i64(System.currentTimeMillis() / 1000).bytes());
    }

    /** A profile change (ReportPacket.toBytes): the signed-in user's nickname, gender and signature are kept in the user's record. */
    private void updateProfile(Wire.In in) {
        Map<String, Object> u = server.data.user(uid);
        if (u == null) return;
        in.i32();
        String nickname = in.str();
        in.str();
        int gender = in.i8();
        in.i8();
        in.str();
        String signature = in.str();
        synchronized (u) {
            u.put("nickname", nickname);
            u.put("gender", gender);
            u.put("signature", signature);
        }
    }

    /**
     * A user's head picture: the number of a built-in one, or -1 for the picture at the avatar address
     * (the web API stand-in has one for everybody), also where the user has no number on record.
     */
    private int head(long who) {
        Map<String, Object> u = server.data.user(who);
        return u == null || u.get("head") == null ? -1 : (int) Data.num(u.get("head"));
    }

    /** The signed-in user's new head picture (-1 after an upload), kept in the user's record and answered back. */
    private void setHead(int head) {
        Map<String, Object> u = server.data.user(uid);
        if (u == null) return;
        synchronized (u) {
            u.put("head", head);
        }
        send(HEAD, new Wire.Out().i32(0).i32(head).bytes());
    }

    private void userInfo(long who) {
        Map<String, Object> u = server.data.user(who);
        String nick = u == null ? String.valueOf(who) : Data.text(u.get("nickname"));
        send(USER_INFO, new Wire.Out().i32(u == null ? 1 : 0).i64(who).str(nick).str(nick).str(String.valueOf(who)).i8(u == null ? 0 : (int) Data.num(u.get("gender"))).i8(0)
                .fixed(u == null ? "" : Data.text(u.get("mobile")), 11).str(u == null ? "" : Data.text(u.get("signature"))).i8(0).fixed("", 11).i8(0).i8(0).i8(0).i8(0)
                .i64(System.currentTimeMillis() / 1000).bytes());
    }

    /** A school as ProtocolParser.parseLongRecord reads it: its id, no counts, its name and its brief. */
    private void school(long sid) {
        Map<String, Object> s = server.data.school(sid);
        send(SCHOOL, s == null ? new Wire.Out().i32(1).bytes() : new Wire.Out().i32(0).i64(sid).i64(0).i8(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).i32(0)
                .str(Data.text(s.get("name"))).str("").str("").str("").str(Data.text(s.get("brief"))).str("").str("").str("").str("").i32(0).bytes());
    }

    /** The courses the user teaches, as ProtocolParser.parseSnapshotIds reads them. */
    private void teaching() {
        List<Long> ids = server.data.taughtCourses(uid);
        Wire.Out body = new Wire.Out().i32(0).i64(uid).i32(0).i16(0).i16(ids.size());
        for (long id : ids) course(body, id, 0);
        send(TEACHING, body.bytes());
    }

    /** The user's enrolled courses, as ProtocolParser.parseCourseCatalog reads them. */
    private void myCourses() {
        List<Long> ids = server.data.enrolledCourses(uid);
        Wire.Out body = new Wire.Out().i32(0).i64(uid).i32(0).i16(0).i16(ids.size());
        Map<String, Object> u = server.data.user(uid);
        for (long id : ids) {
            // Enrolled (study status 1, or 2 once given up), valid for the course's valid_days from the enrolment; 0 days: no end.
            long days = Data.num(server.data.course(id).get("valid_days"));
            Object status = u == null ? null : u.get("study_status_" + id);
            course(body, id, days == 0 ? 0 : (int) (server.data.enrolTime(uid, id) + days * 86400)).i32(0).i8(0).i8(status == null ? 1 : (int) Data.num(status)).i8(0).i8(0);
        }
        send(MY_COURSES, body.i16(0).bytes());
        for (long id : ids) send(CLASSES, classList(id, server.data.course(id)));
    }

    /** A course given up (study status 2) or taken up again (1) in 我的课程: kept in the user's record for the next course list. */
    private void studyStatus(Wire.In in) {
        long courseId = in.i64();
        in.i64();
        in.i64();
        byte status = in.i8();
        Map<String, Object> u = server.data.user(uid);
        if (u == null) return;
        synchronized (u) {
            u.put("study_status_" + courseId, (int) status);
        }
    }

    /** A course as the course lists carry it, up to its last text; validUntil 0 for no end. */
    private Wire.Out course(Wire.Out body, long id, int validUntil) {
        Map<String, Object> c = server.data.course(id);
        long sid = Data.num(c.get("sid"));
        Map<String, Object> school = server.data.school(sid);
        return body.i64(id).i64(sid).i64(0).i8(0).i8(0).i8(0).i32((int) Data.num(c.get("students"))).i32(0).i32(0).i32(0).i32(0)
                .i32(0).i32(0).i32(0).i32((int) Data.num(c.get("cost"))).i32(validUntil).i32((int) Data.num(c.get("pay_end_time")))
                .i32((int) Data.num(c.get("assure_days"))).i32((int) Data.num(c.get("pay_student_limit"))).i32((int) Data.num(c.get("live_student_limit")))
                .str(school == null ? "" : Data.text(school.get("name"))).str("").str(Data.text(c.get("name")))
                .str("/logo/" + id + ".jpg").str(Data.text(c.get("brief"))).i32(0).str("");
    }

    /**
     * A course's classes, as ProtocolParser.parseClassroomInfo reads them: the start times (each with its
     * chapter's name), then each class under its start time, with its type (1 live) and live state
     * (1 waiting, 2 on air, 3 over).
     */
    @SuppressWarnings("unchecked")
    private byte[] classList(long courseId, Map<String, Object> c) {
        Map<Long, String> times = new LinkedHashMap<Long, String>();
        Wire.Out classes = new Wire.Out();
        int n = 0;
        long now = System.currentTimeMillis() / 1000;
        for (Object so : (List<Object>) c.get("steps")) {
            Map<String, Object> step = (Map<String, Object>) so;
            for (Object co : (List<Object>) step.get("classes")) {
                Map<String, Object> cls = (Map<String, Object>) co;
                long start = Data.num(cls.get("start_time"));
                int type = (int) Data.num(cls.get("type"));
                int state = now < start ? 1 : now < start + Data.num(cls.get("length")) ? 2 : 3;
                Map<String, Object> teacher = server.data.teacher(Data.num(cls.get("teacher")));
                String name = Data.text(cls.get("name"));
                if (!times.containsKey(start)) times.put(start, Data.text(step.get("name")));
                classes.i64(Data.num(cls.get("cid"))).i64(start).i32(0).i8(type).i8(type).i8(1).i8(state)
                        .i32((int) Data.num(c.get("students"))).i32((int) Data.num(c.get("live_student_limit"))).i32(0).i64(start)
                        .str(name).str(teacher == null ? "" : Data.text(teacher.get("name"))).str("").str("").str(name)
                        .str(Data.text(step.get("name"))).str("").str("");
                n++;
            }
        }
        Wire.Out body = new Wire.Out().i32(0).i64(courseId).i64(Data.num(c.get("sid"))).i32(0).i16(times.size());
        for (Map.Entry<Long, String> t : times.entrySet()) body.i64(t.getKey()).i32((int) (long) t.getKey()).str(t.getValue());
        return body.i16(n).raw(classes.bytes()).bytes();
    }

    /**
     * Assigns the school's customer service and tells it, when online, who asks. The school's service
     * hours go as seconds of the day; its work days (bit 0 Monday) follow its welcome after "||".
     */
    @SuppressWarnings("unchecked")
    private void staff(Wire.In in) {
        long sid = in.i64();
        long courseId = in.i64();
        in.i8();
        in.i64();
        String text = in.str();
        long service = server.serviceOf(sid);
        boolean on = service != 0 && server.isOnline(service);
        Map<String, Object> school = server.data.school(sid);
        Map<String, Object> desk = school == null ? new HashMap<String, Object>() : (Map<String, Object>) school.get("service");
        send(STAFF, new Wire.Out().i32(0).i64(sid).i64(courseId).i64(service).i8(on ? 1 : 0)
                .str(school == null ? "" : Data.text(school.get("name"))).str("").i32((int) Data.num(desk.get("from")) * 3600)
                .i32((int) Data.num(desk.get("to")) * 3600).i8(1).str(Data.text(desk.get("welcome")) + "||" + Data.num(desk.get("days"))).bytes());
        if (on) {
            Map<String, Object> me = server.data.user(uid);
            server.sendTo(service, CONSULT_NOTICE, new Wire.Out().i64(uid).i64(sid).i64(courseId).i8(1).str(text)
                    .str(me == null ? "" : Data.text(me.get("nickname"))).bytes());
        }
    }

    /** A consult message: stored in its conversation and delivered to both sides. */
    private void chat(Wire.In in) {
        long sponsor = in.i64();
        long sid = in.i64();
        LiveServer.Chat c = new LiveServer.Chat();
        c.sourceUid = in.i64();
        c.targetUid = in.i64();
        c.courseId = in.i64();
        c.time = in.i32();
        in.i64();
        c.style = in.str();
        c.text = in.str();
        List<LiveServer.Chat> list = server.chat(sid, sponsor);
        synchronized (list) {
            // Ids run on in one conversation, low half from 1, as the app's chat store expects.
            c.chatId = (1L << 32) | (list.size() + 1);
            list.add(c);
        }
        byte[] body = chatBody(new Wire.Out().i64(sponsor).i64(sid), c).bytes();
        server.sendTo(c.sourceUid, CHAT, body);
        if (c.targetUid != c.sourceUid) server.sendTo(c.targetUid, CHAT, body);
        if (sponsor != c.sourceUid && sponsor != c.targetUid) server.sendTo(sponsor, CHAT, body);
    }

    private static Wire.Out chatBody(Wire.Out out, LiveServer.Chat c) {
        return out.i64(c.chatId).i64(c.sourceUid).i64(c.targetUid).i64(c.courseId).i32(c.time).str(c.style).str(c.text);
    }

    /** Up to n messages before msgId (the newest ones when msgId is 0), oldest first. */
    private void history(Wire.In in) {
        long sponsor = in.i64();
        long sid = in.i64();
        long before = in.i64();
        int n = in.i16();
        List<LiveServer.Chat> list = server.chat(sid, sponsor);
        Wire.Out body = new Wire.Out().i32(0).i64(sponsor).i64(sid);
        synchronized (list) {
            int end = list.size();
            if (before > 0) {
                end = 0;
                while (end < list.size() && list.get(end).chatId < before) end++;
            }
            int start = Math.max(0, end - n);
            body.i16(end - start);
            for (int i = start; i < end; i++) chatBody(body, list.get(i));
        }
        send(CHAT_HISTORY, body.bytes());
    }
}
