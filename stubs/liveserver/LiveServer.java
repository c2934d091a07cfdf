/*
 * Stand-in for the servers of the app's own live protocol (the packet protocol of net/bus: CkppManager,
 * CkppConnection, PacketCodec, ServerLocator, NetCommand, ProtocolParser): the lookup server that hands out
 * the access server's address (lbs.example, ports 80 and 8080), the access server (handshake, sign-in, the
 * user's courses and the notice of one joined through the web API, profile, sign-in tokens, the school
 * consult chat with its history and customer-service assignment) and the media-room server of the live
 * rooms. Users, schools and courses are those of the web API stand-in (stubs/server), which must be started
 * first; what is posted (chat messages) is kept in memory.
 *
 * The app reaches it through settings only: the hosts file of the web API stand-in maps lbs.example to the
 * loopback address this server binds (WebApiServer.liveAddress()). Start it with LiveServer.start()
 * (idempotent within a JVM, from any class loader) after server.WebApiServer.start().
 */
package liveserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class LiveServer {

    private static final String RUNNING = "live.server";
    static final boolean LOG = Boolean.getBoolean("live.log");

    /** Lookup request and reply. */
    static final int CMD_LOOKUP = 0x1030003;

    final Data data;
    final String address;
    int mainPort, mediaPort;
    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
    /** Signed-in sessions by uid. */
    final Map<Long, List<Session>> online = new HashMap<Long, List<Session>>();
    /** Live rooms by class id. */
    final Map<Long, MediaSession.Room> rooms = new HashMap<Long, MediaSession.Room>();
    /** Consult chats by "sid:sponsorUid": each message as its chat packet body tail. */
    final Map<String, List<Chat>> chats = new HashMap<String, List<Chat>>();

    static final class Chat {
        long chatId, sourceUid, targetUid, courseId;
        int time;
        String style, text;
    }

    private LiveServer(Object webApiServer, String address) {
        this.data = new Data(webApiServer);
        this.address = address;
    }

    /** Starts the servers once per JVM; later calls, from any class loader, do nothing. */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) return;
        Object web = System.getProperties().get("webapi.server");
        if (web == null) throw new IllegalStateException("start server.WebApiServer first");
        try {
            String address = (String) web.getClass().getMethod("liveAddress").invoke(null);
            LiveServer server = new LiveServer(web, address);
            server.open();
            System.getProperties().put(RUNNING, server);
        } catch (Exception e) {
            throw new IllegalStateException("live server stand-in did not start: " + e, e);
        }
    }

    private void open() throws IOException {
        InetAddress addr = InetAddress.getByName(address);
        final ServerSocket main = bindFrom(addr, 9000);
        mainPort = main.getLocalPort();
        final ServerSocket media = bindFrom(addr, mainPort + 1);
        mediaPort = media.getLocalPort();
        for (int port : new int[] {80, 8080}) {
            final ServerSocket lookup = new ServerSocket();
            lookup.setReuseAddress(true);
            lookup.bind(new InetSocketAddress(addr, port), 16);
            sockets.add(lookup);
            accept(lookup, new Handler() {
                public void serve(Socket s) throws IOException {
                    lookup(s);
                }
            });
        }
        accept(main, new Handler() {
            public void serve(Socket s) throws IOException {
                new Session(LiveServer.this, s).run();
            }
        });
        accept(media, new Handler() {
            public void serve(Socket s) throws IOException {
                new MediaSession(LiveServer.this, s).run();
            }
        });
        System.out.println("[live] lookup " + address + ":80,8080, access port " + mainPort + ", media port " + mediaPort);
    }

    /** The ports travel as signed shorts, so they stay below 32768. */
    private ServerSocket bindFrom(InetAddress addr, int first) throws IOException {
        for (int port = first; port < 32768; port++) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            try {
                s.bind(new InetSocketAddress(addr, port), 16);
                sockets.add(s);
                return s;
            } catch (IOException e) {
                s.close();
            }
        }
        throw new IOException("no free port");
    }

    interface Handler {
        void serve(Socket s) throws IOException;
    }

    private static void accept(final ServerSocket server, final Handler handler) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    handler.serve(s);
                                } catch (IOException e) {
                                    if (LOG) System.out.println("[live] " + e);
                                } finally {
                                    try {
                                        s.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }, "live-conn");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "live-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Answers one lookup: reply code 0, the access server's address and its one port. */
    private void lookup(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        Wire.Packet p = Wire.read(in, new byte[16]);
        if (p.command != CMD_LOOKUP) return;
        byte[] body = new Wire.Out().i32(0).ip(address).i16(1).i16(mainPort).bytes();
        OutputStream out = s.getOutputStream();
        out.write(Wire.frame(CMD_LOOKUP, p.keyIdx, 0, body, null));
        out.flush();
    }

    synchronized void signedIn(Session s) {
        List<Session> list = online.get(s.uid);
        if (list == null) online.put(s.uid, list = new ArrayList<Session>());
        list.add(s);
    }

    synchronized void gone(Session s) {
        List<Session> list = online.get(s.uid);
        if (list != null) list.remove(s);
    }

    synchronized boolean isOnline(long uid) {
        List<Session> list = online.get(uid);
        return list != null && !list.isEmpty();
    }

    /** Sends a packet to every session of a user. */
    void sendTo(long uid, int command, byte[] body) {
        List<Session> targets;
        synchronized (this) {
            List<Session> list = online.get(uid);
            targets = list == null ? new ArrayList<Session>() : new ArrayList<Session>(list);
        }
        for (Session s : targets) s.send(command, body);
    }

    /**
     * Tells a user's sessions that a course was added to the user's courses (the web API stand-in calls it
     * on enrolment; any class loader, nothing while the live server is not running): the school and the
     * course after two bytes the app skips.
     */
    public static void courseAdded(long uid, long sid, long courseId) {
        if (System.getProperties().get(RUNNING) != null) invoke("courseAddedOfThis", uid, sid, courseId);
    }

    public void courseAddedOfThis(long uid, long sid, long courseId) {
        sendTo(uid, Session.COURSE_ADDED, new Wire.Out().i16(0).i64(sid).i64(courseId).bytes());
    }

    synchronized List<Chat> chat(long sid, long sponsorUid) {
        String key = sid + ":" + sponsorUid;
        List<Chat> list = chats.get(key);
        if (list == null) chats.put(key, list = new ArrayList<Chat>());
        return list;
    }

    /** The uid of the school's customer service: its first teacher. */
    long serviceOf(long sid) {
        Map<String, Object> school = data.school(sid);
        Object teachers = school == null ? null : school.get("teachers");
        return teachers instanceof List && !((List<?>) teachers).isEmpty() ? Data.num(((List<?>) teachers).get(0)) : 0;
    }

    synchronized MediaSession.Room room(long cid, long courseId, long sid) {
        MediaSession.Room room = rooms.get(cid);
        if (room == null) rooms.put(cid, room = new MediaSession.Room(cid, courseId, sid));
        return room;
    }

    synchronized MediaSession.Room roomOfMember(long uid) {
        for (MediaSession.Room room : rooms.values()) {
            synchronized (room) {
                if (room.members.containsKey(uid)) return room;
            }
        }
        return null;
    }

    /** The teacher of a class as the course lists it, else the school's first teacher. */
    long teacherOf(long courseId, long cid) {
        Map<?, ?> cls = classOf(courseId, cid);
        if (cls != null) return Data.num(cls.get("teacher"));
        Map<String, Object> course = data.course(courseId);
        return course == null ? 0 : serviceOf(Data.num(course.get("sid")));
    }

    /** A class's start time (seconds), 0 for a class without one (a recorded class). */
    long startOf(long courseId, long cid) {
        Map<?, ?> cls = classOf(courseId, cid);
        return cls == null ? 0 : Data.num(cls.get("start_time"));
    }

    /** A class as its course lists it, null if the course doesn't list it. */
    private Map<?, ?> classOf(long courseId, long cid) {
        Map<String, Object> course = data.course(courseId);
        for (Object step : list(course == null ? null : course.get("steps"))) {
            for (Object c : list(((Map<?, ?>) step).get("classes"))) {
                if (Data.num(((Map<?, ?>) c).get("cid")) == cid) return (Map<?, ?>) c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> teacher(long uid) {
        return data.teacher(uid);
    }

    private static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : new ArrayList<Object>();
    }

    /** The courseware pages of a class, named by MD5 as the file server stores them (one image each, put there with its first 32 bytes inverted, as the app reads them). */
    List<String> pagesOf(long cid) {
        List<String> pages = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) {
            try {
                String name = Session.md5(("courseware " + cid + " page " + i).getBytes("UTF-8"));
                pages.add(name);
                BufferedImage page = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = page.createGraphics();
                g.setColor(new Color(0xFF000000 | name.hashCode()));
                g.fillRect(0, 0, 64, 48);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(page, "png", png);
                byte[] file = png.toByteArray();
                for (int b = 0; b < 32; b++) file[b] = (byte) ~file[b];
                data.putUpload(name, file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return pages;
    }

    // ---- test hooks: what a teacher does in a room (only tests call them; any class loader) ----

    /** Turns the room to a courseware page (a name from pagesOf, the MD5 of the page file). */
    public static void showPage(long cid, String page) {
        invoke("showPageOfThis", cid, page);
    }

    /** Publishes a quiz: its id, whether several options may be picked, question, options and the right ones (quiz id 0 closes it). */
    public static void publishQuiz(long cid, long quizId, boolean multiple, String question, String[] options, short[] answers) {
        invoke("publishQuizOfThis", cid, quizId, multiple, question, options, answers);
    }

    /** Gives the floor to a user waiting in the hand-raising queue. */
    public static void grantSpeak(long cid, long uid) {
        invoke("grantSpeakOfThis", cid, uid);
    }

    /** The teacher speaks: one audio frame (its encoding byte and coded bytes) reaches the room's media connections. */
    public static void teacherSpeaks(long cid, int encoding, byte[] frame) {
        invoke("teacherSpeaksOfThis", cid, encoding, frame);
    }

    /** The quiz answers received in a room, "uid:quizId:option,option" each. */
    public static String quizAnswers(long cid) {
        return (String) invoke("quizAnswersOfThis", cid);
    }

    /** The ids of a room's members, comma-separated. */
    public static String members(long cid) {
        return (String) invoke("membersOfThis", cid);
    }

    /** The courseware page names of a class, comma-separated. */
    public static String pages(long cid) {
        return (String) invoke("pagesOfThis", cid);
    }

    private static Object invoke(String method, Object... args) {
        Object running = System.getProperties().get(RUNNING);
        if (running == null) throw new IllegalStateException("live server not started");
        try {
            for (java.lang.reflect.Method m : running.getClass().getMethods()) {
                if (m.getName().equals(method)) return m.invoke(running, args);
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void showPageOfThis(long cid, String page) {
        MediaSession.broadcast(room(cid, 0, 0), MediaSession.PAGE, new Wire.Out().i64(teacherOf(room(cid, 0, 0).courseId, cid)).i32(0)
                .i8(0).i16(0).i16(0).fixed(page, 32).i32(0).i8(1).i32(0).bytes(), 0);
    }

    public void publishQuizOfThis(long cid, long quizId, boolean multiple, String question, String[] options, short[] answers) {
        // the type MediaRoomQuizDialog reads (0 single choice, else multiple), then the right options' indexes
        Wire.Out body = new Wire.Out().i64(quizId).i64(System.currentTimeMillis() / 1000).i8(multiple ? 1 : 0).str("").str(question).i16(options.length);
        for (String o : options) body.str(o);
        body.i16(answers.length);
        for (short a : answers) body.i16(a);
        MediaSession.broadcast(room(cid, 0, 0), MediaSession.QUIZ, body.bytes(), 0);
    }

    public void grantSpeakOfThis(long cid, long uid) {
        MediaSession.Room room = room(cid, 0, 0);
        synchronized (room) {
            room.speaker = uid;
        }
        MediaSession.speakState(room, 2, uid);
    }

    public void teacherSpeaksOfThis(long cid, int encoding, byte[] frame) {
        MediaSession.Room room = room(cid, 0, 0);
        MediaSession.speak(room, teacherOf(room.courseId, cid), encoding, frame);
    }

    public String quizAnswersOfThis(long cid) {
        MediaSession.Room room = room(cid, 0, 0);
        synchronized (room) {
            return String.join(";", room.answers);
        }
    }

    public String membersOfThis(long cid) {
        MediaSession.Room room = room(cid, 0, 0);
        StringBuilder sb = new StringBuilder();
        synchronized (room) {
            for (long id : room.members.keySet()) sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    public String pagesOfThis(long cid) {
        return String.join(",", pagesOf(cid));
    }

    static void log(String msg) {
        if (LOG) System.out.println("[live] " + msg);
    }
}
