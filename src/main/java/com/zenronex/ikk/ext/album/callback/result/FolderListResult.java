package com.zenronex.ikk.ext.album.callback.result;

public class FolderListResult {
}
