package com.baidu.mobile.appmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The appmon link: a new sk is stored and reported (the sent flag reset until the report
 * succeeds); an sk already reported is left alone. The activity always finishes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MonActivityTest {

    private static MonActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonActivity.class).setData(Uri.parse(link));
        return Robolectric.buildActivity(MonActivity.class, intent).create().get();
    }

    @Test
    public void newKeyIsStoredAndAReportedKeyIsLeftAlone() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("__appmon_sdk", Context.MODE_PRIVATE);
        prefs.edit().putString("sk", "old").putBoolean("is", true).commit();

        assertTrue(open("appmon://report?sk=old").isFinishing());
        assertEquals("old", prefs.getString("sk", ""));
        assertTrue(prefs.getBoolean("is", false));

        assertTrue(open("appmon://report?sk=new").isFinishing());
        assertEquals("new", prefs.getString("sk", ""));
    }
}
