package com.zenronex.ikk.net.bus;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.listener.DataCallback;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.ProtocolParser;
import com.zenronex.ikk.net.message.FileMetadata;
import com.zenronex.ikk.net.message.SessionInfo;
import com.zenronex.ikk.net.protocol.chat.ChatAttachment;
import com.zenronex.ikk.net.protocol.chat.ChatNotice;
import com.zenronex.ikk.net.protocol.chat.SchoolCustomerService;
import com.zenronex.ikk.net.protocol.parse.SimpleProtocolReader;
import com.zenronex.ikk.utils.Logger;
import com.zenronex.ikk.utils.PrivateKeyManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * ----------------------------
 * CKPP 数据包管理器, 解析服务器返回的数据包并分发给监听器
 *
 * ----------------------------
 */
public class CkppManager extends CkppConnection {
    /**
     * Single shared instance, created on the first call to getInstance().
     */
    private static volatile CkppManager instance;

    private static final String TAG3 = "c";

    /**
     * 数据监听器
     */
    private HashMap<Integer, NetCallback> listeners;

    /**
     * Status handlers that onStatus notifies, keyed by an integer id. Putting an existing key
     * replaces the earlier handler.
     */
    private HashMap<Integer, DataCallback> handlers;

    /**
     * 构造函数
     */
    private CkppManager() {
        super();
        // The listener map has to exist before the addListener call below, which locks on it.
        // Listeners are told in the order they were registered, LookupResultHandler first.
        listeners = new LinkedHashMap<Integer, NetCallback>();
        LookupResultHandler lh = new LookupResultHandler(this);
        // One LookupResultHandler is registered both as a data listener and as a status handler,
        // under the same key.
        this.addListener(ProtocolConfig.DEFAULT_TIMEOUT, lh);
        // This map is created after the listener registration and before addHandler, which puts
        // into it directly.
        handlers = new HashMap<Integer, DataCallback>();
        this.addHandler(ProtocolConfig.DEFAULT_TIMEOUT, lh);
        // The PrivateKeyManager instance becomes the connection's listener.
        this.setListener(PrivateKeyManager.getInstance());
    }

