package com.zenretec.capsule.player.service.exo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载完成的音频文件转存为播放用的文件。源与目标相同时不做任何事。
 */
public class ExoFileConverter {

    public static boolean convert(String key, String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null || srcPath.equals(dstPath)) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dstPath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignore) {
            }
        }
    }
}
