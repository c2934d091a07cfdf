package com.zenronex.ikk.download;

import android.content.Context;

import com.zenronex.ikk.utils.Md5Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's file cache: each key is one file under the cache directory given to init, named by the
 * key's MD5. The file holds the expiry time (ms since the epoch) followed by the data. An expired
 * entry is returned only when the caller allows it.
 */
public class CacheManager {

    private static String cacheDir;

    public static void init(String dir, Context ctx, CacheConfig cacheConfig) {
        cacheDir = dir;
    }

    private static File fileOf(String key) {
        return new File(cacheDir, Md5Util.md5Hex(key));
    }

    /**
     * Stores data under key until expiry: a value later than now is taken as the expiry time
     * itself, a smaller one as a duration in milliseconds from now. type is the cache kind the
     * caller asks for; every kind is kept in the same directory.
     */
    public static synchronized void put(String key, byte[] data, long expiry, int type) {
        if (cacheDir == null || key == null || data == null) {
            return;
        }
        File file = fileOf(key);
        file.getParentFile().mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            long now = System.currentTimeMillis();
            out.writeLong(expiry > now ? expiry : now + expiry);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the data stored under key, or null when there is none or it has expired and
     * allowExpired is false.
     */
    public static synchronized byte[] getBytes(String key, boolean allowExpired) {
        if (cacheDir == null || key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile() || file.length() < 8) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            long expiry = in.readLong();
            if (!allowExpired && expiry < System.currentTimeMillis()) {
                return null;
            }
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getString(String key, boolean allowExpired) {
        byte[] data = getBytes(key, allowExpired);
        return data == null ? null : new String(data);
    }

    // The callers name the same store and reads in several ways.

    public static void save(String key, byte[] data, long expiry, int type) {
        put(key, data, expiry, type);
    }

    public static void saveCache(String key, byte[] data, long expiry, int type) {
        put(key, data, expiry, type);
    }

    public static void putCache(String key, byte[] data, long expiry, int type) {
        put(key, data, expiry, type);
    }

    public static byte[] getCache(String key, boolean allowExpired) {
        return getBytes(key, allowExpired);
    }

    public static byte[] readBytes(String key, boolean allowExpired) {
        return getBytes(key, allowExpired);
    }

    public static byte[] load(String key, boolean allowExpired) {
        return getBytes(key, allowExpired);
    }

    public static String get(String key, boolean allowExpired) {
        return getString(key, allowExpired);
    }

    public static String getCacheString(String key, boolean allowExpired) {
        return getString(key, allowExpired);
    }

    public static String readString(String key, boolean allowExpired) {
        return getString(key, allowExpired);
    }

    public static synchronized void clearCache() {
        File[] files = cacheDir == null ? null : new File(cacheDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
