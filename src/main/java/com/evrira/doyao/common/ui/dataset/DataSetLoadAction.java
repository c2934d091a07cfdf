package com.evrira.doyao.common.ui.dataset;

/**
 * Why a load runs: the first load, a pull-to-refresh reload, or the next page.
 */
public enum DataSetLoadAction {
    LOAD,
    RELOAD,
    LOAD_MORE
}
