/*
 * Decodes binary server replies into message objects and into shared client state. Most methods
 * copy each field to the start of a scratch ByteBuffer, read it big-endian at index 0, clear the
 * buffer and advance a running offset. Strings are null-terminated: readCString reads them, and
 * the offset skips their re-encoded length plus one. parseCourseCatalog fills
 * AppConfig.chatIdentities and empties chatIdentityInfos; parseClassroomInfo then attaches class
 * lists and fills chatIdentityInfos, and later updates only touch entries already present.
 * parseCourseState builds the CourseManager user list and map that parseItemUpdate,
 * applyStatusUpdates and parseLessonUpdate edit, and parseLastUpdate sets the value
 * parseItemUpdate filters on.
 */
package com.zenronex.ikk.net;

import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.LearnRecord;
import com.zenronex.ikk.bean.ReportPacket;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.net.bus.PacketHeader;
import com.zenronex.ikk.net.bus.ProtocolConfig;
import com.zenronex.ikk.net.message.AudioMediaPacket;
import com.zenronex.ikk.net.message.ClassInfo2;
import com.zenronex.ikk.net.message.ClassInfo3;
import com.zenronex.ikk.net.message.ContactItem;
import com.zenronex.ikk.net.message.CourseChangedMessage;
import com.zenronex.ikk.net.message.CourseClassList;
import com.zenronex.ikk.net.message.CourseDetail;
import com.zenronex.ikk.net.message.CourseInfo;
import com.zenronex.ikk.net.message.CourseManager;
import com.zenronex.ikk.net.message.CourseRemovedMessage;
import com.zenronex.ikk.net.message.CursorPosition;
import com.zenronex.ikk.net.message.DataBlock;
import com.zenronex.ikk.net.message.DisplayState;
import com.zenronex.ikk.net.message.DocumentPage;
import com.zenronex.ikk.net.message.FileChunk;
import com.zenronex.ikk.net.message.Heartbeat;
import com.zenronex.ikk.net.message.PPTBoardTransfer;
import com.zenronex.ikk.net.message.PlaybackEvent;
import com.zenronex.ikk.net.message.RecordInfo;
import com.zenronex.ikk.net.message.RequestRecord;
import com.zenronex.ikk.net.message.ScheduleItem;
import com.zenronex.ikk.net.message.ServerNotice;
import com.zenronex.ikk.net.message.SessionInfo;
import com.zenronex.ikk.net.message.ShapeData;
import com.zenronex.ikk.net.message.Size;
import com.zenronex.ikk.net.message.StepRecord;
import com.zenronex.ikk.net.message.StudyProgressUpdate;
import com.zenronex.ikk.net.message.StudyRecord;
import com.zenronex.ikk.net.message.TextTransfer;
import com.zenronex.ikk.net.message.UserInfo2;
import com.zenronex.ikk.net.message.UserInfo3;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;
import com.zenronex.ikk.net.protocol.parse.SimpleProtocolReader;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回的报文解析
 */
public class ProtocolParser {

    /**
     * Reads a 4-byte result code and continues only when it is 0. The rest is a 16-byte id copied
     * into its own array, a string, an int, a second string and a final int, so offsets run 0, 4,
     * 20 and then depend on the string lengths. A nonzero code returns a SessionInfo that carries
     * just that code.
     */
    public static SessionInfo parseResultHeader(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        int offset = 0;
        SessionInfo loginResult = new SessionInfo();
        clientBB.put(payload, offset, 4);
        loginResult.setResultCode(clientBB.getInt(0));
        clientBB.clear();
        if (loginResult.getResultCode() == 0) {
            offset += 4;
            clientBB.put(payload, offset, 16);
            byte[] onlineId = new byte[16];
            System.arraycopy(clientBB.array(), 0, onlineId, 0, 16);
            loginResult.setBuffer(onlineId);
            clientBB.clear();

            offset += 16;
            // The whole rest of the payload is copied so readCString can scan for the terminator,
            // and the string's byte length plus one then moves the offset past its zero byte.
            // Example: a 5-byte string puts the next int at 20 + 6 = 26.
            clientBB.put(payload, offset, payload.length - offset);
            String ts = readCString(clientBB.array(), 0, payload.length - offset);
            loginResult.setRawInfo(ts);
            clientBB.clear();

            offset += ts.getBytes().length + 1;
            clientBB.put(payload, offset, 4);
            loginResult.setIpAddress(clientBB.getInt(0));
            clientBB.clear();

            offset += 4;
            clientBB.put(payload, offset, payload.length - offset);
            String ip = readCString(clientBB.array(), 0, payload.length - offset);
            loginResult.setToken(ip);
            clientBB.clear();

            offset += ip.getBytes().length + 1;
            clientBB.put(payload, offset, 4);
            loginResult.setPort(clientBB.getInt(0));
            clientBB.clear();
        }
        return loginResult;
    }

    /**
     * 解析服务器返回学员ID和Token
     */
    public static String[] parseIdAndToken(PacketHeader packetHeader, byte[] payload, int length) {
        // Returns null unless the first int is 0. Otherwise element 0 is the int at offset 4
        // written in decimal, and element 1 is the string at offset 8, cut at 32 bytes or at the
        // first zero byte.
        ByteBuffer clientBB = ByteBuffer.allocate(length);

        clientBB.put(payload, 0, 4);
        int rc = clientBB.getInt(0);
        clientBB.clear();

        if (rc != 0)
            return null;
        String[] ret = new String[2];

        clientBB.put(payload, 4, 4);
        ret[0] = "" + clientBB.getInt(0);
        clientBB.clear();

        // The token is read straight from the payload, so its 32-byte cap is the only bound
        // besides the array end.
        ret[1] = readCString(payload, 8, 32);
        clientBB.clear();
        return ret;
    }

    /**
     * 解析返回帐户信息
     */
    public static Object parseAccountInfo(PacketHeader packetHeader, byte[] payload, int length) {
        // Fixed order after the result code: an 8-byte user id at 4, a name at 12 capped at 32
        // bytes, then int duration, int status, 8-byte position and int end time, all placed after
        // the name's bytes plus its terminator. The result code is stored but not checked, so a
        // failure reply is still decoded field by field.
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        LearnRecord accInfo = new LearnRecord();
        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        accInfo.setResultCode(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 8);
        accInfo.setUserId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        String str = readCString(payload, ofset, 32);
        accInfo.setUserName(str);
        clientBB.clear();
        ofset += str.getBytes().length + 1;

        clientBB.put(payload, ofset, 4);
        // The 4-byte value is widened to long for the setter, so an int with its high bit set
        // becomes a negative long.
        accInfo.setDuration((long) clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 4);
        accInfo.setStatus(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 8);
        accInfo.setPosition(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 4);
        accInfo.setEndTime(clientBB.getInt(0));
        clientBB.clear();
        return accInfo;
    }

    /**
     * Reads sequentially through SimpleProtocolReader. A nonzero leading int returns null;
     * otherwise an 8-byte user id and a 4-byte avatar id fill a Heartbeat.
     */
    public static Heartbeat parseUserAvatar(PacketHeader packetHeader, byte[] payload, int length) {
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        ByteBuffer.allocate(length);
        if (reader.readInt() != 0) {
            return null;
        }
        Heartbeat info = new Heartbeat();
        info.setUserId(reader.readLong());
        info.setAvatarId(reader.readInt());
        return info;
    }

    /**
     * Returns null on a nonzero result code. The two strings read after the user id both go to
     * setNickName, so the nickname ends up holding the second one and the first only advances the
     * reader. Mobile and telephone are fixed 11-byte fields decoded with the platform charset,
     * whereas storeUserInfo reads them as zero-terminated strings.
     */
    public static ReportPacket parseUserInfo(PacketHeader packetHeader, byte[] payload, int length) {
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        ReportPacket userInfo = new ReportPacket();
        int rc = reader.readInt();
        if (rc != 0) {
            return null;
        }
        userInfo.setResultCode(rc);
        userInfo.setUserId(reader.readLong());
        userInfo.setNickName(reader.readRemainingString());
        userInfo.setNickName(reader.readRemainingString());
        userInfo.setAccount(reader.readRemainingString());
        userInfo.setGender(reader.readByte());
        userInfo.setUserType(reader.readByte());
        userInfo.setMobile(new String(reader.readBytes(11)));
        userInfo.setSignature(reader.readRemainingString());
        userInfo.setMobileState(reader.readByte());
        userInfo.setTelephone(new String(reader.readBytes(11)));
        userInfo.setState(reader.readByte());
        userInfo.setLevel(reader.readByte());
        userInfo.setRole(reader.readByte());
        userInfo.setVipState(reader.readByte());
        userInfo.setServerTime(reader.readLong());
        return userInfo;
    }

    /**
     * True only when the result code is 0, the byte after the skipped 8-byte id is 0, and the next
     * byte is 0, 1 or 4. Any other combination, including a nonzero code, gives false. Example:
     * bytes 0 then 3 give false because of the second byte.
     */
    public static boolean isValidReply(PacketHeader packetHeader, byte[] payload, int length) {
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        if (reader.readInt() == 0) {
            reader.readLong();
            byte class_id = reader.readByte();
            byte userStat = reader.readByte();
            if ((userStat == 0 || userStat == 1 || userStat == 4) && class_id == 0)
                return true;
        }
        return false;
    }

