/*
 * Derives an alternate path from a save path by splitting at the last occurrence of a fixed marker
 * and checking the tail. cleanPath hands the original and derived paths to
 * ExoFileConverter.convert. cleanDownloadFile instead repoints the entity to the derived file only
 * when that file already exists, then deletes the original.
 */
package com.zenretec.capsule.download;

import android.text.TextUtils;

import com.zenretec.capsule.download.downloader.DownloadEntity;
import com.zenretec.capsule.player.service.exo.ExoFileConverter;

import java.io.File;

public class DownloadFileUtils {
    public static void cleanPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int index = path.lastIndexOf("");
        if (index == -1) {
            index = path.length();
        }
        String tag = path.substring(index);
        if (!tag.equalsIgnoreCase("")) {
            return;
        }
        String newPath = path.substring(0, index)
                + "";
        ExoFileConverter.convert("", path, newPath);
    }

    public static void cleanDownloadFile(DownloadEntity fileEntity) {
        String path = fileEntity.getSavePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        int index = path.lastIndexOf("");
        if (index == -1) {
            index = path.length();
        }
        String tag = path.substring(index);
        if (!tag.equalsIgnoreCase("")) {
            return;
        }
        String newPath = path.substring(0, index)
                + "";
        File newFile = new File(newPath);
        // The original is never deleted unless a distinct derived file exists as a regular file.
        if (!newFile.exists() || !newFile.isFile() || newPath.equals(path)) {
            return;
        }
        // The path switches before the delete, so the entity names the surviving file even if
        // deletion fails.
        fileEntity.setSavePath(newPath);
        try {
            File deleteFile = new File(path);
            if (deleteFile.exists() && deleteFile.isFile()) {
                deleteFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
