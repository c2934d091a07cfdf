/*
 * Part of the live server stand-in (see LiveServer): the live rooms of the app's own protocol. The room
 * commands arrive on the access connection (enter, leave, chat, courseware list, settings, hand raising,
 * quiz answers) and the audio on the media-room connection (MediaRoomConnection), which the stand-in relays
 * to the other members of the class. What a teacher does in a room (turn a page, publish a quiz, give the
 * floor) a test asks for through LiveServer's hooks.
 */
package liveserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MediaSession {

    static final int ENTER = 0x4040062, JOINED = 0x4040063, LEAVE = 0x4040066, LEFT = 0x4040067, ROOM_DATA = 0x4040064,
            HAND = 0x4040075, HAND_DOWN = 0x4040076, SPEAK_STATE = 0x4040078, SETTINGS = 0x4040082, MEMBER_COUNT = 0x4040092,
            CHAT = 0x40400A2, DOC_LIST = 0x40400A4, PAGE = 0x40400A8, QUIZ = 0x40400AC, QUIZ_ANSWER = 0x40400AD,
            MEDIA_JOIN = 0x4050020, MEDIA_CONTROL = 0x4050021, AUDIO = 0x4050030;

    /** One class's room: its members in entry order, the hand-raising queue and the quiz answers. */
    static final class Room {
        final long cid, courseId, sid;
        final Map<Long, Session> members = new LinkedHashMap<Long, Session>();
        final List<Long> queue = new ArrayList<Long>();
        final List<MediaSession> media = new ArrayList<MediaSession>();
        final List<String> answers = new ArrayList<String>();
        long speaker;

        Room(long cid, long courseId, long sid) {
            this.cid = cid;
            this.courseId = courseId;
            this.sid = sid;
        }
    }

    private final LiveServer server;
    private final Socket socket;
    private OutputStream out;
    private long uid;
    private Room room;

    MediaSession(LiveServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    /** The media-room connection: it never gets a session key, so both ways use the public key. */
    void run() throws IOException {
        InputStream in = socket.getInputStream();
        out = socket.getOutputStream();
        try {
            while (true) {
                Wire.Packet p = Wire.read(in, new byte[16]);
                LiveServer.log("media <- " + Integer.toHexString(p.command) + " (" + p.body.length + " bytes)");
                Wire.In body = new Wire.In(p.body);
                if (p.command == MEDIA_JOIN) {
                    long cid = body.i64(), courseId = body.i64(), sid = body.i64();
                    uid = p.sessionTime;
                    room = server.room(cid, courseId, sid);
                    synchronized (room) {
                        room.media.add(this);
                    }
                    send(MEDIA_JOIN, new Wire.Out().i32(0).i64(cid).i64(courseId).i64(sid).i8(0).i32(0).bytes());
                } else if (p.command == AUDIO && room != null) {
                    relay(p.body);
                }
            }
        } finally {
            if (room != null) {
                synchronized (room) {
                    room.media.remove(this);
                }
            }
        }
    }

    private synchronized void send(int command, byte[] body) {
        try {
            out.write(Wire.frame(command, PacketCipher.PUBLIC_KEY_INDEX, uid, body, null));
            out.flush();
        } catch (IOException e) {
            LiveServer.log("media send failed: " + e);
        }
    }

    /** An audio frame goes to the other members under the sender's uid, as ProtocolParser.parseNotifyRecord reads it. */
    private void relay(byte[] frame) {
        Wire.In in = new Wire.In(frame);
        in.i64();
        Wire.Out body = new Wire.Out().i64(uid);
        for (int i = 0; i < 3; i++) body.i32(in.i32());
        body.i8(in.i8());
        int type = in.i32(), len = in.i32();
        body.i32(type).i32(len).raw(java.util.Arrays.copyOfRange(frame, frame.length - len, frame.length));
        List<MediaSession> others;
        synchronized (room) {
            others = new ArrayList<MediaSession>(room.media);
        }
        for (MediaSession m : others) {
            if (m != this) m.send(AUDIO, body.bytes());
        }
    }

    /** An audio frame from uid to every media connection of the room, as ProtocolParser.parseNotifyRecord reads it. */
    static void speak(Room room, long uid, int encoding, byte[] frame) {
        byte[] body = new Wire.Out().i64(uid).i32(0).i32(0).i32(0).i8(encoding).i32(0).i32(frame.length).raw(frame).bytes();
        List<MediaSession> targets;
        synchronized (room) {
            targets = new ArrayList<MediaSession>(room.media);
        }
        for (MediaSession m : targets) m.send(AUDIO, body);
    }

    /** A room command that arrived on the access connection. */
    static void room(LiveServer server, Session session, int command, Wire.In in) {
        switch (command) {
            case ENTER: {
                long cid = in.i64(), courseId = in.i64(), sid = in.i64();
                Room room = server.room(cid, courseId, sid);
                enter(server, session, room);
                break;
            }
            case LEAVE: {
                Room room = server.room(in.i64(), in.i64(), in.i64());
                boolean was;
                synchronized (room) {
                    was = room.members.remove(session.uid) != null;
                    room.queue.remove(session.uid);
                }
                if (was) broadcast(room, LEFT, new Wire.Out().i64(room.cid).i64(0).i64(0).i64(session.uid).bytes(), 0);
                break;
            }
            case SETTINGS: {
                // Every function on; no uploads, replays or challenges.
                in.i64();
                session.send(SETTINGS, new Wire.Out().i32(0).i64(0).i64(0).i64(0).i32(-1).i32(0).i32(0).i16(0).bytes());
                break;
            }
            case MEMBER_COUNT: {
                Room room = server.room(in.i64(), in.i64(), in.i64());
                int n;
                synchronized (room) {
                    n = room.members.size();
                }
                session.send(MEMBER_COUNT, new Wire.Out().i32(0).i64(0).i64(0).i32(0).i32(n).i32(0).bytes());
                break;
            }
            case DOC_LIST:
                docList(server, session, in.i64());
                break;
            case CHAT:
                chat(server, session, in);
                break;
            case HAND: {
                Room room = server.room(in.i64(), in.i64(), 0);
                synchronized (room) {
                    if (!room.queue.contains(session.uid)) room.queue.add(session.uid);
                }
                session.send(HAND, new Wire.Out().i32(0).bytes());
                speakState(room, 0, session.uid);
                break;
            }
            case HAND_DOWN: {
                Room room = server.room(in.i64(), in.i64(), 0);
                boolean was;
                synchronized (room) {
                    was = room.queue.remove(session.uid) | room.speaker == session.uid;
                    if (room.speaker == session.uid) room.speaker = 0;
                }
                // only a user who was queued or speaking is answered: the app answers "stopped" with a hand-down
                if (was) speakState(room, 1, session.uid);
                break;
            }
            case QUIZ_ANSWER: {
                long quizId = in.i64();
                Room room = server.roomOfMember(session.uid);
                in.i64();
                StringBuilder sb = new StringBuilder(session.uid + ":" + quizId + ":");
                for (int n = in.i16(), i = 0; i < n; i++) sb.append(i == 0 ? "" : ",").append(in.i16());
                if (room != null) {
                    synchronized (room) {
                        room.answers.add(sb.toString());
                    }
                }
                break;
            }
            case ROOM_DATA:
            case MEDIA_CONTROL:
                break;
            default:
                LiveServer.log("no answer for " + Integer.toHexString(command));
                break;
        }
    }

    /** The room as ProtocolParser.parseCourseState reads it: the user, the room's name, the class's start and rights, the teacher and the members. */
    private static void enter(LiveServer server, Session session, Room room) {
        Map<String, Object> me = server.data.user(session.uid);
        Map<String, Object> course = server.data.course(room.courseId);
        long teacher = server.teacherOf(room.courseId, room.cid);
        Map<String, Object> t = server.data.user(teacher);
        List<Session> others;
        synchronized (room) {
            room.members.put(session.uid, session);
            others = new ArrayList<Session>(room.members.values());
        }
        Wire.Out body = new Wire.Out().i32(course == null ? 1 : 0).i64(room.cid).i64(room.courseId).i64(session.uid)
                .str(me == null ? "" : Data.text(me.get("nickname"))).str(String.valueOf(session.uid)).i32(0).i8(0).i8(1)
                .str(course == null ? "" : Data.text(course.get("name"))).i8(1).i32((int) server.startOf(room.courseId, room.cid)).i32(0)
                // voice allowed (bit 0), text allowed (bit 1), and the personal rights allow both
                .i8(1).i8(2).i8(0).i64(room.cid).i64(0)
                .str(teacherName(server, room.courseId, teacher)).str("")
                .i64(teacher).str(t == null ? teacherName(server, room.courseId, teacher) : Data.text(t.get("nickname"))).i32(-1).i8(2).i8(1)
                // the teacher's function flags: live (bit 7)
                .i64(0x80).i64(System.currentTimeMillis() / 1000)
                .i16(0).i16(others.size());
        for (Session s : others) {
            Map<String, Object> u = server.data.user(s.uid);
            body.i64(s.uid).str(u == null ? String.valueOf(s.uid) : Data.text(u.get("nickname"))).i32(0).i8(0).i8(1).i64(0);
        }
        body.i16(0).i16(0);
        synchronized (room) {
            body.i16(0).i16(room.queue.size());
            for (long id : room.queue) body.i64(id);
            body.i16(0);
        }
        body.i8(3);
        session.send(ENTER, body.bytes());
        Map<String, Object> u = me;
        broadcast(room, JOINED, new Wire.Out().i64(room.cid).i64(0).i64(0).i64(session.uid)
                .str(u == null ? "" : Data.text(u.get("nickname"))).i32(0).i8(0).i8(0).i8(1).i64(0).bytes(), session.uid);
    }

    private static String teacherName(LiveServer server, long courseId, long teacher) {
        Map<String, Object> t = server.teacher(teacher);
        return t == null ? "" : Data.text(t.get("name"));
    }

    /** The courseware of a class: one document whose pages are named by their MD5, as ProtocolParser.parseRecordList reads them. */
    private static void docList(LiveServer server, Session session, long cid) {
        List<String> pages = server.pagesOf(cid);
        Wire.Out body = new Wire.Out().i32(0).i64(session.uid).i16(1).i8(0).i8(0).fixed("", 32).str("courseware").i16(pages.size());
        for (int i = 0; i < pages.size(); i++) body.fixed(pages.get(i), 32).i8(1).i8(0).i32(i);
        session.send(DOC_LIST, body.bytes());
    }

    /** A room chat message goes to the other members (the sender shows its own copy). */
    private static void chat(LiveServer server, Session session, Wire.In in) {
        Room room = server.roomOfMember(session.uid);
        if (room == null) return;
        in.i64();
        int time = in.i32();
        String style = in.str();
        String text = in.str();
        broadcast(room, CHAT, new Wire.Out().i64(session.uid).i32(time).str(style).str(text).bytes(), session.uid);
    }

    /** A change of who speaks or waits, as ProtocolParser.parseLessonUpdate reads it: the speakers come first in the list. */
    static void speakState(Room room, int action, long uid) {
        Wire.Out body = new Wire.Out().i64(room.cid).i64(room.courseId).i64(room.sid).i8(action).i64(uid);
        synchronized (room) {
            List<Long> order = new ArrayList<Long>();
            if (room.speaker != 0) order.add(room.speaker);
            for (long id : room.queue) {
                if (id != room.speaker) order.add(id);
            }
            body.i16(room.speaker != 0 ? 1 : 0).i16(order.size());
            for (long id : order) body.i64(id);
        }
        broadcast(room, SPEAK_STATE, body.bytes(), 0);
    }

    static void broadcast(Room room, int command, byte[] body, long except) {
        List<Session> targets;
        synchronized (room) {
            targets = new ArrayList<Session>(room.members.values());
        }
        for (Session s : targets) {
            if (s.uid != except) s.send(command, body);
        }
    }
}
