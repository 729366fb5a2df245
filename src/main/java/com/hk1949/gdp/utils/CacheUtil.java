package com.hk1949.gdp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.hk1949.baselib.file.FileStorage;
import com.hk1949.gdp.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Object cache in the app's private files folder: each object is one serialized file named by its
 * cache name. Names starting with "cache_" are what the settings screen clears.
 */
public class CacheUtil {

    private static CacheUtil instance;

    private final Context context;

    private CacheUtil(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized CacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CacheUtil(context);
        }
        return instance;
    }

    public static CacheUtil getInstance() {
        return getInstance(BaseApplication.getInstance());
    }

    public Context getContext() {
        return context;
    }

    private File getCacheFile(String name) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * Objects that are not Serializable are not saved.
     */
    public void saveObject(Object object, String name) {
        if (object instanceof Serializable) {
            FileStorage.save(getCacheFile(name).getAbsolutePath(), (Serializable) object);
        } else {
            Logger.e("CacheUtil", "not serializable, not cached: " + name);
        }
    }

    /**
     * Null when nothing is cached under the name.
     */
    public Object readObject(String name) {
        return FileStorage.readObject(getCacheFile(name).getAbsolutePath());
    }

    /**
     * Like readObject, but a file older than maxAgeMillis counts as expired and gives null. A
     * maxAgeMillis of 0 or less means the entry never expires.
     */
    public Object readObject(String name, long maxAgeMillis) {
        File file = getCacheFile(name);
        if (!file.isFile()) {
            return null;
        }
        if (maxAgeMillis > 0 && System.currentTimeMillis() - file.lastModified() > maxAgeMillis) {
            return null;
        }
        return FileStorage.readObject(file.getAbsolutePath());
    }

    /**
     * Deletes the cached objects whose names start with the prefix.
     */
    public void clearCache(String prefix) {
        clearTypeCacheFolder(context.getFilesDir(), prefix);
    }

    /**
     * Deletes the files directly in the folder whose names start with the prefix, and returns how
     * many were deleted.
     */
    public int clearTypeCacheFolder(File folder, String prefix) {
        int count = 0;
        if (folder == null || !folder.isDirectory()) {
            return count;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return count;
        }
        for (File file : files) {
            if (file.isFile() && (prefix == null || file.getName().startsWith(prefix)) && file.delete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Total size in bytes of the files in the folder and its sub-folders.
     */
    public long getFolderSize(File folder) {
        long size = 0;
        if (folder == null || !folder.exists()) {
            return size;
        }
        if (folder.isFile()) {
            return folder.length();
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * Size for display: below 1 KB "0KB", then KB, MB, GB or TB with two decimals, e.g. 1536
     * gives "1.50KB".
     */
    public static String getFormatSize(long size) {
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return "0KB";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kiloByte;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    /**
     * Writes the bitmap as a JPEG (quality 90) to folder/fileName, creating the folder. A null
     * bitmap writes nothing.
     */
    public static void saveBitmap(Bitmap bitmap, String folder, String fileName) {
        if (bitmap == null || folder == null || fileName == null) {
            return;
        }
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e("CacheUtil", "cannot create " + folder);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
