/*
 * Holds one process-wide wrapper over the private "gensee_web_cast" preferences file for int
 * values. init must run before getInstance, which otherwise returns null.
 */
package com.zenronex.ikk.classroom;

import android.content.Context;
import android.content.SharedPreferences;

public class WebcastPrefs {
    private SharedPreferences preferences;
    private static WebcastPrefs instance;

    private WebcastPrefs(Context context){
        preferences = context.getSharedPreferences("gensee_web_cast",Context.MODE_PRIVATE);
    }

    public static WebcastPrefs getInstance(){
        return instance;
    }

    public static void init(Context context){
        if(instance==null){
            instance = new WebcastPrefs(context);
        }
    }

    public int getInt(String key){
       // Returns -1 for a missing key, so a stored -1 cannot be told apart from an absent one.
       return preferences.getInt(key,-1);
    }

    public void putInt(String key,int val){
        // commit writes to disk synchronously on the calling thread.
        preferences.edit().putInt(key,val).commit();
    }
}
