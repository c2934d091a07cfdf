// Stand-in for the Baidu speech-recognition SDK's dialog (action com.baidu.action.RECOGNIZE_SPEECH):
// no microphone here; it answers the words a run or test queued with answerNext() under
// "results_recognition", else cancel.
package com.baidu.voicerecognition.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BaiduASRDigitalDialog extends Activity {
    private static String next;

    public static void answerNext(String words) {
        next = words;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (next == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> results = new ArrayList<String>();
            results.add(next);
            next = null;
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("results_recognition", results));
        }
        finish();
    }
}
