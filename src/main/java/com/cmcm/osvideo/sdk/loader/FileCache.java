package com.cmcm.osvideo.sdk.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cmcm.osvideo.sdk.VideoSDKManager;
import com.cmcm.osvideo.sdk.utilities.DiskStorage;
import com.cmcm.osvideo.sdk.utilities.ScreenUtils;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.io.File;
import java.io.Serializable;

/**
 * Disk cache: serializable objects are stored under .data, images under .image.
 * Images older than the expiry time are removed after initialization.
 */
public final class FileCache {

    /**
     * Cache Expiration Date
     */
    long expiryMillis = 86400 * 1000L * 7;

    /**
     * Singleton object, instance of the FileCache
     */
    private static FileCache instance = null;

    /**
     * File caching object instance
     */
    private FileCache(){}

    /**
     * Data directory persist object cache
     */
    private File dataDir = null;

    /**
     * Data directory image cache
     */
    File imageDir = null;

    /**
     * Access to object instance file caching
     */
    public static synchronized FileCache getInstance(){
        // The cleanup is posted only when the instance is first created, so it runs once per
        // process.
        if(instance == null){
           instance = new FileCache();

           // remove expired images once after initialization
           final FileCache fileCache = instance;
            ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
                @Override
                public void run() {

                    // imageDir stays null when no storage path was found, and then nothing is
                    // cleaned.
                    if((fileCache.imageDir != null) && fileCache.imageDir.exists()){
                        File[] files = fileCache.imageDir.listFiles();
                        if(files != null){
                            for(File imgFile: files){
                                // expiryMillis is 86400 * 1000 * 7 = 604,800,000 ms, so images not
                                // modified for seven days are deleted.
                                if(System.currentTimeMillis() - imgFile.lastModified() > fileCache.expiryMillis){
                                    imgFile.delete();
                                }
                            }
                        }
                    }
                }
            });
        }
        return instance;
    }

    {
        // This initializer follows the dataDir and imageDir field initializers in the source, so
        // it runs after them. Placed above them, their "= null" would wipe the paths set here.
        String cachePath = null;
        try{
            // The internal files directory is tried first. Any failure there falls back to the
            // storage path.
            cachePath = VideoSDKManager.getApplication().getFilesDir().getPath();
        }catch(Exception e){
        }
        if(TextUtils.isEmpty(cachePath)) {
            cachePath = ScreenUtils.getStoragePath(VideoSDKManager.getApplication().getApplicationContext());
        }
        if(!TextUtils.isEmpty(cachePath)){
            dataDir = new File(cachePath + "/OSVideo/.data");
            imageDir = new File(cachePath + "/OSVideo/.image");
        }
        if(ensureDirectories()){
            if(!dataDir.exists()) {
                dataDir.mkdirs();
            }
            if(!imageDir.exists()) {
                imageDir.mkdirs();
            }
        }
    }

    /**
     *
     * Get Cache
     * @param key cache key; persistent keys are read from the data directory, others from the image directory
     */
    public final Object get(final String key){
        if(!TextUtils.isEmpty(key) && ensureDirectories()){
            String fileName = fileName(key);
            // The directory depends on the key prefix, not on the stored type. Keys without a
            // persistent prefix are always read back as bitmaps.
            return isPersistentKey(key) ? DiskStorage.readObject(new File(dataDir, fileName)) : DiskStorage.readBitmap(new File(imageDir, fileName));
        }
        return null;
    }

    /**
     *
     * Put cache data
     * @param key the entry key
     * @param data entry data
     */
    public final boolean put(final String key, final Object data){
        if(!TextUtils.isEmpty(key) && (data != null) && ensureDirectories()){
            String fileName = fileName(key);
            // put picks the directory by data type. A Serializable is found again by get only if
            // its key has a persistent prefix.
            if(data instanceof Serializable){
                return DiskStorage.writeObject((Serializable)data, new File(dataDir, fileName), -1L);
            }
            if((data instanceof Bitmap) && !((Bitmap) data).isRecycled()){
                return DiskStorage.writeBitmap((Bitmap) data, new File(imageDir, fileName));
            }
        }
        // Also false for data that is neither Serializable nor an unrecycled Bitmap.
        return false;
    }

    /**
     *
     * Remove cached elements
     * @param key the entry key
     */
    public final boolean remove(final String key){
        if(!TextUtils.isEmpty(key) && ensureDirectories()){
            String fileName = fileName(key);
            return isPersistentKey(key) ? new File(dataDir, fileName).delete() : new File(imageDir, fileName).delete();
        }
        return false;
    }

    /**
     * File name built from the hash codes of both halves of the key; collisions are assumed not to happen
     */
    private static String fileName(final String key){
        // Example: "abcd" splits into "ab" and "cd", giving "3105" + "3169" = "31053169". With an
        // odd length the extra character goes to the second half. A negative hash adds a '-'.
        int pos = key.length() / 2;
        return String.valueOf(key.substring(0, pos).hashCode()) + String.valueOf(key.substring(pos).hashCode());
    }

    private static boolean isPersistentKey(final String key){
        return (key != null) && (key.startsWith("video_list_data")
                || key.startsWith("album_list_data")
                || key.startsWith("like_cache")
                || key.startsWith("follow_cache")
                || key.startsWith("top_follow_cache")
                || key.startsWith("fcm_cache_key"));
    }

    /**
     *
     * Guaranteed storage directory is available
     */
    private boolean ensureDirectories(){
        // Creates missing directories as a side effect. Returns false when either path is unset or
        // is not a directory.
        return (dataDir != null) && (dataDir.exists() || dataDir.mkdirs()) && dataDir.isDirectory()
                && (imageDir != null) && (imageDir.exists() || imageDir.mkdirs()) && (imageDir.isDirectory());
    }
}
