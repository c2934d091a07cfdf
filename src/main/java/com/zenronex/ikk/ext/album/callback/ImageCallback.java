package com.zenronex.ikk.ext.album.callback;

public interface ImageCallback {
}