    /**
     * 解析课程状态
     */
    public static CourseManager parseCourseState(PacketHeader packetHeader, byte[] payload, int length) {
        // Rebuilds most of the CourseManager singleton from one reply and returns that same
        // instance. Fields arrive in this order: header values, the current user, course settings,
        // one other user, two timestamps, a buffered id list, three user lists, a shown-id list, a
        // queue and a final option byte. Users from every list are merged into getWaitingIds,
        // skipping ids already present, and into getUserMap, where a later entry with the same id
        // replaces the earlier one.
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        CourseManager cMan = CourseManager.getInstance();
        List<Long> userIds = cMan.getWaitingIds();
        Map<Long, UserInfo3> userInfos = cMan.getUserMap();
        UserInfo3 me = new UserInfo3();
        int ofset = 0;

        byte b_tmp;
        short s_tmp;
        String str;
        UserInfo3 user;

        clientBB.put(payload, ofset, 4);
        cMan.setIndex(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 8);
        cMan.setCurrentTime(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 8);
        cMan.setStartTime(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        // One 8-byte value is stored both as the manager's end time and as the current user's id.
        clientBB.put(payload, ofset, 8);
        long myId = clientBB.getLong(0);
        cMan.setEndTime(myId);
        me.setUserId(myId);
        clientBB.clear();
        ofset += 8;

        // Flag 3 marks the current user. The other user gets 2, and users in the second list whose
        // id is buffered get 15.
        me.setFlags((byte) 3);
        str = readCString(payload, ofset, length - ofset);
        me.setName(str);
        ofset += str.getBytes().length + 1;
        str = readCString(payload, ofset, length - ofset);
        me.setAccount(str);
        ofset += str.getBytes().length + 1;
        clientBB.put(payload, ofset, 4);
        me.setRole(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;
        clientBB.put(payload, ofset, 1);
        me.setStatus(clientBB.get(0));
        clientBB.clear();
        ofset += 1;
        byte b_online = clientBB.put(payload, ofset, 1).get(0);
        clientBB.clear();
        ofset += 1;
        cMan.setCurrentUser(me);
        // The current user joins the waiting list and map only when the online byte is exactly 1.
        // It is stored as the current user either way.
        if (b_online == 1) {
            if (!userIds.contains(me.getUserId())) {
                userIds.add(me.getUserId());
            }
            userInfos.put(me.getUserId(), me);
        }
        str = readCString(payload, ofset, length - ofset);
        cMan.setCourseName(str);
        ofset += str.getBytes().length + 1;
        b_tmp = clientBB.put(payload, ofset, 1).get(0);
        cMan.setPhase(b_tmp);
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 4);
        cMan.setLevel(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 4);
        cMan.setRemaining(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 1);
        cMan.setReadyFlag(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 1);
        cMan.setLockFlag(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        b_tmp = clientBB.put(payload, ofset, 1).get(0);
        cMan.setMask(b_tmp);
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 8);
        cMan.setLastUpdate(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 8);
        cMan.setSeq(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        str = readCString(payload, ofset, length - ofset);
        cMan.setTitle(str);
        ofset += str.getBytes().length + 1;

        str = readCString(payload, ofset, length - ofset);
        cMan.setSummary(str);
        ofset += str.getBytes().length + 1;

        user = new UserInfo3();
        user.setFlags((byte) 2);
        clientBB.put(payload, ofset, 8);
        user.setUserId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        str = readCString(payload, ofset, length - ofset);
        user.setName(str);
        ofset += str.getBytes().length + 1;
        clientBB.put(payload, ofset, 4);
        user.setRole(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;
        clientBB.put(payload, ofset, 1);
        user.setStatus(clientBB.get(0));
        clientBB.clear();
        ofset += 1;
        clientBB.put(payload, ofset, 1);
        byte online = clientBB.get(0);
        clientBB.clear();
        ofset += 1;
        // The other user goes into the map before its timestamp is read. The map holds the same
        // object, so the timestamp set a few steps later is still visible through it.
        cMan.setOtherUser(user);
        if (online == (byte) 1) {
            if (!userIds.contains(user.getUserId())) {
                userIds.add(user.getUserId());
            }
            userInfos.put(user.getUserId(), user);
        }
        clientBB.put(payload, ofset, 8);
        user.setTimestamp(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        // This second timestamp belongs to the current user and follows the other user's timestamp
        // on the wire.
        clientBB.put(payload, ofset, 8);
        me.setTimestamp(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 2);
        s_tmp = clientBB.getShort(0);
        cMan.setCode(s_tmp);
        clientBB.clear();
        ofset += 2;
        // The buffered id list is cleared before it is refilled, so ids from an earlier reply
        // never survive, and a zero or negative count leaves it empty. It must be filled before
        // the second user list, which checks it.
        cMan.getBufferedIds().clear();
        for (int a = 0; a < s_tmp; a++) {
            clientBB.put(payload, ofset, 8);
            long templeid = clientBB.getLong(0);
            clientBB.clear();
            cMan.getBufferedIds().add(templeid);
            ofset += 8;
        }

        clientBB.put(payload, ofset, 2);
        s_tmp = clientBB.getShort(0);
        clientBB.clear();
        ofset += 2;
        // All three user lists share one entry layout: 8-byte id, alias string, 4-byte role,
        // status byte, visibility byte and 8-byte timestamp. That is 22 bytes plus the alias and
        // its terminator.
        for (int a = 0; a < s_tmp; a++) {
            user = new UserInfo3();
            clientBB.put(payload, ofset, 8);
            user.setUserId(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;
            str = readCString(payload, ofset, length - ofset);
            user.setAlias(str);
            ofset += str.getBytes().length + 1;
            clientBB.put(payload, ofset, 4);
            user.setRole(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 1);
            b_tmp = clientBB.get(0);
            user.setStatus(b_tmp);
            clientBB.clear();
            ofset += 1;
            b_tmp = clientBB.put(payload, ofset, 1).get(0);
            user.setVisibility(b_tmp);
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 8);
            user.setTimestamp(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            if (!userIds.contains(user.getUserId())) {
                userIds.add(user.getUserId());
            }
            userInfos.put(user.getUserId(), user);
        }

        clientBB.put(payload, ofset, 2);
        s_tmp = clientBB.getShort(0);
        clientBB.clear();
        ofset += 2;
        // Same layout as the list above, except that ids found in the buffered list are given flag
        // 15.
        for (int a = 0; a < s_tmp; a++) {
            user = new UserInfo3();
            clientBB.put(payload, ofset, 8);
            long tmpId = clientBB.getLong(0);
            user.setUserId(tmpId);
            clientBB.clear();
            // 在图片列表中的用户标记为 15
            if (cMan.getBufferedIds().contains(tmpId)) user.setFlags((byte) 0xf);
            ofset += 8;
            str = readCString(payload, ofset, length - ofset);
            user.setAlias(str);
            ofset += str.getBytes().length + 1;
            clientBB.put(payload, ofset, 4);
            user.setRole(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 1);
            b_tmp = clientBB.get(0);
            user.setStatus(b_tmp);
            clientBB.clear();
            ofset += 1;
            b_tmp = clientBB.put(payload, ofset, 1).get(0);
            user.setVisibility(b_tmp);
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 8);
            user.setTimestamp(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            if (!userIds.contains(user.getUserId())) {
                userIds.add(user.getUserId());
            }
            userInfos.put(user.getUserId(), user);
        }

        clientBB.put(payload, ofset, 2);
        s_tmp = clientBB.getShort(0);
        clientBB.clear();
        ofset += 2;
        // The third list is parsed the same way as the first, with no flag set.
        for (int a = 0; a < s_tmp; a++) {
            user = new UserInfo3();
            clientBB.put(payload, ofset, 8);
            user.setUserId(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;
            str = readCString(payload, ofset, length - ofset);
            user.setAlias(str);
            ofset += str.getBytes().length + 1;
            clientBB.put(payload, ofset, 4);
            user.setRole(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 1);
            b_tmp = clientBB.get(0);
            user.setStatus(b_tmp);
            clientBB.clear();
            ofset += 1;
            b_tmp = clientBB.put(payload, ofset, 1).get(0);
            user.setVisibility(b_tmp);
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 8);
            user.setTimestamp(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            if (!userIds.contains(user.getUserId())) {
                userIds.add(user.getUserId());
            }
            userInfos.put(user.getUserId(), user);
        }

        clientBB.put(payload, ofset, 2);
        s_tmp = clientBB.getShort(0);
        cMan.setPageSize(s_tmp);
        clientBB.clear();
        ofset += 2;
        // The count of shown ids is read without advancing the offset. Instead, the loop below
        // adds 2 on its first pass to step over this count, and 8 on later passes to step over the
        // previous id.
        s_tmp = clientBB.put(payload, ofset, 2).getShort(0);
        cMan.setOffset(s_tmp);
        clientBB.clear();

        ArrayList<Long> lookerIds = cMan.getSentIds();
        lookerIds.clear();
        for (int a = 0; a < s_tmp; a++) {
            ofset += (a == 0) ? 2 : 8;
            clientBB.put(payload, ofset, 8);
            long emp = clientBB.getLong(0);
            lookerIds.add(clientBB.put(payload, ofset, 8).getLong(0));
            clientBB.clear();

            // Only the first getPageSize ids reset the matching user's level to 0. Ids with no map
            // entry are skipped but still listed.
            if (a + 1 <= cMan.getPageSize()) {
                UserInfo3 u = userInfos.get(emp);
                if (u != null) u.setLevel(0);
            }
        }
        // Moves the offset past the last id (8) or, for an empty list, past the count itself (2).
        // Example: with 3 ids the offsets are count+2, count+10 and count+18, and this step ends
        // at count+26.
        ofset += (s_tmp > 0) ? 8 : 2;

        clientBB.put(payload, ofset, 2);
        s_tmp = clientBB.getShort(0);
        cMan.setLimit(s_tmp);
        clientBB.clear();
        ofset += 2;
        // The queue is cleared and refilled in wire order with 8-byte ids.
        LinkedList<Long> emps = cMan.getQueue();
        emps.clear();
        for (int a = 0; a < s_tmp; a++) {
            clientBB.put(payload, ofset, 8);
            emps.add(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;
        }

        // The closing option byte is read without advancing further. parseBitFlags later sets and
        // clears single bits of this value.
        b_tmp = clientBB.put(payload, ofset, 1).get(0);
        cMan.setOption(b_tmp);
        clientBB.clear();

        return cMan;
    }

    /**
     * Sequential read with no result code: three longs, an int state, a media type byte and a
     * trailing string.
     */
    public static CourseChangedMessage parseRoomClosed(PacketHeader packetHeader, byte[] payload, int length) {
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        CourseChangedMessage items = new CourseChangedMessage();
        items.setSid(reader.readLong());
        items.setCourseId(reader.readLong());
        items.setCid(reader.readLong());
        items.setState(reader.readInt());
        items.setMediaType(reader.readByte());
        items.setUserName(reader.readRemainingString());
        return items;
    }

    /**
     * 解析课时更新记录
     */
    public static RecordInfo parseChapterUpdate(PacketHeader packetHeader, byte[] payload, int length) {
        // Besides returning the record, writes its flag into the cached class as its visible
        // value, and into the matching schedule entry found by that class's id. If the course or
        // its class list has not been loaded yet, the cache is left alone.
        RecordInfo updateLesson = new RecordInfo();
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        updateLesson.setCid(reader.readLong());
        updateLesson.setCourseId(reader.readLong());
        updateLesson.setSid(reader.readLong());
        updateLesson.setWidth(reader.readInt());
        updateLesson.setFlag(reader.readByte());
        CourseInfo updateRoom = AppConfig.chatIdentities.get(updateLesson.getCourseId());
        if (updateRoom != null) {
            CourseClassList tc = updateRoom.getCourseClassList();
            if (tc != null) {
                ClassInfo3 updateChap = tc.getClasses().get(updateLesson.getCid());
                if (updateChap != null) {
                    updateChap.setVisible(updateLesson.getFlag());
                    ScheduleItem syncSession = AppConfig.chatIdentityInfos.get(updateChap.getClassId());
                    if (syncSession != null)
                        syncSession.setPrelectResult(updateLesson.getFlag());

                }
            }
        }
        // Height and quality are present on the wire only when the flag is 3. For other flags they
        // stay unset, and the cache update above has already used the flag.
        if (updateLesson.getFlag() == 3) {
            updateLesson.setHeight(reader.readInt());
            updateLesson.setQuality(reader.readInt());
        }
        return updateLesson;
    }

    /**
     * Adds, updates or removes one user in the CourseManager waiting list and map, and returns the
     * affected id. It returns 0 when the leading 8-byte session value differs from getLastUpdate.
     * The command value compared on the next line selects removal, and removal reads nothing after
     * the user id.
     */
    public static long parseItemUpdate(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        boolean del = (packetHeader.command == 67371111);
        int ofset = 0;
        clientBB.put(payload, ofset, 8);
        long sessid = clientBB.getLong(0);
        clientBB.clear();
        ofset += 8;

        CourseManager cMan = CourseManager.getInstance();
        if (cMan.getLastUpdate() != sessid)
            return 0;

        // Skips 16 bytes between the session value and the user id, which sits at offset 24.
        ofset += 16;
        clientBB.put(payload, ofset, 8);
        long userId = clientBB.getLong(0);
        clientBB.clear();
        ofset += 8;

        List<Long> userIds = cMan.getWaitingIds();
        Map<Long, UserInfo3> userInfos = cMan.getUserMap();
        if (del) {
            userIds.remove(Long.valueOf(userId));
            userInfos.remove(Long.valueOf(userId));
            return userId;
        }

        UserInfo3 user = new UserInfo3();
        user.setUserId(userId);

        String str = readCString(payload, ofset, length - ofset);
        user.setAlias(str);
        ofset += str.getBytes().length + 1;
        clientBB.put(payload, ofset, 4);
        user.setRole(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 1);
        user.setStatus(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 1);
        byte status = clientBB.get(0);
        user.setFlags(status);
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 1);
        user.setVisibility(clientBB.get(0));
        clientBB.clear();
        ofset += 1;
        // The timestamp is optional. It is read only when at least 8 bytes remain, so a shorter
        // record leaves it unset.
        if (ofset + 8 <= length) {
            clientBB.put(payload, ofset, 8);
            user.setTimestamp(clientBB.getLong(0));
            clientBB.clear();
        }
        // Status 1 or 2 moves the id to the front of the waiting list, removing it first so it
        // appears once. Any other status appends the id only if it is absent, keeping its existing
        // position.
        if (status != (byte) 2 && status != (byte) 1) {
            if (!userIds.contains(userId))
                userIds.add(Long.valueOf(userId));
        } else {
            userIds.remove(Long.valueOf(userId));
            userIds.add(0, Long.valueOf(userId));
        }
        userInfos.put(userId, user);
        return userId;
    }

    /**
     * Fixed 25-byte layout: start, end and position as 8-byte values at 0, 8 and 16, then one type
     * byte at 24.
     */
    public static PlaybackEvent parseTimeRecord(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        PlaybackEvent record = new PlaybackEvent();
        int offset = 0;
        clientBB.put(payload, offset, 8);
        record.setStartTime(clientBB.getLong(0));
        clientBB.clear();
        offset += 8;
        clientBB.put(payload, offset, 8);
        record.setEndTime(clientBB.getLong(0));
        clientBB.clear();
        offset += 8;
        clientBB.put(payload, offset, 8);
        record.setPosition(clientBB.getLong(0));
        clientBB.clear();
        offset += 8;
        record.setType(clientBB.put(payload, offset, 1).get(0));
        clientBB.clear();

        return record;
    }

    /**
     * Reads a flag byte at 24 and a bit index at 25. It then sets or clears that bit in either the
     * option byte or the lock flag of CourseManager, chosen by the command. The returned FileChunk
     * carries the index as size and the flag with its lowest bit inverted, so 0 becomes 1 and 1
     * becomes 0.
     */
    public static FileChunk parseBitFlags(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        int offset = 24;
        byte flag = clientBB.put(payload, offset, 1).get(0);
        clientBB.clear();
        offset += 1;
        byte level = clientBB.put(payload, offset, 1).get(0);
        clientBB.clear();

        FileChunk cs = new FileChunk();
        cs.size = level;
        cs.flags = flag ^ 1;

        // level 对应状态中的一个位，flag 为 0 时置位，否则清除
        int maxSize = (int) Math.pow(2.0, level);
        int maxBit = 15 - maxSize;
        CourseManager cm = CourseManager.getInstance();

        // For this command the option byte changes only when the 8-byte id after the two bytes
        // matches the logged-in uid, and that id is also returned as the chunk offset. Any other
        // id leaves the state unchanged and the offset at its default.
        if (packetHeader.command == 67371124) {
            offset += 1;
            long reqhisid = clientBB.put(payload, offset, 8).getLong(0);
            clientBB.clear();
            if (reqhisid == IkkApp.getInstance().getUid()) {
                cs.offset = reqhisid;
                byte tmplev = (byte) (cm.getOption() & maxBit);
                cm.setOption(flag == 0 ? (byte) (tmplev + maxSize) : tmplev);
            }
        } else if (packetHeader.command == 67371122) {
            cs.offset = 1L;
            byte tmplev = (byte) (cm.getLockFlag() & maxBit);
            cm.setLockFlag(flag == 0 ? (byte) (tmplev + maxSize) : tmplev);
        }

        return cs;
    }

    /**
     * Stores the 8-byte value at offset 32 as the CourseManager last-update value. parseItemUpdate
     * compares against it before accepting a user change.
     */
    public static void parseLastUpdate(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        clientBB.put(payload, 32, 8);
        CourseManager.getInstance().setLastUpdate(clientBB.getLong(0));
        clientBB.clear();
    }


    /**
     * Skips three 8-byte fields, then reads an operation byte and a count of 8-byte user ids. For
     * ids already in the user map, operation 0 sets the user's flags to its mode and operation 1
     * sets them to 15. Unknown ids and other operations change nothing.
     */
    public static void applyStatusUpdates(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        int offset = 0;
        clientBB.put(payload, offset, 8);
        clientBB.clear();
        offset += 8;

        clientBB.put(payload, offset, 8);
        clientBB.clear();
        offset += 8;

        clientBB.put(payload, offset, 8);
        clientBB.clear();
        offset += 8;

        byte opType = clientBB.put(payload, offset, 1).get(0);
        clientBB.clear();
        offset += 1;

        clientBB.put(payload, offset, 2);
        short count = clientBB.getShort(0);
        clientBB.clear();
        offset += 2;

        Map<Long, UserInfo3> userInfos = CourseManager.getInstance().getUserMap();
        for (int a = 0; a < count; a++) {
            clientBB.put(payload, offset, 8);
            long tmpId = clientBB.getLong(0);
            clientBB.clear();
            offset += 8;
            if (userInfos.containsKey(tmpId)) {
                UserInfo3 user = userInfos.get(tmpId);
                if (opType == (byte) 0) {
                    user.setFlags(user.getMode());
                } else if (opType == (byte) 1) {
                    user.setLevel(user.getLevel());
                    user.setFlags((byte) 15);
                }
            }
        }
    }

    /**
     * Fixed header: 8-byte timestamp, 4-byte class id, flag byte, width and height shorts, a
     * 32-byte name field, 4-byte seat count, level byte, and a 4-byte mode cut down to a byte. The
     * description comes from one of two sources, chosen below.
     */
    public static ClassInfo2 parseImageInfo(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        ClassInfo2 resp = new ClassInfo2();
        int ofset = 0;
        clientBB.put(payload, ofset, 8);
        resp.setTimestamp(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 4);
        resp.setClassId(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 1);
        resp.setFlag(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 2);
        resp.setWidth(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        clientBB.put(payload, ofset, 2);
        resp.setHeight(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        String psharevalue = readCString(payload, ofset, 32);
        resp.setTitle(psharevalue);
        // Only a name of exactly 32 characters yields a URL. It nests the file under folders made
        // from its first character, then the next two, then the two after. Example: a name
        // starting "abcde" gives .../a/bc/de/ followed by the name.
        if (psharevalue != null && psharevalue.length() == 32) {
            String url = "http://files.example/" + psharevalue.charAt(0) + "/" + psharevalue.charAt(1) + psharevalue.charAt(2) + "/" + psharevalue.charAt(3) + psharevalue.charAt(4) + "/" + psharevalue;
            resp.setDescription(url);
        }

        // The offset moves the full 32 bytes however short the name was.
        ofset += 32;
        clientBB.put(payload, ofset, 4);
        resp.setSeatCount(clientBB.put(payload, ofset, 4).getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 1);
        resp.setLevel(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 4);
        resp.setMode((byte) clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        // A mode byte of -2 (0xFE) replaces the URL description. The length-prefixed block after
        // the mode keeps only its even-index bytes and is then read up to its first zero. Example:
        // 41 00 42 00 00 00 becomes 41 42 00, giving "AB". A rejected length prefix gives an empty
        // description.
        if (resp.getMode() == -2) {
            // 取每两个字节中的第一个字节
            byte[] srcbytes = readLengthPrefixedBytes(payload, ofset, length - ofset);
            byte[] dstbytes = new byte[srcbytes.length];
            int realLen = 0;
            for (int q = 0; q < srcbytes.length; q++) {
                if (q % 2 == 0) {
                    dstbytes[realLen] = srcbytes[q];
                    realLen++;
                }
            }
            resp.setDescription(readCString(dstbytes, 0, realLen));
        }
        return resp;
    }

    /**
     * Reads an 8-byte contact id and a 4-byte count, then a '|'-separated header string at 12,
     * then a content string right after the header's terminator. The session time from the packet
     * header becomes the contact's last-active value.
     */
    public static ContactItem parseRoomChat(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        ContactItem mmsData = new ContactItem();
        mmsData.setLastActive(packetHeader.sessionTime);
        clientBB.put(payload, 0, 8);
        mmsData.setContactId(clientBB.getLong(0));
        clientBB.clear();

        clientBB.put(payload, 8, 4);
        mmsData.setCount(clientBB.getInt(0));
        clientBB.clear();

        // The cap passed is length - 1 rather than the bytes left, but readCString clamps it to
        // the array end and stops at the first zero anyway.
        String dataStr = readCString(payload, 12, length - 1);
        int off = dataStr.getBytes().length + 1;
        String[] dataList = dataStr.split("\\|");
        // Parts 0 and 1 are skipped, and later parts are key=value pairs. Recognised keys set
        // font, size, bold, italic, underline and summary, and the style flags count as true only
        // for 1. Example: "x|y|hi=14|bd=1" sets size 14 and bold. A recognised key without a
        // value, or a non-numeric value for a numeric key, throws.
        for (int a = 2; a < dataList.length; a++) {
            String[] mydata = dataList[a].split("=");
            if (mydata[0].equals("ft")) {
                mmsData.setFontFamily(mydata[1]);
            }
            if (mydata[0].equals("hi")) {
                mmsData.setFontSize(Short.valueOf(mydata[1]).shortValue());
            }
            if (mydata[0].equals("bd")) {
                mmsData.setBold(Byte.valueOf(mydata[1]).byteValue() == 1);
            }
            if (mydata[0].equals("it")) {
                mmsData.setItalic(Byte.valueOf(mydata[1]).byteValue() == 1);
            }
            if (mydata[0].equals("ul")) {
                mmsData.setUnderline(Byte.valueOf(mydata[1]).byteValue() == 1);
            }
            if (mydata[0].equals("name")) {
                mmsData.setSummary(mydata[1]);
            }
        }

        String nickName = readCString(payload, 12 + off, length - 1);
        mmsData.setContent(nickName);
        return mmsData;
    }

    /**
     * Reads class id, timestamp and a short count of groups. Each group holds a flag byte, an
     * ignored byte, an ignored 32-byte field, a name string and a short count of 38-byte entries
     * (32-byte hash, mode byte, ignored byte, 4-byte seat count). Scalar fields are overwritten on
     * every pass, so the result keeps the last group's and last entry's values, while getTags
     * gathers every qualifying hash across all groups.
     */
    public static ClassInfo2 parseRecordList(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        ClassInfo2 items = new ClassInfo2();
        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        items.setClassId(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 8);
        items.setTimestamp(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 2);
        items.setLevel(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        for (int a = 0; a < items.getLevel(); a++) {
            clientBB.put(payload, ofset, 1);
            items.setFlag(clientBB.get(0));
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 1).get(0);
            clientBB.clear();
            ofset += 1;
            readCString(payload, ofset, 32);
            clientBB.clear();
            ofset += 32;
            String path = readCString(payload, ofset, length - ofset);
            items.setName(path);
            ofset += path.getBytes().length + 1;
            clientBB.put(payload, ofset, 2);
            items.setWidth(clientBB.getShort(0));
            clientBB.clear();
            ofset += 2;
            for (int b = 0; b < items.getWidth(); b++) {
                String psharevalue = readCString(payload, ofset, 32);
                clientBB.clear();
                ofset += 32;
                byte bdscore = clientBB.put(payload, ofset, 1).get(0);
                items.setMode(bdscore);
                // An entry's hash is kept only when its mode byte is not 0xFE and the hash is
                // exactly 32 characters.
                if (bdscore != (byte) 0xfe) {
                    if (psharevalue != null && psharevalue.length() == 32) {
                        items.setTitle(psharevalue);
                        items.getTags().add(psharevalue);
                    }
                }
                clientBB.clear();
                ofset += 1;
                clientBB.put(payload, ofset, 1).get(0);
                clientBB.clear();
                ofset += 1;
                clientBB.put(payload, ofset, 4);
                items.setSeatCount(clientBB.put(payload, ofset, 4).getInt(0));
                clientBB.clear();
                ofset += 4;
            }
        }
        return items;
    }

    /**
     * Header: 8-byte cid, 4-byte send time, 32-byte background field, operation byte and a short
     * item count. Each item is two ints followed by a length-prefixed block, and the operation
     * byte decides what becomes a ShapeData: 1 or 5 decode the block with parseAttributeRecord, 2
     * builds a shape from the two ints alone, and any other value adds nothing.
     */
    public static PPTBoardTransfer parseBoardTransfer(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        PPTBoardTransfer updateTxitems = new PPTBoardTransfer();
        int ofset = 0;

        clientBB.put(payload, ofset, 8);
        updateTxitems.setCid(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 4);
        updateTxitems.setSendTime(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        updateTxitems.setBackgroundMd5(readCString(payload, ofset, 32));
        ofset += 32;

        byte flag = clientBB.put(payload, ofset, 1).get(0);
        updateTxitems.setOperation(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 2);
        short itemcount = clientBB.getShort(0);
        updateTxitems.setItemNum(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        for (int a = 0; a < itemcount; a++) {
            clientBB.put(payload, ofset, 4);
            updateTxitems.setClientSeq(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            updateTxitems.setServerSeq(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            // If the prefix is rejected, the block is empty and the offset advances only over the
            // 4-byte prefix.
            byte[] trbysfn = readLengthPrefixedBytes(payload, ofset, length - ofset);
            ofset += trbysfn.length + 4; //包括长度

            ShapeData updateTx = null;
            switch (flag) {
                case 1:
                case 5:
                    updateTx = parseAttributeRecord(trbysfn, trbysfn.length);
                    updateTxitems.getShapes().add(updateTx);
                    break;
                case 2:
                    updateTx = new ShapeData();
                    // For operation 2 the client sequence becomes the shape's sequence and the
                    // server sequence becomes its color.
                    updateTx.setSequence(updateTxitems.getClientSeq());
                    updateTx.setColor(updateTxitems.getServerSeq());
                    updateTxitems.getShapes().add(updateTx);
                    break;
                default:
                    break;
            }
        }

        return updateTxitems;
    }

    /**
     * 解析属性记录集，多字节字段为小端序，逐字节倒序写入后读取
     */
    private static ShapeData parseAttributeRecord(byte[] payload, int length) {
        // Layout: type byte, 2-byte color, 4-byte sequence, 4 skipped bytes, height, width,
        // opacity byte, 3-byte fill color, 1 skipped byte, then left, top, right and bottom. Type
        // 5 appends text, and types 4 and 6 append a point list. Each field is written at buffer
        // index 0 in reverse, so the big-endian getShort and getInt see the little-endian value:
        // bytes 34 12 give 0x1234.
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        ShapeData items = new ShapeData();
        int ofset = 0;

        byte ver = clientBB.put(payload, ofset, 1).get(0);
        items.setShapeType(ver);
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setColor((int) clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        clientBB.put(payload, ofset + 3, 1);
        clientBB.put(payload, ofset + 2, 1);
        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setSequence(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        // 跳过 4 字节
        ofset += 4;

        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setHeight(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;
        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setWidth(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;
        clientBB.put(payload, ofset, 1);
        items.setOpacity(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        // 高位补 0xff 的 3 字节整数
        clientBB.put((byte) 0xff);
        // Byte 0xFF already sits at index 0, so these three bytes land at indices 1 to 3 in wire
        // order, without reversal, and form the low 24 bits. Example: 10 20 30 yields 0xFF102030.
        clientBB.put(payload, ofset, 3);
        items.setFillColor(clientBB.getInt(0));
        clientBB.clear();
        ofset += 3;

        // 跳过 1 字节
        ofset += 1;

        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setLeft(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;
        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setTop(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;
        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setRight(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;
        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setBottom(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;
        // Type 5 adds a 2-byte count of UTF-16 code units, each stored little-endian. Every unit
        // is swapped into big-endian order and decoded on its own with the "UTF-16" charset, which
        // reads big-endian when no byte-order mark is present. Example: count 2 with bytes 48 00
        // 69 00 gives "Hi".
        if (ver == 5) {
            clientBB.put(payload, ofset + 1, 1);
            clientBB.put(payload, ofset, 1);
            int len = clientBB.getShort(0);
            clientBB.clear();
            ofset += 2;
            StringBuffer test = new StringBuffer();
            for (int a = 0; a < len; a++) {
                clientBB.put(payload, ofset + 1, 1);
                clientBB.put(payload, ofset, 1);
                clientBB.flip();
                int length1 = 2;
                // The decode reads the backing array from index 0 for two bytes, so the flip above
                // has no effect on the result.
                byte[] ss1 = clientBB.array();
                try {
                    String strtest = new String(ss1, 0, length1, "UTF-16");
                    test.append(strtest);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                clientBB.clear();
                ofset += 2;
            }
            items.setText(test.toString());
        }

        ArrayList<Size> li = items.getPoints();
        // Types 4 and 6 add a 4-byte little-endian point count. Each point is then two
        // little-endian shorts, stored as the Size width and height.
        if (ver == (byte) 4 || ver == (byte) 6) {
            clientBB.put(payload, ofset + 3, 1);
            clientBB.put(payload, ofset + 2, 1);
            clientBB.put(payload, ofset + 1, 1);
            clientBB.put(payload, ofset, 1);
            int count = clientBB.getInt(0);
            clientBB.clear();
            ofset += 4;
            for (int d = 0; d < count; d++) {
                Size e = new Size();
                clientBB.put(payload, ofset + 1, 1);
                clientBB.put(payload, ofset, 1);
                e.width = clientBB.getShort(0);
                clientBB.clear();
                ofset += 2;
                clientBB.put(payload, ofset + 1, 1);
                clientBB.put(payload, ofset, 1);
                e.height = clientBB.getShort(0);
                clientBB.clear();
                ofset += 2;
                li.add(e);
            }
        }
        return items;
    }

    /**
     * Reads an 8-byte id, a 4-byte time, a state byte and an 8-byte value whose low 32 bits become
     * the index through the int cast.
     */
    public static StepRecord parseTimestampRecord(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        StepRecord items = new StepRecord();
        int ofset = 0;
        clientBB.put(payload, ofset, 8);
        items.setId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 4);
        items.setTime(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 1);
        items.setState(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 8);
        items.setIndex((int) clientBB.getLong(0));

        return items;
    }

    /**
     * Fixed 21-byte layout: 8-byte cid, 4-byte send time, cursor type byte, then four big-endian
     * shorts for cursor x, cursor y, background width and background height.
     */
    public static CursorPosition parseCursorPosition(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        CursorPosition items = new CursorPosition();
        int ofset = 0;
        clientBB.put(payload, ofset, 8);
        items.setCid(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 4);
        items.setSendTime(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 1);
        items.setCursorType(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 2);
        items.setCursorX(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        clientBB.put(payload, ofset, 2);
        items.setCursorY(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        clientBB.put(payload, ofset, 2);
        items.setBackgroundWidth(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        clientBB.put(payload, ofset, 2);
        items.setBackgroundHeight(clientBB.getShort(0));
        clientBB.clear();

        return items;
    }

    /**
     * Reads the cid, skips 4 bytes and reads a 4-byte value. When that value is 0 or negative, the
     * result carries only the cid. Otherwise two little-endian shorts, byte-reversed as in
     * parseAttributeRecord, give the selection range, followed by a "{header}body" string.
     */
    public static TextTransfer parseTextTransfer(PacketHeader packetHeader, byte[] payload, int length) {

        ByteBuffer clientBB = ByteBuffer.allocate(length);
        TextTransfer items = new TextTransfer();
        int ofset = 0;
        clientBB.put(payload, ofset, 8);
        items.setCid(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        ofset += 4;
        clientBB.put(payload, ofset, 4);
        int align = clientBB.getInt(0);
        if (align <= 0) {
            return items;
        }
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setSelectedStartPos(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;
        clientBB.put(payload, ofset + 1, 1);
        clientBB.put(payload, ofset, 1);
        items.setSelectedEndPos(clientBB.getShort(0));
        clientBB.clear();
        ofset += 2;

        // 文本格式为 {属性头}正文
        String str = readCString(payload, ofset, length - ofset);
        // The header is what lies between the first '{' and the next '}', and the body is
        // everything after that '}'. The string must contain a '}' for the substring calls to
        // succeed. Example: "{a|b|hi=12|bd=1}Hi\rthere" gives header "a|b|hi=12|bd=1" and body
        // "Hi\rthere".
        int begintx = str.indexOf('{');
        int endtx = str.indexOf('}', begintx);
        String headerstr = str.substring(begintx + 1, endtx);

        int bodystr = endtx + 1;
        StringBuffer buffer = new StringBuffer(str.substring(bodystr, str.length()));
        int len = buffer.length();
        // Each carriage return becomes a newline in place. Replacing one character with one
        // character keeps the length, so the cached len stays valid.
        for (int i = 0; i < len; i++) {
            if (buffer.charAt(i) == '\r') {
                buffer.replace(i, i + 1, "\n");
            }
        }

        items.setText(buffer.toString());

        String[] dataList = headerstr.split("\\|");
        // Header parts from index 2 on are key=value pairs as in parseRoomChat, without the font
        // and name keys.
        for (int a = 2; a < dataList.length; a++) {
            String[] mydata = dataList[a].split("=");
            if (mydata[0].equals("hi")) {
                items.setFontSize(Short.valueOf(mydata[1]).shortValue());
            }
            if (mydata[0].equals("bd")) {
                items.setBold(Byte.valueOf(mydata[1]).byteValue() == 1);
            }
            if (mydata[0].equals("it")) {
                items.setItalic(Byte.valueOf(mydata[1]).byteValue() == 1);
            }
            if (mydata[0].equals("ul")) {
                items.setUnderline(Byte.valueOf(mydata[1]).byteValue() == 1);
            }
        }

        return items;
    }

    /**
     * Replaces AppConfig.pendingUserIds with the user ids in this reply. Every other field is read
     * and discarded only to step the reader to the next entry. So the per-entry sequence (two
     * longs, three bytes, fourteen ints, five strings, an int, a string) must match the wire
     * exactly, or later ids come from the wrong bytes.
     */
    public static void parseSnapshotIds(PacketHeader packetHeader, byte[] payload, int length) {
        AppConfig.pendingUserIds.clear();

        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);

        reader.readInt();
        reader.readLong();
        reader.readInt();
        reader.readShort();

        short localUserCount = reader.readShort();
        for (int a = 0; a < localUserCount; a++) {
            long userId = reader.readLong();

            AppConfig.pendingUserIds.add(userId);

            reader.readLong();
            reader.readLong();
            reader.readByte();
            reader.readByte();
            reader.readByte();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readRemainingString();
            reader.readRemainingString();
            reader.readRemainingString();
            reader.readRemainingString();
            reader.readRemainingString();
            reader.readInt();
            reader.readRemainingString();
        }
    }

    /**
     * Rebuilds AppConfig.chatIdentities from a course list and returns that same map. On a nonzero
     * result code it returns null after the cache step below, without touching the map. Each
     * course is a fixed block of ids, status bytes and counters, then strings and a few trailing
     * fields, and only courses whose study group is not 1 are kept. The method also empties
     * chatIdentityInfos and registers every kept course with CourseRegistry.
     */
    public static Map<Long, CourseInfo> parseCourseCatalog(PacketHeader packetHeader, byte[] payload, int length, boolean nd2nd) {
        // When requested, the raw payload is saved under a key built from the logged-in uid before
        // parsing, so the cache holds the reply even if it carries an error code.
        if (payload != null && nd2nd)
            CacheManager.save(IkkApp.getInstance().getUid() + "MyStudyCourse", payload, 864000000L, 1);

        ByteBuffer clientBB = ByteBuffer.allocate(length);

        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        int rc = clientBB.getInt(0);
        clientBB.clear();
        if (rc != 0)
            return null;
        ofset += 4;

        // Skips an 8-byte, a 4-byte and a 2-byte field before the 2-byte course count.
        clientBB.put(payload, ofset, 8);
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 4);
        clientBB.clear();
        ofset += 4;
        clientBB.put(payload, ofset, 2);
        clientBB.clear();
        ofset += 2;
        clientBB.put(payload, ofset, 2);
        short count = clientBB.getShort(0);
        clientBB.clear();
        ofset += 2;

        // The map is cleared only after a successful result code, so a failing reply leaves the
        // previous courses in place.
        AppConfig.chatIdentities.clear();
        for (int i = 0; i < count; i++) {
            CourseInfo room = new CourseInfo();
            clientBB.put(payload, ofset, 8);
            room.setCourseId(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            clientBB.put(payload, ofset, 8);
            room.setSchoolId(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            clientBB.put(payload, ofset, 8);
            room.setType(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            clientBB.put(payload, ofset, 1);
            room.setCourseType(clientBB.get(0));
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 1);
            room.setCourseStatus(clientBB.get(0));
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 1);
            room.setSaleStatus(clientBB.get(0));
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 4);
            room.setStudentNumber(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setTrialNumber(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setAppraiseGoodCount(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setAppraiseMiddleCount(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setAppraiseBadCount(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setCourseInfoVer(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setClassListVer(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setClassHour(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setCost(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setExpiryTimeStamp((long) clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setPayEndTime((long) clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setAssureTimeLength(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            room.setPayStudentLimit(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setLiveStudentLimit(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            String val = readCString(payload, ofset, length - ofset);
            room.setSchoolName(val);
            ofset += val.getBytes().length + 1;
            val = readCString(payload, ofset, length - ofset);
            room.setMasterName(val);
            ofset += val.getBytes().length + 1;
            val = readCString(payload, ofset, length - ofset);
            room.setCourseName(val);

            ofset += val.getBytes().length + 1;
            String logo = readCString(payload, ofset, length - ofset);

            // A non-empty logo path gets the image host prefix unless it already contains it, and
            // an empty logo is stored as is.
            if (!TextUtils.isEmpty(logo) && !logo.contains("http://images.example"))
                room.setPhotoURL("http://images.example" + logo);
            else
                room.setPhotoURL(logo);

            ofset += logo.getBytes().length + 1;
            String detail = readCString(payload, ofset, length - ofset);

            int length2 = detail.getBytes().length + 1;
            room.setBrief(detail);
            ofset += length2;
            clientBB.put(payload, ofset, 4);
            room.setUpdateTime(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            String value = readCString(payload, ofset, length - ofset);
            room.setCourseware(value);
            ofset += value.getBytes().length + 1;
            clientBB.put(payload, ofset, 4);
            room.setLastStudyTime(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 1);
            room.setIsTrail(clientBB.get(0));
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 1);
            room.setStudyStatus(clientBB.get(0));
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 1);
            room.setStudyPriority(clientBB.get(0));
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 1);
            room.setStudyGroup(clientBB.get(0));
            clientBB.clear();
            ofset += 1;

            // Courses with study group 1 are parsed in full, which keeps the offset correct, but
            // they are not stored.
            if (room.getStudyGroup() != 1)
                AppConfig.chatIdentities.put(room.getCourseId(), room);
        }
        clientBB.put(payload, ofset, 2);
        short storedata = clientBB.getShort(0);
        clientBB.clear();
        ofset += 2;
        // Each skipped entry is an 8-byte id, one byte and a short count of further 8-byte ids.
        // The values are read only to advance the offset.
        for (int i = 0; i < storedata; i++) {
            clientBB.put(payload, ofset, 8);
            clientBB.getLong(0);
            clientBB.clear();
            ofset += 8;
            clientBB.put(payload, ofset, 1);
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 2);
            short itemCount = clientBB.getShort(0);
            clientBB.clear();
            ofset += 2;
            for (int j = 0; j < itemCount; j++) {
                clientBB.put(payload, ofset, 8);
                clientBB.clear();
                ofset += 8;
            }
        }

        // Schedule entries are cleared here, and parseClassroomInfo and parseEntryUpdate refill
        // them course by course.
        AppConfig.chatIdentityInfos.clear();

        for (Long keyi : AppConfig.chatIdentities.keySet()) {
            CourseInfo room = AppConfig.chatIdentities.get(keyi);
            CourseRegistry.getInstance().register(room.getCourseId(), room.getSchoolId());
        }

        return AppConfig.chatIdentities;
    }

    /**
     * For the command value checked below, the record starts 4 bytes in; otherwise it starts at 0.
     * It then holds four 8-byte ids, a progress byte and a 4-byte study length.
     */
    public static StudyProgressUpdate parseStudyProgress(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        StudyProgressUpdate items = new StudyProgressUpdate();
        int ofset = 0;
        if (packetHeader.command == 67371086)
            ofset += 4;

        clientBB.put(payload, ofset, 8);
        items.setClassId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 8);
        items.setCourseId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 8);
        items.setStudentId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 8);
        items.setUid(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 1);
        items.setStudyProgress(clientBB.get(0));
        clientBB.clear();
        ofset += 1;
        clientBB.put(payload, ofset, 4);
        items.setStudyLength(clientBB.getInt(0));
        clientBB.clear();

        return items;
    }

    /**
     * Builds a CourseClassList from a course id, session id, version, a list of steps and a list
     * of classes, and attaches it to the matching course in chatIdentities. Returns 0 on a nonzero
     * result code and 2 after parsing. Classes with status 1 or 3 also get a ScheduleItem in
     * chatIdentityInfos, keyed by class id.
     */
    public static int parseClassroomInfo(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        int rc = clientBB.getInt(0);
        clientBB.clear();
        if (rc != 0)
            return 0;
        ofset += 4;

        CourseClassList pad = new CourseClassList();
        clientBB.put(payload, ofset, 8);
        pad.setCourseId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 8);
        pad.setSessionId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 4);
        pad.setVersion(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;
        clientBB.put(payload, ofset, 2);
        short count = clientBB.getShort(0);
        clientBB.clear();
        pad.setStepNum(count);
        ofset += 2;
        // Each step is an 8-byte id, a 4-byte level and a string, stored by id, so a repeated id
        // keeps the later step.
        for (int a = 0; a < count; a++) {
            ServerNotice chapter = new ServerNotice();
            clientBB.put(payload, ofset, 8);
            chapter.setNoticeId(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;
            clientBB.put(payload, ofset, 4);
            chapter.setLevel(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;
            String m = readCString(payload, ofset, length - ofset);
            chapter.setContent(m);
            ofset += m.getBytes().length + 1;
            pad.getSteps().put(chapter.getNoticeId(), chapter);
        }

        clientBB.put(payload, ofset, 2);
        count = clientBB.getShort(0);
        pad.setClassNum(count);
        clientBB.clear();
        ofset += 2;
        // Each class is an 8-byte id, 8-byte start time, 4-byte mode, four status bytes, three
        // ints, 8-byte create time and eight strings. The last string is read only to advance the
        // offset.
        for (int a = 0; a < count; a++) {
            ClassInfo3 room = new ClassInfo3();
            clientBB.put(payload, ofset, 8);
            room.setClassId(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            clientBB.put(payload, ofset, 8);
            room.setStartTime(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            clientBB.put(payload, ofset, 4);
            room.setMode(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 1);
            byte statue = clientBB.get(0);
            room.setStatus(statue);
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 1);
            room.setType(clientBB.get(0));
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 1);
            room.setVisible(clientBB.get(0));
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 1);
            room.setHidden(clientBB.get(0));
            clientBB.clear();
            ofset += 1;

            clientBB.put(payload, ofset, 4);
            room.setStudentCount(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setCapacity(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 4);
            room.setPending(clientBB.getInt(0));
            clientBB.clear();
            ofset += 4;

            clientBB.put(payload, ofset, 8);
            room.setCreateTime(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            String m = readCString(payload, ofset, length - ofset);
            room.setClassName(m);
            ofset += m.getBytes().length + 1;

            m = readCString(payload, ofset, length - ofset);
            room.setTeacherName(m);
            ofset += m.getBytes().length + 1;

            m = readCString(payload, ofset, length - ofset);
            room.setRoom(m);
            ofset += m.getBytes().length + 1;

            m = readCString(payload, ofset, length - ofset);
            room.setDescription(m);
            ofset += m.getBytes().length + 1;

            m = readCString(payload, ofset, length - ofset);
            room.setImageUrl(m);
            ofset += m.getBytes().length + 1;

            m = readCString(payload, ofset, length - ofset);
            room.setExtra(m);
            ofset += m.getBytes().length + 1;

            m = readCString(payload, ofset, length - ofset);
            room.setNote(m);
            ofset += m.getBytes().length + 1;

            m = readCString(payload, ofset, length - ofset);
            ofset += m.getBytes().length + 1;


            if (statue == 1 || statue == 3) {
                ScheduleItem pendingSession = new ScheduleItem();
                pendingSession.setFlag(statue);
                pendingSession.setCourseId(pad.getCourseId());
                pendingSession.setSessionId(pad.getSessionId());
                pendingSession.setClassId(room.getClassId());
                // The class's start-time value is used as the key into the step map. When it names
                // a step, that step's level becomes the schedule item's prelect start time.
                ServerNotice chapter = pad.getSteps().get(room.getStartTime());
                if (chapter != null)
                    pendingSession.setPrelectStartTime(chapter.getLevel());

                pendingSession.setStepName(room.getExtra());
                pendingSession.setPrelectResult(room.getHidden());
                pendingSession.setClassName(room.getImageUrl());
                AppConfig.chatIdentityInfos.put(room.getClassId(), pendingSession);
            }

            pad.getClasses().put(room.getClassId(), room);
        }

        // If the course is not in chatIdentities, because it is not loaded or was filtered out by
        // study group, the parsed list is dropped. The schedule items added above remain.
        CourseInfo userOwnerRoom = AppConfig.chatIdentities.get(pad.getCourseId());
        if (userOwnerRoom != null) {
            userOwnerRoom.setCourseClassList(pad);
        }

        return 2;

    }

    /**
     * Returns null on a nonzero result code. After a skipped byte and a short count, only the
     * first record is decoded, and only when the count is positive. It holds an 8-byte user id, 74
     * skipped bytes (two longs, two bytes, fourteen ints), an image path, a skipped string, a user
     * name and a nickname. A zero count returns an empty UserInfo2.
     */
    public static UserInfo2 parseProfileRecord(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        int rc;
        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        rc = clientBB.getInt(0);
        clientBB.clear();
        if (rc != 0)
            return null;

        UserInfo2 pad = new UserInfo2();
        ofset += 4;
        clientBB.put(payload, ofset, 1);
        clientBB.clear();
        ofset += 1;
        clientBB.put(payload, ofset, 2);
        short storedata = clientBB.getShort(0);
        clientBB.clear();
        ofset += 2;
        if (storedata > 0) {
            clientBB.put(payload, ofset, 8);
            pad.setUserId(clientBB.getLong(0));
            clientBB.clear();
            ofset += 8;

            clientBB.put(payload, ofset, 8);
            clientBB.clear();
            ofset += 8;
            clientBB.put(payload, ofset, 8);
            clientBB.clear();
            ofset += 8;
            clientBB.put(payload, ofset, 1);
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 1);
            clientBB.clear();
            ofset += 1;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            clientBB.put(payload, ofset, 4);
            clientBB.clear();
            ofset += 4;
            String strtest = readCString(payload, ofset, length - ofset);
            pad.setImagePath(strtest);
            ofset += strtest.getBytes().length + 1;
            strtest = readCString(payload, ofset, length - ofset);
            ofset += strtest.getBytes().length + 1;
            strtest = readCString(payload, ofset, length - ofset);
            pad.setUserName(strtest);
            ofset += strtest.getBytes().length + 1;
            strtest = readCString(payload, ofset, length - ofset);
            pad.setNickname(strtest);
            int accountLength = strtest.getBytes().length;
        }

        return pad;
    }

    /**
     * Returns only the leading 4-byte big-endian result code and ignores the rest of the payload.
     */
    public static int parseResultCode(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        int rc = clientBB.getInt(0);
        clientBB.clear();
        return rc;
    }

    /**
     * Skips 24 bytes, then reads a status byte, an 8-byte timestamp, a short page size and a short
     * count. Both shorts are stored in CourseManager and in the result as width and height. The
     * shown-id list is cleared and refilled with count 8-byte ids, so a zero or negative count
     * leaves it empty.
     */
    public static DisplayState parseLessonInfo(PacketHeader packetHeader, byte[] payload, int length) {
        DisplayState update = new DisplayState();
        CourseManager cMan = CourseManager.getInstance();
        int ofset = 24;
        SimpleProtocolReader simpleProtocolReader = new SimpleProtocolReader(payload, length);
        simpleProtocolReader.skipBytes(ofset);
        update.setStatus(simpleProtocolReader.readByte());
        update.setTimestamp(simpleProtocolReader.readLong());

        short min_count = simpleProtocolReader.readShort();
        cMan.setPageSize(min_count);
        update.setWidth(min_count);
        short local_count = simpleProtocolReader.readShort();
        cMan.setOffset(local_count);
        update.setHeight(local_count);

        ArrayList<Long> lookerIds = cMan.getSentIds();
        lookerIds.clear();
        for (int a = 1; a <= local_count; a++) {
            lookerIds.add(simpleProtocolReader.readLong());
        }

        return update;
    }

    /**
     * Reads the same layout parseLessonInfo reads from offset 24, taking the first byte as an
     * operation and the 8-byte field as a user id, and also adjusts user levels. It ends by
     * calling parseLessonInfo on the same payload. That call rebuilds the shown-id list a second
     * time and returns a DisplayState whose status is the operation byte and whose timestamp is
     * the user id.
     */
    public static DisplayState parseLessonUpdate(PacketHeader packetHeader, byte[] payload, int length) {

        ByteBuffer clientBB = ByteBuffer.allocate(length);
        CourseManager cMan = CourseManager.getInstance();
        int ofset = 24;
        clientBB.put(payload, ofset, 1);
        byte optype = clientBB.get(0);
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 8);
        long userId = clientBB.getLong(0);
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 2);
        short min_count = clientBB.getShort(0);
        cMan.setPageSize(min_count);
        clientBB.clear();
        ofset += 2;

        clientBB.put(payload, ofset, 2);
        short local_count = clientBB.getShort(0);
        cMan.setOffset(local_count);
        clientBB.clear();
        ofset += 2;

        ArrayList<Long> lookerIds = cMan.getSentIds();

        Map<Long, UserInfo3> userInfos = cMan.getUserMap();
        // Operations 0 and 2 reset the serial to 0. Operations 1 and 3 set the named user's level
        // to -1, if that user is present, and store its id as the serial. Other values leave both
        // alone.
        switch (optype) {
            case 0:
            case 2:
                cMan.setSerial(0L);
                break;
            case 1:
            case 3:
                UserInfo3 user = userInfos.get(userId);
                if (user != null) user.setLevel(-1);
                cMan.setSerial(userId);
                break;
            default:
                break;
        }

        lookerIds.clear();
        for (int a = 1; a <= local_count; a++) {
            clientBB.put(payload, ofset, 8);
            long tmpId = clientBB.getLong(0);
            clientBB.clear();
            ofset += 8;
            lookerIds.add(tmpId);

            // The first page-size ids get level 0, and later ones get their position past the
            // page. Example: with page size 2 and four ids the levels are 0, 0, 1, 2. Ids not in
            // the user map are skipped but still listed.
            if (a <= min_count) {
                UserInfo3 tmpUser = userInfos.get(tmpId);
                if (tmpUser != null) tmpUser.setLevel(0);
            } else {
                UserInfo3 tmpUser = userInfos.get(tmpId);
                if (tmpUser != null) tmpUser.setLevel(a - min_count);
            }
        }

        return parseLessonInfo(packetHeader, payload, length);
    }

    /**
     * Fixed 33-byte layout: a 4-byte result code that is stored but not checked, three 8-byte
     * times, a status byte and a 4-byte retry count.
     */
    public static RequestRecord parseProgressRecord(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        RequestRecord items = new RequestRecord();
        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        items.setResultCode(clientBB.put(payload, ofset, 4).getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 8);
        items.setSendTime(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 8);
        items.setReceiveTime(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 8);
        items.setTimeout(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 1);
        items.setStatus(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 4);
        items.setRetryCount(clientBB.getInt(0));
        clientBB.clear();

        return items;
    }

    /**
     * Takes the course id from the packet header's session time, then reads the source, three
     * ints, an encoding byte, a frame number and a length-prefixed data block. Returns null when
     * the declared length is negative or not smaller than the whole payload length.
     */
    public static AudioMediaPacket parseNotifyRecord(PacketHeader packetHeader, byte[] payload, int length) {
        AudioMediaPacket items = new AudioMediaPacket();
        items.setCourseId(packetHeader.sessionTime);
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        items.setSource(reader.readLong());

        items.setFrameFlag(reader.readInt());
        items.setTickCount(reader.readInt());
        items.setSequence(reader.readInt());
        items.setEncodingInfo(reader.readByte());
        items.setFrameNumber(reader.readInt());
        int defaultLength = reader.readInt();
        if (defaultLength < 0 || defaultLength >= length)
            return null;

        items.setData(reader.readBytes(defaultLength));
        return items;
    }

    /**
     * Reads an id, an index, a fallback rank, a count, a skipped byte and a packed int, then a
     * length-prefixed data block. It returns null under the same length rule as parseNotifyRecord.
     */
    public static DataBlock parseBlockRecord(PacketHeader packetHeader, byte[] payload, int length) {
        DataBlock items = new DataBlock();
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        items.setId(reader.readLong());
        items.setIndex(reader.readInt());
        int last = reader.readInt();
        items.setCount(reader.readInt());
        reader.readByte();
        // 高 16 位非 0 时取高位，否则取前一个字段
        int top = reader.readInt();
        // The shift is arithmetic, so a packed value with its top bit set gives a negative top16
        // and also falls back to the earlier rank field. Example: 0x00030005 gives rank 3 and kind
        // 5, while 0x0000FFFF gives the fallback rank and kind -1.
        int top16 = top >> 16;
        if (top16 > 0)
            items.setRank(top16);
        else
            items.setRank(last);

        // Shifting left and then right by 16 sign-extends the low 16 bits, so 0x7FFF stays 32767
        // but 0x8000 becomes -32768.
        items.setKind(top << 16 >> 16);

        int defaultLength = reader.readInt();
        if (defaultLength < 0 || defaultLength >= length)
            return null;
        items.setData(reader.readBytes(defaultLength));
        return items;
    }

    /**
     * On a zero result code, skips 24 bytes and stores three ints and a short in CourseManager as
     * pending start, end, position and count. A nonzero code returns without changing any state.
     */
    public static void applyCounters(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        int rc;
        int ofset = 0;
        CourseManager cMan = CourseManager.getInstance();

        clientBB.put(payload, ofset, 4);
        rc = clientBB.getInt(0);
        clientBB.clear();
        ofset += 4;
        if (rc != 0)
            return;
        ofset += 24;
        clientBB.put(payload, ofset, 4);
        int fun = clientBB.getInt(0);
        cMan.setPendingStart(fun);
        clientBB.clear();
        ofset += 4;
        clientBB.put(payload, ofset, 4);
        int edupdate = clientBB.getInt(0);
        cMan.setPendingEnd(edupdate);
        clientBB.clear();
        ofset += 4;
        clientBB.put(payload, ofset, 4);
        int challenge = clientBB.getInt(0);
        cMan.setPendingPosition(challenge);
        clientBB.clear();
        ofset += 4;
        clientBB.put(payload, ofset, 2);
        short debateProgress = clientBB.getShort(0);
        cMan.setPendingCount(debateProgress);
        clientBB.clear();

    }

    /**
     * The command decides how many leading bytes to skip (9, 8, 2 or none) before an 8-byte sid
     * and an 8-byte course id. For one command a list of user ids follows. For another, the course
     * already in chatIdentities is updated in place from a fresh read of the payload. Every path
     * returns a CourseRemovedMessage holding the sid and course id.
     */
    public static CourseRemovedMessage parseDeltaRecord(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);

        int ofset = 0;
        if (packetHeader.command == 67371034) {
            ofset += 9;
        } else if (packetHeader.command == 67371038) {
            ofset += 8;
        } else if (packetHeader.command == 67371049 || packetHeader.command == 67371053) {
            ofset += 2;
        }

        clientBB.put(payload, ofset, 8);
        long sid = clientBB.getLong(0);
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 8);
        long courseId = clientBB.getLong(0);
        clientBB.clear();


        CourseRemovedMessage dro = new CourseRemovedMessage();
        dro.setSid(sid);
        dro.setCourseId(courseId);
        if (packetHeader.command == 67371053) {

            ArrayList<Long> userIds = dro.getUserIds();
            userIds.clear();
            // 数量字段位于课程id字段起 14 字节处
            ofset += 14;
            clientBB.put(payload, ofset, 2);

            long count = clientBB.getShort(0);
            clientBB.clear();
            ofset += 2;

            // A zero or negative count leaves the returned id list empty.
            for (int a = 0; a < count; a++) {
                clientBB.put(payload, ofset, 8);
                long temp = clientBB.getLong(0);
                clientBB.clear();
                ofset += 8;

                userIds.add(temp);
            }
        } else if (packetHeader.command == 67371032) {
            // This branch restarts at offset 0 with a new reader and looks the course up by the
            // first long. Its leading skip was 0, so that long is the sid already read. An unknown
            // course changes nothing.
            SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
            long sId = reader.readLong();
            CourseInfo room = AppConfig.chatIdentities.get(sId);
            if (room != null) {
                reader.readLong();
                room.setType(reader.readLong());
                room.setCourseStatus(reader.readByte());
                room.setCourseInfoVer(reader.readInt());
                room.setClassHour(reader.readInt());
                room.setCost(reader.readInt());
                reader.readInt();
                room.setPayEndTime((long) reader.readInt());
                room.setAssureTimeLength(reader.readInt());
                room.setPayStudentLimit(reader.readInt());
                room.setLiveStudentLimit(reader.readInt());
                room.setCourseName(reader.readRemainingString());

                // The prefix here always ends with '/' and is added without checking what the path
                // already holds.
                room.setPhotoURL("http://images.example/" + reader.readRemainingString());

                room.setBrief(reader.readRemainingString());
            }
        }
        return dro;
    }

    /**
     * Reads three 8-byte values and a status byte in order, with no result code.
     */
    public static StudyRecord parseSmallRecord(PacketHeader packetHeader, byte[] payload, int length) {
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        StudyRecord items = new StudyRecord();
        items.setUserId(reader.readLong());
        items.setCourseId(reader.readLong());
        items.setTimestamp(reader.readLong());
        items.setStatus(reader.readByte());
        return items;
    }

    /**
     * Decodes one class and applies it to its course's class list. Operation 1 adds it and raises
     * the class count, 2 replaces it, and 3 removes it and lowers the count. For 1 or 2, a class
     * with status 1 or 3 also gets a fresh ScheduleItem with prelect result 1. Nothing is cached
     * when the course or its class list is not loaded.
     */
    public static ClassInfo3 parseEntryUpdate(PacketHeader packetHeader, byte[] payload, int length) {
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        ClassInfo3 updateChapter = new ClassInfo3();
        byte optype = reader.readByte();
        updateChapter.setLocked(optype);
        updateChapter.setClassId(reader.readLong());
        long courseId = reader.readLong();
        updateChapter.setCourseId(courseId);
        long classId = reader.readLong();
        // The third 8-byte field is stored both as the end time and, below, as the schedule item's
        // session id.
        updateChapter.setEndTime(classId);
        reader.readInt();
        updateChapter.setStartTime(reader.readLong());
        updateChapter.setMode(reader.readInt());
        // This record has three status bytes (no visible byte) and seven strings, one fewer of
        // each than a class entry in parseClassroomInfo.
        updateChapter.setStatus(reader.readByte());
        updateChapter.setType(reader.readByte());
        updateChapter.setHidden(reader.readByte());
        updateChapter.setStudentCount(reader.readInt());
        updateChapter.setCapacity(reader.readInt());
        updateChapter.setPending(reader.readInt());
        updateChapter.setCreateTime(reader.readLong());
        updateChapter.setClassName(reader.readRemainingString());
        updateChapter.setTeacherName(reader.readRemainingString());
        updateChapter.setRoom(reader.readRemainingString());
        updateChapter.setDescription(reader.readRemainingString());
        updateChapter.setImageUrl(reader.readRemainingString());
        updateChapter.setExtra(reader.readRemainingString());
        updateChapter.setNote(reader.readRemainingString());

        CourseInfo updateRoom = AppConfig.chatIdentities.get(courseId);
        if (updateRoom != null) {
            CourseClassList tc = updateRoom.getCourseClassList();
            if (tc != null) {
                Map<Long, ClassInfo3> chapters = tc.getClasses();
                if (optype == 1) {
                    tc.setClassNum((short) (tc.getClassNum() + 1));
                    chapters.put(updateChapter.getClassId(), updateChapter);
                    if (updateChapter.getStatus() == 1 || updateChapter.getStatus() == 3) {
                        ScheduleItem pendingSession = new ScheduleItem();
                        pendingSession.setFlag(updateChapter.getStatus());
                        pendingSession.setCourseId(courseId);
                        pendingSession.setSessionId(classId);
                        pendingSession.setClassId(updateChapter.getClassId());
                        pendingSession.setStepName(updateChapter.getExtra());
                        pendingSession.setPrelectResult((byte) 1);
                        pendingSession.setClassName(updateChapter.getImageUrl());
                        AppConfig.chatIdentityInfos.put(updateChapter.getClassId(), pendingSession);
                    }
                } else if (optype == (byte) 2) {
                    chapters.put(updateChapter.getClassId(), updateChapter);
                    if ((updateChapter.getStatus() == (byte) 1 || updateChapter.getStatus() == (byte) 3)) {
                        if ((updateChapter.getStatus() == 1 || updateChapter.getStatus() == 3)) {
                            ScheduleItem pendingSession = new ScheduleItem();
                            pendingSession.setFlag(updateChapter.getStatus());
                            pendingSession.setCourseId(courseId);
                            pendingSession.setSessionId(classId);
                            pendingSession.setClassId(updateChapter.getClassId());
                            pendingSession.setStepName(updateChapter.getExtra());
                            pendingSession.setPrelectResult((byte) 1);
                            pendingSession.setClassName(updateChapter.getImageUrl());
                            AppConfig.chatIdentityInfos.put(updateChapter.getClassId(), pendingSession);
                        }
                    }
                } else if (optype == (byte) 3) {
                    tc.setClassNum((short) (tc.getClassNum() - 1));
                    chapters.remove(Long.valueOf(updateChapter.getClassId()));
                    AppConfig.chatIdentityInfos.remove(Long.valueOf(updateChapter.getClassId()));
                }
            }
        }

        return updateChapter;
    }

    /**
     * Reads a parent id, start time, type byte, skipped string and content string, then a
     * short-counted list of strings and a short-counted list of shorts. The count fields are read
     * without advancing. Each loop first adds the width of the previous item, starting with 2 to
     * step over the count.
     */
    public static DocumentPage parseStringListRecord(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        DocumentPage items = new DocumentPage();
        int ofset = 0;

        clientBB.put(payload, ofset, 8);
        items.setParentId(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;

        clientBB.put(payload, ofset, 8);
        items.setStartTime(clientBB.getLong(0));
        clientBB.clear();
        ofset += 8;
        clientBB.put(payload, ofset, 1);
        items.setType(clientBB.get(0));
        clientBB.clear();
        ofset += 1;
        String agree = readCString(payload, ofset, length - ofset);
        ofset += agree.getBytes().length + 1;

        String test = readCString(payload, ofset, length - ofset);
        items.setContent(test);
        ofset += test.getBytes().length + 1;

        clientBB.put(payload, ofset, 2);
        short ans = clientBB.getShort(0);
        items.setIndex(ans);
        clientBB.clear();
        ArrayList<String> strings = items.getItems();
        int defaultLen = 2;
        // Example: count 2 with strings "ab" and "c". The first string is at count+2, the second 3
        // bytes later ("ab" plus its terminator), and after the loop +2 for "c" puts the next
        // count at count+7. With a count of 0, the next count sits 2 bytes on.
        for (int j = 0; j < ans; j++) {
            ofset += defaultLen;
            test = readCString(payload, ofset, length - ofset);
            strings.add(test);
            defaultLen = test.getBytes().length + 1;
        }

        ofset += defaultLen;
        clientBB.put(payload, ofset, 2);
        ans = clientBB.getShort(0);
        items.setPageSize(ans);
        clientBB.clear();
        ArrayList<Short> ct = items.getCodes();
        defaultLen = 2;
        // Codes are fixed 2-byte values, so each pass adds exactly 2.
        for (int j = 0; j < ans; j++) {
            ofset += defaultLen;
            clientBB.put(payload, ofset, 2);
            short tmpNum = clientBB.getShort(0);
            ct.add(tmpNum);
            clientBB.clear();
        }

        return items;
    }

    /**
     * Returns 0 on a nonzero result code; otherwise skips 20 bytes and returns the sum of the next
     * two ints. The first int is cast to long before adding, so the sum cannot overflow:
     * 2147483647 + 1 gives 2147483648.
     */
    public static long parseSequenceNumber(PacketHeader packetHeader, byte[] payload, int length) {
        SimpleProtocolReader reader = new SimpleProtocolReader(payload, length);
        if (reader.readInt() != 0) {
            return 0;
        }
        reader.skipBytes(20);
        return (long) reader.readInt() + reader.readInt();
    }

    /**
     * 处理公告信息
     */
    public static void handleNotice(PacketHeader packetHeader, byte[] payload, int length) {
        // The payload is read up to its first zero byte, trimmed and passed to
        // SessionInfo.checkVersion.
        String notice_message = readCString(payload, 0, length).trim();
        SessionInfo.checkVersion(notice_message);
    }

    /**
     * Decodes a user record and hands it to the login manager instead of returning it, storing
     * every field whatever the result code. Mobile and telephone are capped at 11 bytes and the
     * signature at 384. The offset still advances by each decoded length plus one, so these fields
     * are read as zero-terminated.
     */
    public static void storeUserInfo(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        ReportPacket cln = new ReportPacket();
        int ofset = 0;
        clientBB.put(payload, ofset, 4);
        cln.setResultCode(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        clientBB.put(payload, ofset, 4);
        cln.setUid(clientBB.getInt(0));
        clientBB.clear();
        ofset += 4;

        String test = readCString(payload, ofset, length - ofset);
        cln.setNickName(test);
        ofset += cln.getNickName().getBytes().length + 1;

        test = readCString(payload, ofset, length - ofset);
        cln.setAccount(test);
        ofset += cln.getAccount().getBytes().length + 1;

        clientBB.put(payload, ofset, 1);
        cln.setGender(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 1);
        cln.setUserType(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        test = readCString(payload, ofset, 11);
        cln.setMobile(test);
        ofset += cln.getMobile().getBytes().length + 1;

        test = readCString(payload, ofset, 384);
        cln.setSignature(test);
        ofset += cln.getSignature().getBytes().length + 1;

        clientBB.put(payload, ofset, 1);
        cln.setMobileState(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        test = readCString(payload, ofset, 11);
        cln.setTelephone(test);
        ofset += cln.getTelephone().getBytes().length + 1;

        clientBB.put(payload, ofset, 1);
        cln.setState(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 1);
        cln.setLevel(clientBB.get(0));
        clientBB.clear();
        ofset += 1;
        clientBB.put(payload, ofset, 1);
        cln.setRole(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 1);
        cln.setVipState(clientBB.get(0));
        clientBB.clear();
        ofset += 1;

        clientBB.put(payload, ofset, 8);
        long time1 = clientBB.getLong(0);
        clientBB.clear();

        cln.setServerTime(time1);
        IkkApp.getInstance().getLoginManager().setUserInfo(cln);

    }

    /**
     * Ignores the first two ints, stores the int at offset 8 as the login manager's ack value, and
     * returns it boxed.
     */
    public static Object handleAckResult(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        clientBB.put(payload, 0, 4);
        clientBB.clear();
        clientBB.put(payload, 4, 4);
        clientBB.clear();
        clientBB.put(payload, 8, 4);
        int value = clientBB.getInt(0);
        IkkApp.getInstance().getLoginManager().setAckValue(value);
        clientBB.clear();

        clientBB.clear();
        return value;
    }


    /**
     * Returns the leading int and increments the shared ProtocolConfig.flags counter. The second
     * int is copied but never read.
     */
    public static Object handleCounterAck(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        clientBB.put(payload, 0, 4);
        int value = clientBB.getInt(0);
        clientBB.clear();
        clientBB.put(payload, 4, 4);
        ProtocolConfig.flags++;
        clientBB.clear();

        return value;
    }

    /**
     * Increments ProtocolConfig.flags, then stores the int at offset 4 as the ack value and
     * returns it. The leading int is copied but not read.
     */
    public static Object handleCounterAckWithResult(PacketHeader packetHeader, byte[] payload, int length) {
        ByteBuffer clientBB = ByteBuffer.allocate(length);
        clientBB.put(payload, 0, 4);
        ProtocolConfig.flags++;
        clientBB.clear();
        clientBB.put(payload, 4, 4);
        int value = clientBB.getInt(0);
        IkkApp.getInstance().getLoginManager().setAckValue(value);
        clientBB.clear();
        return value;
    }

    //============================= get =======================
    public static String readCString(byte[] buffer, int idx, Integer max) {
        // Clamps the scan window to between 0 and the bytes left after idx, so a large max or an
        // idx at or past the end gives at most an empty string, then stops at the first zero byte.
        // Example: buffer 61 62 00 63 with idx 0 and max 10 gives a window of 4 and a zero at 2,
        // so the result is "ab". Decoding uses the platform default charset, the same one callers'
        // getBytes() uses to measure the advance.
        max = Math.max(0, Math.min(max, buffer.length - idx));
        for (int i = 0; i < max; i++) {
            if (buffer[idx + i] == 0) {
                max = i;
                break;
            }
        }
        // A zero-length result returns an empty string without allocating a buffer.
        if (max == 0)
            return new String();
        ByteBuffer tmp = ByteBuffer.allocate(max);
        tmp.put(buffer, idx, max);
        tmp.flip();
        return new String(tmp.array());
    }

    /**
     * Reads a 4-byte big-endian length at idx and returns a copy of that many following bytes. The
     * result is empty when the length is 0 or negative, not smaller than max, or larger than the
     * bytes after the prefix. Callers advance by the result length plus 4, so an empty result
     * moves them past the prefix only.
     */
    public static byte[] readLengthPrefixedBytes(byte[] buffer, int idx, Integer max) {
        ByteBuffer tmp = ByteBuffer.allocate(4);
        tmp.put(buffer, idx, 4);
        int length = tmp.getInt(0);
        if (length <= 0 || length >= max || length > buffer.length - idx - 4) {
            return new byte[0];
        }
        byte[] ret = new byte[length];
        System.arraycopy(buffer, idx + 4, ret, 0, length);

        return ret;
    }

    //============================= parseMicro ==================
    // 群组聊天

    public static SchoolChatMsg parseChatMessage(PacketHeader header, byte[] body, int start) {
        // Builds one live chat message. The sponsor id and group id come before the shared body,
        // the type is always NOMAL_MSG, and the message is passed to ChatManager before it is
        // returned.
        SchoolChatMsg msg = new SchoolChatMsg();
        msg.setLogedUid(IkkApp.getInstance().getUid());
        SimpleProtocolReader reader = new SimpleProtocolReader(body, 0, start);
        msg.setSponsorUid(reader.readLong());
        msg.setSid(reader.readLong());
        msg.setMsgType(SchoolChatMsg.MsgType.NOMAL_MSG);
        SchoolChatMsg message = parseChatMessageBody(msg, reader);
        ChatManager.getInstance().onNewMessage(message);
        return message;
    }

    /**
     * Returns null on a nonzero result code. Otherwise a source id, group id and short count are
     * followed by that many message bodies, all sharing the source and group. The list goes to the
     * message sync's onHistoryLoaded with the group and source before being returned, and a zero
     * count still reports an empty list.
     */
    public static ArrayList<SchoolChatMsg> parseChatHistory(PacketHeader header, byte[] body, int start) {
        SimpleProtocolReader reader = new SimpleProtocolReader(body, 0, start);
        if (reader.readInt() != 0) {
            return null;
        }
        long source = reader.readLong();
        long group = reader.readLong();
        int count = reader.readShort();

        ArrayList<SchoolChatMsg> msgLists = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SchoolChatMsg msg = new SchoolChatMsg();
            msg.setLogedUid(IkkApp.getInstance().getUid());
            msg.setSponsorUid(source);
            msg.setSid(group);
            msg.setMsgType(SchoolChatMsg.MsgType.NOMAL_MSG);
            msgLists.add(parseChatMessageBody(msg, reader));
        }
        ChatManager.getInstance().getMessageSync().onHistoryLoaded(group, source, msgLists, true, false);

        return msgLists;
    }

    /**
     * Reads the body shared by live and history messages from the reader's current position: four
     * 8-byte ids, a 4-byte sent time, an extras string passed to parseExtras, and the message
     * text. It leaves the reader just past the text, where the next history entry starts.
     */
    private static SchoolChatMsg parseChatMessageBody(SchoolChatMsg msg, SimpleProtocolReader reader) {
        msg.setChatId(reader.readLong());
        msg.setSourceUid(reader.readLong());
        msg.setTargetUid(reader.readLong());
        msg.setCourseId(reader.readLong());
        msg.setSentTime(reader.readInt());
        msg.parseExtras(reader.readRemainingString());
        msg.setChatMsg(reader.readRemainingString());
        return msg;
    }

    //课程详情
    public static CourseDetail parseLongRecord(PacketHeader header, byte[] body, int start) {
        // Returns null on a nonzero result code. Otherwise it reads two ids, a status byte, eight
        // ints, nine strings and a version int into a CourseDetail, in that order.
        SimpleProtocolReader reader = new SimpleProtocolReader(body, start);
        int rc = reader.readInt();
        if (rc != 0)
            return null;
        CourseDetail detail = new CourseDetail();
        detail.setCourseId(reader.readLong());
        detail.setTeacherId(reader.readLong());
        detail.setStatus(reader.readByte());
        detail.setStudentCount(reader.readInt());
        detail.setLessonCount(reader.readInt());
        detail.setLiveCount(reader.readInt());
        detail.setPrice(reader.readInt());
        detail.setDiscount(reader.readInt());
        detail.setRatingCount(reader.readInt());
        detail.setMaxStudents(reader.readInt());
        detail.setTrialDays(reader.readInt());
        detail.setTitle(reader.readRemainingString());
        detail.setSubtitle(reader.readRemainingString());
        detail.setTeacherName(reader.readRemainingString());
        detail.setCoverUrl(reader.readRemainingString());
        detail.setDescription(reader.readRemainingString());
        detail.setStartDate(reader.readRemainingString());
        detail.setEndDate(reader.readRemainingString());
        detail.setLocation(reader.readRemainingString());
        detail.setRemark(reader.readRemainingString());
        detail.setVersion(reader.readInt());
        return detail;

    }
}
