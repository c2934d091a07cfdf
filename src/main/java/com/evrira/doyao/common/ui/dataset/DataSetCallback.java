package com.evrira.doyao.common.ui.dataset;

import com.evrira.doyao.common.data.PagedDataSource;

/**
 * Receives the states of a DataSetLoader.
 */
public interface DataSetCallback<E> {

    void resetState();

    void showLoadingState(DataSetLoadAction action);

    void onDataLoaded(DataSetLoadAction action, PagedDataSource<E> n);

    void onLoadFailed(DataSetLoadAction action, Exception error);
}
