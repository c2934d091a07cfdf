/*
 * Describes one file to fetch: its URL plus the directory and file name it is saved under.
 * DownloadThread joins directory and name both to check for an existing file and to choose the
 * download target.
 */
package com.zenronex.ikk.service.download.downloader;

import java.io.File;

public class DownloadRequest2 {
    private String url;
    private File storageDir;
    private String name;

    public DownloadRequest2(String url, File storageDir, String name) {
        this.url = url;
        this.storageDir = storageDir;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public File getStorageDir() {
        return storageDir;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Request{" +
                "url='" + url + '\'' +
                ", storageDir='" + storageDir + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
