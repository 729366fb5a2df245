package com.hk1949.baselib.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Blocking file persistence by absolute path. Objects are stored with Java serialization, raw
 * bytes as they are. Missing parent folders are created on save. Failures are printed and reported
 * as false or null.
 */
public class FileStorage {

    protected FileStorage() {
    }

    public static boolean save(String path, Serializable object) {
        byte[] bytes = objectToBytes(object);
        if (bytes == null) {
            return false;
        }
        return save(path, bytes);
    }

    /**
     * Writes the bytes as the whole file content; readBytes gives them back.
     */
    public static boolean save(String path, byte[] bytes) {
        if (path == null || bytes == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Null when the file is missing or does not hold a serialized object.
     */
    public static Object readObject(String path) {
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static byte[] readBytes(String path) {
        if (!exists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * True when the file is gone afterwards, including when it never existed.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /**
     * Java serialization of the object; null for null or for an object that cannot be
     * serialized.
     */
    public static byte[] objectToBytes(Object object) {
        if (object == null) {
            return null;
        }
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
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
}
