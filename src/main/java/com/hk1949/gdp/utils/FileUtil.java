/*
 * Copies a file byte for byte, creating the target's directories first, and empties a directory
 * recursively. Neither method returns a result or throws: copy logs an IOException and clearDir
 * ignores failed deletes.
 */
package com.hk1949.gdp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作。
 */
public class FileUtil {

    /**
     * 复制文件，目标目录不存在时先建好，目标已存在时覆盖。失败时只记日志。
     */
    public static void copy(String fromPath, String toPath) {
        File to = new File(toPath);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            // Reached only after the source has opened, so a missing source leaves an existing
            // target untouched. Opening here truncates the target.
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.e("copy " + fromPath + " to " + toPath + " failed: " + e);
        } finally {
            // close swallows its own IOException, so a failure while closing in still lets out be
            // closed.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 清空目录：删除其中所有文件和子目录，目录本身保留。
     */
    public static void clearDir(String dirPath) {
        // listFiles returns null when the path is missing or is not a directory, and the call then
        // ends quietly.
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A subdirectory is emptied before its delete because File.delete removes only
                // empty directories. A delete that fails leaves the entry in place.
                clearDir(child.getAbsolutePath());
            }
            child.delete();
        }
    }
}
