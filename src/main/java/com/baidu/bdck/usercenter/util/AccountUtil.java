/*
 * Stores a single Account in the app cache directory under ACCOUNT_FILE_NAME. It is written as
 * Gson JSON passed through TextCodec.encode, and read back by decoding and parsing. Each method
 * catches and drops every exception: a failed read returns null, and a failed save or clear has no
 * visible effect.
 */
package com.baidu.bdck.usercenter.util;

import android.content.Context;

import com.evrira.doyao.common.util.FileUtil;
import com.evrira.doyao.common.util.TextCodec;
import com.evrira.doyao.skeleton.account.Account;
import com.google.gson.Gson;

import java.io.File;

public class AccountUtil {

    /**
     * Public and not final; changing it redirects all three methods, so a file saved under the old
     * name is no longer found.
     */
    public static String ACCOUNT_FILE_NAME = "account.cache";

    public static void saveUserInfoToLocal(Context context, Account account) {
        try {
            String path = context.getCacheDir().getAbsolutePath() + "/" + ACCOUNT_FILE_NAME;
            Gson builder = new Gson();
            String accountStr = builder.toJson(account);
            FileUtil.writeText(path, TextCodec.encode(accountStr));
        } catch (Exception e) {

        }

    }

    public static Account getUserInfoFromLocal(Context context) {
        Account account = null;
        try {
            String path = context.getCacheDir().getAbsolutePath() + "/" + ACCOUNT_FILE_NAME;
            File file = new File(path);
            // A missing file is treated as "no account" and returns null without throwing.
            if (!file.exists()) {
                account = null;
            } else {
                String value = FileUtil.readText(path);
                Gson builder = new Gson();
                // The anonymous TypeToken subclass captures the Account type so Gson can build an
                // Account from the decoded JSON.
                account = builder.fromJson(TextCodec.decode(value), new com.google.gson.reflect.TypeToken<Account>() {
                }.getType());
            }
        } catch (Exception e) {

        }
        // Null when the file is missing or when reading, decoding or parsing throws.
        return account;
    }

    public static void clearUserInfoFromLocal(Context context) {
        try {
            String path = context.getCacheDir().getAbsolutePath() + "/" + ACCOUNT_FILE_NAME;
            File file = new File(path);
            if (file.exists()) {
                // The boolean result of delete is ignored.
                file.delete();
            }
        } catch (Exception e) {
        }
    }
}
