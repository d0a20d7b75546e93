package com.fentero.player.videocache.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 短视频预加载: 每页的视频一个任务, 停下时下载滑动方向前面的几页到缓存目录
 */
public class PreloadManager {
    private static final int PRELOAD_PAGES = 2;

    private static PreloadManager sInstance;

    private final File mCacheDir;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /** The tasks: each page's video URL and its position. */
    private final Map<String, Integer> mTasks = new HashMap<>();
    /** The token of each running download; a download stops once its token is gone. */
    private final Map<String, Object> mRunning = new ConcurrentHashMap<>();
    private int mCurPos;
    private boolean mReverse;
    private boolean mPaused;

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager(context);
        }
        return sInstance;
    }

    /** The page's task starts at once when the page is ahead of the current one and preloading runs. */
    public void addPreloadTask(String url, int position) {
        if (url == null || cacheFile(url).exists()) return;
        mTasks.put(url, position);
        int distance = mReverse ? mCurPos - position : position - mCurPos;
        if (!mPaused && distance >= 1 && distance <= PRELOAD_PAGES) start(url);
    }

    public void removePreloadTask(String url) {
        mTasks.remove(url);
        mRunning.remove(url);
    }

    /** While the pager scrolls: every running download stops, and no new one starts. */
    public void pausePreload(int position, boolean isReverseScroll) {
        mPaused = true;
        mCurPos = position;
        mReverse = isReverseScroll;
        mRunning.clear();
    }

    /** At rest on position: preloads the pages ahead in the scroll direction (down, or up when reverse), nearest first. */
    public void resumePreload(int position, boolean isReverseScroll) {
        mPaused = false;
        mCurPos = position;
        mReverse = isReverseScroll;
        for (int i = 1; i <= PRELOAD_PAGES; i++) {
            int target = isReverseScroll ? position - i : position + i;
            mTasks.forEach((url, pos) -> {
                if (pos == target) start(url);
            });
        }
    }

    /** The cached copy when its download is complete, else the URL itself. */
    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private File cacheFile(String url) {
        return new File(mCacheDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }

    private void start(String url) {
        if (mRunning.containsKey(url) || cacheFile(url).exists()) return;
        Object token = new Object();
        mRunning.put(url, token);
        mExecutor.execute(() -> download(url, token));
    }

    /** Downloads the whole video into a part file, renamed into the cache when complete. */
    private void download(String url, Object token) {
        File file = cacheFile(url);
        File part = new File(file.getPath() + ".part");
        try {
            mCacheDir.mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while (mRunning.get(url) == token && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            if (mRunning.get(url) == token) part.renameTo(file);
        } catch (Exception e) {
            Log.e("PreloadManager", "preload failed: " + url, e);
        } finally {
            part.delete();
            mRunning.remove(url, token);
        }
    }
}
