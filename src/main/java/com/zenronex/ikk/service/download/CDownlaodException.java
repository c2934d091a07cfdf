/*
 * Checked exception that CourseDownloadManager hands to DownloadCallback failures and throws when
 * it is not initialized, carrying a message, a cause or both.
 */
package com.zenronex.ikk.service.download;

public class CDownlaodException extends Exception {

    public CDownlaodException(String detailMessage) {
        super(detailMessage);
    }

    public CDownlaodException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CDownlaodException(Throwable throwable) {
        super(throwable);
    }

}
