package com.cmcm.osvideo.sdk.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * File storage of serialized objects and images. Every failure gives null or false.
 */
public final class DiskStorage {

    /**
     * Each object file starts with its expiry time in ms, -1 for none. An expired file is deleted
     * and reads as null.
     */
    public static Object readObject(File file) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            long expiry = in.readLong();
            if (expiry != -1L && expiry < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * ttl in ms; -1 keeps the object until it is overwritten or removed.
     */
    public static boolean writeObject(Serializable data, File file, long ttl) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeLong(ttl < 0 ? -1L : System.currentTimeMillis() + ttl);
            out.writeObject(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static Bitmap readBitmap(File file) {
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static boolean writeBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The app's internal files folder.
     */
    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // nothing
        }
    }
}
