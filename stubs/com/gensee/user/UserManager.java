// Stand-in for the Gensee live SDK's member list (com.gensee.user.UserManager): the members of
// the stand-in room that RtSdk joined, this member first.
package com.gensee.user;

import com.gensee.routine.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private final Map<Long, UserInfo> users = new LinkedHashMap<Long, UserInfo>();
    private UserInfo self;

    public static UserManager getIns() {
        return INSTANCE;
    }

    public synchronized int getUserCount() {
        return users.size();
    }

    public synchronized UserInfo getMyUserInfo() {
        return self;
    }

    public synchronized UserInfo getUserByUserId(long userId) {
        return users.get(userId);
    }

    public synchronized void setSelf(UserInfo user) {
        self = user;
        if (user != null) {
            users.put(user.getId(), user);
        }
    }

    public synchronized void add(UserInfo user) {
        users.put(user.getId(), user);
    }

    public synchronized void clear() {
        users.clear();
        self = null;
    }
}
