/*
 * Callback interface that receives a download's total, its current count and whether it is done.
 */
package com.zenronex.ikk.service.download.callback;

public interface ProgressListener {
    void onProgress(long total, long current, boolean done);
}
