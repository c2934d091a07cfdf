/*
 * Base list adapter for chat screens. It resolves the sender of each message (user, school or
 * course) into a cached ChatIdentityInfo. On the first lookup of an id, resolveIdentity caches a
 * placeholder and sends a network request through NetCommand. registerListener subscribes this
 * adapter with CkppManager under getItemType(), so replies come back through ansnet. ansnet fills
 * in the cached entry, saves the name through ChatManager, and posts to the handler. The handler
 * calls notifyDataSetChanged, which also tells the DataChangeListener. Helper methods build
 * message text with links, HTML, times and dates.
 */
package com.zenronex.ikk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.ReportPacket;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CkppManager;
import com.zenronex.ikk.net.message.CourseDetail;
import com.zenronex.ikk.net.message.Heartbeat;
import com.zenronex.ikk.net.message.UserInfo2;
import com.zenronex.ikk.net.protocol.chat.ChatIdentityInfo;
import com.zenronex.ikk.listener.NetCallback;
import com.zenronex.ikk.stat.ClickSpanMovement;
import com.zenronex.ikk.stat.HtmlImageGetter;
import com.zenronex.ikk.stat.ImageTagHandler;
import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.ImageLoaderHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础聊天基类
 */
public abstract class BaseChatAdapter extends BaseAdapter implements NetCallback {

    protected Context context;

    /**
     * Maps an id to its identity. Every read and write locks on this map, because ansnet may
     * update it while the list is reading it.
     */
    protected HashMap<Long, ChatIdentityInfo> identityCache;
    private DataChangeListener listener;
    /**
     * Created with the no-argument Handler constructor during field initialization, so it is bound
     * to the Looper of the thread that builds the adapter. Refreshes posted from ansnet run there,
     * whatever thread delivered the packet.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    public BaseChatAdapter(Context context) {
        this.context = context;
        this.identityCache = new HashMap<>();
    }

    /**
     * Holds a single listener; a second call replaces the first. Registration with CkppManager is
     * keyed by getItemType(), and unregisterListener removes it by the same key.
     */
    public void registerListener(DataChangeListener l) {
        this.listener = l;
        CkppManager.getInstance().addListener(getItemType(), this);
    }

    public void unregisterListener() {
        this.listener = null;
        CkppManager.getInstance().removeListener(getItemType());
    }

    /**
     * Notifies the DataChangeListener after the list refresh, on every refresh, including those
     * triggered by network replies.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null)
            listener.onDataChanged();
    }

    /**
     * Only the first call for an id sends a request. For example, the first call for id 42 caches
     * an entry whose nickname is the name ChatManager has saved, or "" if it has none, then sends
     * a request. Later calls for 42 return that same object and send nothing, even if no reply has
     * arrived yet.
     */
    protected ChatIdentityInfo resolveIdentity(long id, long group, ChatIdentityInfo.Identity identity) {
        ChatIdentityInfo chatIdentityInfo = null;
        synchronized (identityCache) {
            if (identityCache.containsKey(id)) {
                chatIdentityInfo = identityCache.get(id);
            } else {
                String _name = ChatManager.getInstance().getIdentityName(id);
                chatIdentityInfo = new ChatIdentityInfo();
                chatIdentityInfo.userId = id;
                chatIdentityInfo.schoolId = group;
                chatIdentityInfo.identity = identity;
                if (_name != null) {
                    chatIdentityInfo.nickname = _name;
                } else {
                    chatIdentityInfo.nickname = "";
                }
                identityCache.put(id, chatIdentityInfo);
                requestIdentity(chatIdentityInfo);
            }
        }
        return chatIdentityInfo;
    }

    /**
     * Tries three sources in order: the drawable already cached on the identity, then a URL load
     * when avatarId is -1, then AppConfig.drawableCache. If none of these applies, the ImageView
     * is left unchanged.
     */
    protected void loadAvatar(ImageView image, ChatIdentityInfo identity) {
        if (identity.avatar != null) {
            image.setImageDrawable(identity.avatar);
        } else {
            // An avatarId of -1 means the avatar is loaded from the URL. Any other value is a key
            // into AppConfig.drawableCache.
            if (identity.avatarId == -1) {
                // In the URL case nothing is stored on the identity, so every call passes the URL
                // to the loader again.
                String url = ServiceApi.buildAvatarUrl(identity.userId, false);
                ImageLoaderHelper.getInstance().loadUserIconCircle(url, image);
            } else {
                // The cast assumes every drawableCache entry is a BitmapDrawable; any other
                // Drawable type would throw ClassCastException here.
                BitmapDrawable drawable = (BitmapDrawable) AppConfig.drawableCache.get(identity.avatarId);
                if (drawable != null) {
                    // The circle crop runs once. The result is stored in identity.avatar, so the
                    // first branch serves later calls.
                    Bitmap source = BitmapUtils.toCircleBitmap(drawable.getBitmap());
                    BitmapDrawable target = new BitmapDrawable(source);
                    if (target != null) {
                        identity.avatar = target;
                        image.setImageDrawable(target);
                    }
                }
            }
        }
    }

    /**
     * 发送请求，获知用户身份
     *
     * @param identity
     */
    protected void requestIdentity(ChatIdentityInfo identity) {
        // The type code sent for SCHOOL and USER matches the ansnet branch that handles the reply.
        // COURSE uses sendFlag with schoolId and userId. Any other identity value sends nothing.
        if (identity.identity == ChatIdentityInfo.Identity.SCHOOL) {
            NetCommand.getInstance().sendLongValue(0x0404000B, identity.userId);
        } else if (identity.identity == ChatIdentityInfo.Identity.USER) {
            NetCommand.getInstance().sendLongValue(0x0301000E, identity.userId);
        } else if (identity.identity == ChatIdentityInfo.Identity.COURSE) {
            NetCommand.getInstance().sendFlag(identity.schoolId, identity.userId);
        }
    }

