// Stand-in for the Baidu voice recognition SDK's result listener
// (com.baidu.voicerecognition.android.ui.DialogRecognitionListener).
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {
    /** The key of the ArrayList<String> of recognized texts in the results, best first. */
    String RESULTS_RECOGNITION = "results_recognition";

    void onResults(Bundle results);
}
