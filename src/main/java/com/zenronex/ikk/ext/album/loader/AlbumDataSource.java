/*
 * Contract for scanning albums asynchronously through a LoaderManager, delivering a ScanResult to
 * a LoadCallback, and then turning that result into a folder list.
 */
package com.zenronex.ikk.ext.album.loader;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.zenronex.ikk.ext.album.presenter.result.ScanResult;
import com.zenronex.ikk.ext.album.callback.result.FolderListResult;

public abstract interface AlbumDataSource {

    public interface LoadCallback {

        void onLoaded(ScanResult scanResult);
    }

    public void loadAlbums(Context context,LoaderManager loaderManager,LoadCallback loadCallback);

    public FolderListResult buildFolders(Context context, ScanResult scanResult);
}
