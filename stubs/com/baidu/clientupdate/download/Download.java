// Stand-in for the Baidu update SDK's download record (com.baidu.clientupdate.download.Download).
package com.baidu.clientupdate.download;

import java.io.Serializable;

public class Download implements Serializable {
    public String mUrl;
    public String mFileName;
    public String mSavePath;
    DownloadState state = DownloadState.WAITING;
    long fileLength;
    long currentLength;

    public DownloadState getState() {
        return state;
    }

    public long getFileLength() {
        return fileLength;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    /** Makes a copy in the given state: the broadcasts carry copies. */
    public Download copy(DownloadState state, long fileLength, long currentLength) {
        Download d = new Download();
        d.mUrl = mUrl;
        d.mFileName = mFileName;
        d.mSavePath = mSavePath;
        d.state = state;
        d.fileLength = fileLength;
        d.currentLength = currentLength;
        return d;
    }

    @Override
    public String toString() {
        return "Download{" + mFileName + ", " + state + ", " + currentLength + "/" + fileLength + "}";
    }
}