    /**
     * 获取唯一实例, 首次调用时创建
     */
    public static CkppManager getInstance() {
        // The second null check inside the lock makes sure that only one instance is created when
        // two threads pass the first check together.
        if (instance == null) {
            synchronized (CkppManager.class) {
                if (instance == null) {
                    instance = new CkppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加数据监听器
     *
     * @param k        监听标识符
     * @param listener 数据监听器
     * @return 固定返回1
     */
    public int addListener(Integer k, NetCallback listener) {
        synchronized (listeners) {
            // A listener registered under an existing key replaces the earlier one.
            listeners.put(k, listener);
            return 1;
        }
    }

    /**
     * 添加数据监听器, 以监听器的hashCode为标识符
     *
     * @param listener 数据监听器
     * @return 固定返回1
     */
    public int addListener(NetCallback listener) {
        synchronized (listeners) {
            // The key is the listener's hashCode, so two listeners with equal hash codes replace
            // each other. A null listener throws NullPointerException.
            listeners.put(listener.hashCode(), listener);
            return 1;
        }
    }

    /**
     * 删除数据监听器
     *
     * @param l 监听器
     * @return 固定返回1
     */
    public int removeListener(NetCallback l) {
        synchronized (listeners) {
            // Removes by hashCode. A listener added under some other key with addListener(Integer,
            // ...) stays registered.
            listeners.remove(l.hashCode());
            return 1;
        }
    }

    /**
     * 删除数据监听器
     *
     * @param k 监听标识符
     * @return 固定返回1
     */
    public int removeListener(Integer k) {
        synchronized (listeners) {
            listeners.remove(k);
            return 1;
        }
    }

    /**
     * 添加状态处理器
     *
     * @param handler 状态处理器
     */
    public int addHandler(Integer k, DataCallback handler) {
        // Same rule as for listeners: a duplicate key replaces the earlier handler.
        handlers.put(k, handler);
        return 1;
    }

    /**
     * 删除状态处理器
     */
    public int removeHandler(Integer k) {
        handlers.remove(k);
        return 1;
    }

    /**
     * 把状态通知给所有处理器
     *
     * @param type 状态类型
     * @param msg  消息
     */
    @Override
    protected void onStatus(int type, String msg) {
        // A handler that adds or removes handlers inside onData makes this iterator throw
        // ConcurrentModificationException.
        Iterator<Integer> it = handlers.keySet().iterator();
        DataCallback d;
        while (it.hasNext()) {
            d = handlers.get(it.next());
            if (d != null) {
                d.onData(type, msg);
            }
        }
    }

    /**
     * ===================数据处理======================
     */

    // 握手
    @Override
    public int handshake() {
        PacketHeader header = new PacketHeader();
        // onDataReceived also matches the handshake reply on this same command value.
        header.command = 0x01040001;
        header.keyIdx = ProtocolConfig.sequence;

        int flags = ProtocolConfig.PROTOCOL_FLAGS;
        String vname = ProtocolConfig.VERSION_NAME;
        String cversion = AppConfig.appVersion;

        // Body layout is a 4-byte flags int, the version name, a 0 byte, the app version, then two
        // 0 bytes. The 3 counts those terminators. For example, names of 5 and 6 chars give 4 + 5
        // + 6 + 3 = 18 bytes.
        ByteBuffer body = ByteBuffer.allocate(4 // int
                + vname.length() + cversion.length() + 3); // string
        body.putInt(flags);
        body.put(vname.getBytes());
        body.put((byte) 0);
        body.put(cversion.getBytes());
        body.put((byte) 0);
        body.put((byte) 0);
        ((Buffer) body).flip();

        // array() returns the whole backing array, so every allocated byte is sent, whatever the
        // position after flip.
        return send(header, body.array(), body.array().length);
    }

    /**
     * 数据
     */
    @Override
    protected void onDataReceived(PacketHeader header, byte[] body, int len) {
        // 返回对象
        Hashtable<String, Object> waResult = new Hashtable<String, Object>();

        // 解析后的数据缓存, 将有不同的结果
        Object record = null;

        // 包头
        String serverMsg = "";

        // 数据处理
        switch (header.command) {
            // 客户端接入命令
            case 0x01040001:
                serverMsg = "客户端接入命令";
                // The handshake reply carries the new key material.
                SessionInfo rs = ProtocolParser.parseResultHeader(header, body, len);
                record = rs;

                // 用返回的数据更新本地密钥
                System.arraycopy(rs.getBuffer(), 0, codec.key, 0, codec.key.length);
                System.arraycopy(rs.getBuffer(), 0, ProtocolConfig.secretKey, 0, ProtocolConfig.secretKey.length);
                break;

            // 客户端登录指令
            case 0x01040004:
                serverMsg = "客户端登录指令";
                record = ProtocolParser.parseAccountInfo(header, body, len);
                // Every status handler receives type 5 when the login reply arrives.
                onStatus(5, "登陆成功");
                break;

            case 0x104FF01:
                ProtocolParser.handleNotice(header, body, len);
                break;

            case 0x2010004:
                record = ProtocolParser.parseIdAndToken(header, body, len);
                break;

            case 0x3010003:
                ProtocolParser.handleAckResult(header, body, len);
                break;

            case 0x3010009:
                ProtocolParser.storeUserInfo(header, body, len);
                break;

            case 0x301000A:
                record = ProtocolParser.handleCounterAckWithResult(header, body, len);
                break;

            // 获取用户基本信息
            case 0x301000E:
                serverMsg = " 获取用户基本信息";
                record = ProtocolParser.parseUserInfo(header, body, len);
                break;

            // 获取用户头像信息
            case 0x3010010:
                serverMsg = "获取用户头像信息";
                record = ProtocolParser.parseUserAvatar(header, body, len);
                break;

            // 获取用户登录平台及在线状态
            case 0x3010012:
                serverMsg = "获取用户登录平台及在线状态";
                record = ProtocolParser.isValidReply(header, body, len);
                break;

            case 0x3010044:
                record = ProtocolParser.parseUserAvatar(header, body, len);
                break;

            case 0x3040041:
                ProtocolParser.parseChatMessage(header, body, len);
                break;

            case 0x3040042:
                ProtocolParser.parseChatHistory(header, body, len);
                break;

            // 学校详情
            case 0x404000B:
                serverMsg = "学校详情";
                record = ProtocolParser.parseLongRecord(header, body, len);
                break;

            // 课程详情
            case 0x4040015:
                serverMsg = "课程详情";
                record = ProtocolParser.parseProfileRecord(header, body, len);
                break;

            // 课程单课列表
            case 0x4040016:
                serverMsg = "课程单课列表";
                record = ProtocolParser.parseClassroomInfo(header, body, len);
                break;

            case 0x4040018:
            case 0x404001A:
            case 0x404001E:
                record = ProtocolParser.parseDeltaRecord(header, body, len);
                // These three commands reach the listeners, and the log line below, as command
                // 0x2711 instead of their own value.
                header.command = 0x2711;
                break;

            case 0x404001C:
                record = ProtocolParser.parseEntryUpdate(header, body, len);
                break;

            case 0x4040029:
            case 0x404002D:
                record = ProtocolParser.parseDeltaRecord(header, body, len);
                // An ack is sent right after the parse, before the listeners see the record.
                NetCommand.getInstance().sendAckA();
                break;

            // 我作为老师的课程
            case 0x4040044:
                serverMsg = "我作为老师的课程";
                ProtocolParser.parseSnapshotIds(header, body, len);
                break;

            case 0x4040046:
                serverMsg = "我的学习课程";
                ProtocolParser.parseCourseCatalog(header, body, len, true);
                break;

            case 0x4040049:
                record = ProtocolParser.parseSmallRecord(header, body, len);
                break;

            case 0x404004E:
            case 0x404004F:
                serverMsg = "学习进度更新通知";
                record = ProtocolParser.parseStudyProgress(header, body, len);
                break;

            case 0x4040061:
                serverMsg = "获取媒体教室服务IP";
                SimpleProtocolReader sr = new SimpleProtocolReader(body, len);
                FileMetadata result = new FileMetadata();
                record = result;
                result.setResultCode(sr.readInt());
                result.setCreatedAt(sr.readLong());
                result.setExpiresAt(sr.readLong());
                result.setModifiedAt(sr.readLong());
                result.setIpAddress(sr.readIpAddress());
                result.setCount(sr.readShort());
                // The entry count is a signed short. A negative count becomes 0, so the array
                // allocation cannot throw, and at most 32767 shorts are read.
                short[] data = new short[Math.max(0, result.getCount())];
                for (int i = 0; i < data.length; i++) {
                    data[i] = sr.readShort();
                }
                result.setData(data);
                break;

            case 0x4040062:
                serverMsg = "进入媒体教室";
                record = ProtocolParser.parseCourseState(header, body, len);
                break;

            case 0x4040063:
            case 0x4040067:
                serverMsg = "其他用户进入或者退出媒体教室";
                record = ProtocolParser.parseItemUpdate(header, body, len);
                break;

            case 0x4040065:
                serverMsg = "教室关闭通知";
                record = ProtocolParser.parseRoomClosed(header, body, len);
                break;

            // 教室上课状态变更
            case 0x404006B:
                serverMsg = "教室上课状态变更";
                record = ProtocolParser.parseChapterUpdate(header, body, len);
                break;

            case 0x404006D:
                serverMsg = "教室模式变更";
                record = ProtocolParser.parseTimeRecord(header, body, len);
                break;

            case 0x4040072:
            case 0x4040074:
                serverMsg = "教室消息或者个人权限模式变更";
                record = ProtocolParser.parseBitFlags(header, body, len);
                break;

            case 0x4040075:
                serverMsg = "举手返回";
                record = ProtocolParser.parseResultCode(header, body, len);
                break;

            case 0x4040078:
                record = ProtocolParser.parseLessonUpdate(header, body, len);
                break;

            case 0x4040081:
                serverMsg = "教室用户功能变更";
                ProtocolParser.parseLastUpdate(header, body, len);
                break;

            case 0x4040082:
                serverMsg = "获取教室设置";
                ProtocolParser.applyCounters(header, body, len);
                break;

            case 0x4040086:
                serverMsg = "授权用户为助教";
                ProtocolParser.applyStatusUpdates(header, body, len);
                break;

            case 0x4040092:
                record = ProtocolParser.parseSequenceNumber(header, body, len);
                break;

            case 0x40400A2:
                serverMsg = "教室会话消息";
                record = ProtocolParser.parseRoomChat(header, body, len);
                break;

            case 0x40400A4:
                serverMsg = "获取教室演示文档列表";
                record = ProtocolParser.parseRecordList(header, body, len);
                break;

            case 0x40400A6:
                serverMsg = "教室光标位置变化";
                record = ProtocolParser.parseCursorPosition(header, body, len);
                break;

            // 教室白板书传输
            case 0x40400A7:
                serverMsg = "教室白板书传输";
                record = ProtocolParser.parseBoardTransfer(header, body, len);
                break;

            case 0x40400A8:
                serverMsg = "教室演示文档单页传输";
                record = ProtocolParser.parseImageInfo(header, body, len);
                break;

            case 0x40400A9:
                serverMsg = "教室视频同步";
                record = ProtocolParser.parseTimestampRecord(header, body, len);
                break;

            case 0x40400AA:
                serverMsg = "教室黑板";
                break;

            case 0x40400AB:
                serverMsg = "教室演示文本传输";
                record = ProtocolParser.parseTextTransfer(header, body, len);
                break;

            case 0x40400AC:
                serverMsg = "教室提问";
                record = ProtocolParser.parseStringListRecord(header, body, len);
                break;

            case 0x40400C2:
                // The attachment goes straight to ChatManager. record stays null, so listeners get
                // no "resultData".
                SimpleProtocolReader sr3 = new SimpleProtocolReader(body, len);
                ChatAttachment att = new ChatAttachment();
                att.setId(sr3.readLong());
                att.setType(sr3.readByte());
                att.setUrl(sr3.readRemainingString());
                ChatManager.getInstance().showIdentityNotification(att);
                break;

            case 0x40400C3:
                SimpleProtocolReader srr = new SimpleProtocolReader(body, len);
                SchoolCustomerService school = new SchoolCustomerService();
                school.setRspCode(srr.readInt());
                school.setSid(srr.readLong());
                school.setCourseId(srr.readLong());
                school.setServiceUid(srr.readLong());
                school.setServiceOnline(srr.readBoolean());
                school.setSchoolName(srr.readRemainingString());
                school.setStatisticaInfo(srr.readRemainingString());
                // The optional tail is read only when at least 3 bytes remain after the statistics
                // string. A shorter reply leaves these fields unset.
                if ((srr.getPosition() + 2) < len) {
                    school.setCustomerStartTime(srr.readInt());
                    school.setCustomerEndTime(srr.readInt());
                    school.setAutoCustomer(srr.readByte());
                    school.setWelcomeSlogan(srr.readRemainingString());
                }
                record = school;
                break;

            case 0x40400C4:
                SimpleProtocolReader sr4 = new SimpleProtocolReader(body, len);
                ChatNotice chatNotice = new ChatNotice();
                chatNotice.setUid(sr4.readLong());
                // 检测发送者ID是否与自身相等
                if (chatNotice.getUid() != IkkApp.initCache().getSessionId()) {
                    chatNotice.setSchoolId(sr4.readLong());
                    chatNotice.setCourseId(sr4.readLong());
                    chatNotice.setFlag(sr4.readBoolean());
                    chatNotice.setContent(sr4.readRemainingString());
                    chatNotice.setDisplayName(sr4.readRemainingString());
                    ChatManager.getInstance().onConsultRequest(chatNotice);
                }
                break;

            default:
                break;
        }

        // Hashtable rejects null values. When nothing was parsed, listeners see a table without a
        // "resultData" key.
        if (record != null) {
            waResult.put("resultData", record);
        }

        // 输出接收数据调试信息
        Logger.info(TAG3, "读取服务器返回的数据包," + serverMsg + "："
                + Integer.toHexString(header.command));

        // 分发结果给所有监听器
        try {
            // The lock is held while every listener runs. A listener that changes the map from
            // inside ansnet ends this loop with ConcurrentModificationException.
            synchronized (listeners) {
                Iterator<Integer> it = listeners.keySet().iterator();
                NetCallback agent;
                while (it.hasNext()) {
                    agent = listeners.get(it.next());
                    if (agent != null) {
                        agent.ansnet(body, header.command, waResult);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("new", "CNetMT Error cmd=" + header.command);
        }
    }
}
