package com.zenronex.ikk.ext.album.entity;

public class AlbumFolderInfo {
}
