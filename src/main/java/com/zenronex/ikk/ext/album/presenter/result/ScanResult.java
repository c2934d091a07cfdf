package com.zenronex.ikk.ext.album.presenter.result;

public class ScanResult {
}
