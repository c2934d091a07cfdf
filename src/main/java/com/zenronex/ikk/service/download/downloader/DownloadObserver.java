/*
 * Adapts java.util.Observer so subclasses receive the notification argument already cast to
 * DownloadEntity2.
 */
package com.zenronex.ikk.service.download.downloader;

import java.util.Observable;
import java.util.Observer;

public abstract class DownloadObserver implements Observer {


    @Override
    public void update(Observable observable, Object o) {
        onEntityChanged(observable, (DownloadEntity2) o);
    }

    public abstract void onEntityChanged(Observable observable, DownloadEntity2 entity);
}
