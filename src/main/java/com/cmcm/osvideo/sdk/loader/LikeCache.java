package com.cmcm.osvideo.sdk.loader;

import com.cmcm.osvideo.sdk.loader.bean.OVideo;
import com.cmcm.osvideo.sdk.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of liked videos, persisted through FileCache
 */
public final class LikeCache {

    /**
     * Null until first loaded. Every access holds lock, and each public method loads the list on
     * demand.
     */
    static List<OVideo> likeList = null;

    static final Object lock = new Object();

    /**
     * Loads the liked list from disk in the background
     */
    public static void preload(){
        ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
            @Override
            public void run() {
                loadFromDisk();
            }
        });
    }

    /**
     * Asynchronously cache favorites on disk
     */
    private static void saveAsync(){
        ThreadUtils.post(ThreadUtils.THREAD_IO, new Runnable() {
            @Override
            public void run() {
                // Holding the lock while writing keeps the list from changing during
                // serialization. Each queued save writes the list as it is when the save runs.
                synchronized (lock){
                    FileCache.getInstance().put("like_cache", likeList);
                }
            }
        });
    }

    /**
     * Loads the liked list from disk, or starts an empty one
     */
    static void loadFromDisk(){
        // Callers that already hold lock enter it again without blocking, since Java monitors are
        // reentrant.
        synchronized (lock){
            if(likeList == null){
                // Stored under "like_cache", which must stay among FileCache's persistent prefixes
                // so that get reads it from the data directory.
                likeList = (List<OVideo>) FileCache.getInstance().get("like_cache");
            }
            if(likeList == null){
                likeList = new ArrayList<OVideo>();
            }
        }
    }

    /**
     * Adds a video to the liked list
     * @param video video to add; null is ignored
     */
    public static void add(final OVideo video){
        if(video != null){
            synchronized (lock){
                if (likeList == null) {
                    loadFromDisk();
                }
                likeList.add(video);
            }
            saveAsync();
        }
    }

    /**
     * Removes the first liked video with the same content id
     * @param video video to remove
     */
    public static void remove(final OVideo video){
        synchronized (lock){
            if(likeList == null){
                loadFromDisk();
            }
            // Stop right after removing, because continuing a for-each after a structural
            // change throws ConcurrentModificationException.
            for(OVideo aVideo: likeList){
                if((aVideo != null) && (aVideo.getContentId() != null) && aVideo.getContentId().equals(video.getContentId())){
                    likeList.remove(aVideo);
                    saveAsync();
                    break;
                }
            }
        }
    }

    /**
     * All liked videos
     */
    public static List<OVideo> getList(){
        synchronized (lock){
            if(likeList == null) {
                loadFromDisk();
            }
            // Returns the shared list itself, so changes made through it are kept and written by
            // the next save.
            return likeList;
        }
    }

    /**
     * Whether a video with the same content id is liked
     * @param video video to look up
     */
    public static boolean contains(final OVideo video){
        synchronized (lock){
            if(likeList == null) {
                loadFromDisk();
            }
            for(OVideo aVideo: likeList){
                // Entries with a null content id never match.
                if((aVideo.getContentId() != null) && aVideo.getContentId().equals(video.getContentId())){
                    return true;
                }
            }
        }
        return false;
    }
}