    /**
     * 服务器返回结果处理，结果对象在 params 的 resultData 中
     *
     * @param bytes
     * @param packetType
     * @param params
     * @return
     */
    @Override
    public int ansnet(byte[] bytes, int packetType, Map<String, Object> params) {

        // Each branch checks the result's type with instanceof. An unexpected class, or a missing
        // resultData, is therefore ignored without error.
        Object result = params.get("resultData");
        if (packetType == 0x0301000E) {
            // 用户信息
            if (result != null && result instanceof ReportPacket) {
                ReportPacket userInfo = (ReportPacket) result;
                long userId = userInfo.getUserId();
                // Called with isNew set to true, so a reply for an id that was never resolved
                // still creates a cache entry.
                ChatIdentityInfo identity = findIdentity(userId, true);
                identity.identity = ChatIdentityInfo.Identity.USER;
                identity.nickname = userInfo.getName();
                ChatManager.getInstance().saveIdentity(userId, identity.nickname);
                handler.sendEmptyMessage(0);
                // The user-info reply triggers a second request whose reply, handled in the next
                // branch, supplies the avatarId.
                NetCommand.getInstance().sendLongValue(0x03010010, identity.userId);
            }
        } else if (packetType == 0x03010010) {
            // 用户头像
            if (result != null && result instanceof Heartbeat) {
                Heartbeat heartbeat = (Heartbeat) result;
                ChatIdentityInfo identity = findIdentity(heartbeat.getUserId(), true);
                identity.identity = ChatIdentityInfo.Identity.USER;
                identity.avatarId = heartbeat.getAvatarId();
                handler.sendEmptyMessage(0);
            }
        } else if (packetType == 0x0404000B) {
            // 学校
            if (result != null && result instanceof CourseDetail) {
                CourseDetail courseInfo = (CourseDetail) result;
                long id = courseInfo.getCourseId();
                ChatIdentityInfo identity = findIdentity(id, true);
                identity.identity = ChatIdentityInfo.Identity.SCHOOL;
                identity.avatarUrl = ServiceApi.buildLogoUrl(courseInfo.getCourseId());
                identity.nickname = courseInfo.getTitle();
                ChatManager.getInstance().saveIdentity(id, identity.nickname);
                handler.sendEmptyMessage(0);
            }
        } else if (packetType == 0x04040015) {
            // 课程
            if (result != null && result instanceof UserInfo2) {
                UserInfo2 schoolInfo = (UserInfo2) result;
                long id = schoolInfo.getUserId();
                ChatIdentityInfo identity = findIdentity(id, true);
                identity.identity = ChatIdentityInfo.Identity.COURSE;
                identity.avatarUrl = "https://images.example/" + schoolInfo.getImagePath();
                identity.nickname = schoolInfo.getUserName();
                ChatManager.getInstance().saveIdentity(id, identity.nickname);
                handler.sendEmptyMessage(0);
            }
        }
        // Returns 0 for every packet, including unhandled types.
        return 0;
    }

    /**
     * With isNew false, returns null when the id is not cached. With isNew true, it caches a blank
     * entry that has only userId set.
     */
    public ChatIdentityInfo findIdentity(long identityId, boolean isNew) {
        synchronized (identityCache) {
            ChatIdentityInfo identity = identityCache.get(identityId);
            if (identity == null && isNew) {
                identity = new ChatIdentityInfo();
                identity.userId = identityId;
                identityCache.put(identityId, identity);
            }
            return identity;
        }
    }

    /**
     * The link and color spans cover the whole url. SPAN_EXCLUSIVE_EXCLUSIVE keeps text added
     * later at either end out of the spans. The text goes after whatever the TextView already
     * shows.
     */
    protected void appendLink(TextView text, String url) {
        SpannableString spannableString = new SpannableString(url);
        URLSpan span = new URLSpan(url);
        spannableString.setSpan(span, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.spannable_url_color)), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(spannableString);
        // Without a LinkMovementMethod the URLSpan is displayed but does not respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Images in the HTML are fetched through HtmlImageGetter, which is given this adapter. Custom
     * tags are handled by ImageTagHandler.
     */
    protected void appendHtml(TextView text, String html) {
        Spanned spannedHtml = Html.fromHtml(html, new HtmlImageGetter(context, text, this),
                new ImageTagHandler(context));
        text.append(spannedHtml);
        text.setMovementMethod(ClickSpanMovement.getInstance());
    }

    /**
     * The hour is not padded but the minute is. For example, 9:05 gives "9:05" and 14:30 gives
     * "14:30".
     */
    protected void appendTime(StringBuilder sb, Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        sb.append(hour);
        sb.append(":");
        sb.append(minute >= 10 ? minute + "" : "0" + minute);
    }

    protected void appendDate(StringBuilder sb, Calendar calendar) {
        // Calendar.MONTH counts from 0, hence the +1. The day is not padded and no year is
        // written, so March 7 gives "3/7".
        sb.append(calendar.get(Calendar.MONTH) + 1);
        sb.append("/");
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, so ids change when items are inserted or removed.
        return position;
    }

    /**
     * Used as the CkppManager subscription key. Being package-private and abstract, it can only be
     * implemented by subclasses in this package.
     */
    abstract int getItemType();

    /**
     * Called after every notifyDataSetChanged on the adapter while a listener is registered.
     */
    public interface DataChangeListener {
        void  onDataChanged();
    }
}
