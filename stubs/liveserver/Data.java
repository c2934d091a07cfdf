/*
 * Part of the live server stand-in (see LiveServer): reads the users, schools and courses of the web API
 * stand-in's Store (stubs/server), which may live in another class loader (each Robolectric sandbox has
 * its own), so it goes through reflection and plain java.util types.
 */
package liveserver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

final class Data {

    private final Object webApiServer;

    Data(Object webApiServer) {
        this.webApiServer = webApiServer;
    }

    /** The store in place now (a test may have put a fresh one from the seed in place). */
    private Object store() {
        try {
            Field f = webApiServer.getClass().getDeclaredField("store");
            f.setAccessible(true);
            return f.get(webApiServer);
        } catch (Exception e) {
            throw new IllegalStateException("no web API store", e);
        }
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> user(long uid) {
        return (Map<String, Object>) call("user", uid);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> checkLogin(String account, String pwd) {
        return (Map<String, Object>) call("checkLogin", account, pwd);
    }

    String signIn(long uid) {
        return (String) call("signIn", uid);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> course(long courseId) {
        return (Map<String, Object>) call("course", courseId);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> school(long sid) {
        return (Map<String, Object>) call("school", sid);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> teacher(long uid) {
        Object store = store();
        synchronized (store) {
            return ((Map<Long, Map<String, Object>>) field(store, "teachers")).get(uid);
        }
    }

    /** The ids of the courses a user is enrolled in, in enrolment order. */
    @SuppressWarnings("unchecked")
    List<Long> enrolledCourses(long uid) {
        return (List<Long>) call("enrolledCourses", uid);
    }

    /** When the user enrolled in the course, in seconds. */
    long enrolTime(long uid, long courseId) {
        return (Long) call("enrolTime", uid, courseId);
    }

    /** The ids of the courses in which a teacher gives a class. */
    @SuppressWarnings("unchecked")
    List<Long> taughtCourses(long uid) {
        return (List<Long>) call("taughtCourses", uid);
    }

    /** The app version that the server names as current (the seed's client_version). */
    String clientVersion() {
        return (String) field(store(), "clientVersion");
    }

    /** Keeps a file on the web API stand-in's file server (img.example) under its name, as an upload is kept. */
    @SuppressWarnings("unchecked")
    void putUpload(String name, byte[] file) {
        Object store = store();
        synchronized (store) {
            Map<String, byte[]> uploads = (Map<String, byte[]>) field(store, "uploads");
            if (!uploads.containsKey(name)) uploads.put(name, file);
        }
    }

    private static Object field(Object store, String name) {
        try {
            Field f = store.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object call(String name, Object... args) {
        Object store = store();
        try {
            for (Method m : store.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(store, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString());
    }

    static String text(Object o) {
        return o == null ? "" : o.toString();
    }
}
