package com.fentero.player.videocache.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 短视频预加载: 每页的视频一个任务(页面出现时加入, 消失时移除), 停下时下载滑动方向前面的几页到缓存目录,
 * 滑动时暂停; 下载完整的视频从缓存文件播放
 */
public class PreloadManager {
    private static final String TAG = "PreloadManager";
    /** Pages ahead of the current one that are preloaded. */
    static final int PRELOAD_PAGES = 2;

    private static PreloadManager sInstance;

    private final File mCacheDir;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, PreloadTask> mTasks = new HashMap<>();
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
        PreloadTask task = new PreloadTask(url, position);
        mTasks.put(url, task);
        if (!mPaused && isAhead(position)) task.start();
    }

    public void removePreloadTask(String url) {
        PreloadTask task = mTasks.remove(url);
        if (task != null) task.cancel();
    }

    /** While the pager scrolls: every running download stops, and no new one starts. */
    public void pausePreload(int position, boolean isReverseScroll) {
        mPaused = true;
        mCurPos = position;
        mReverse = isReverseScroll;
        for (PreloadTask task : mTasks.values()) task.cancel();
    }

    /** At rest on position: preloads the pages ahead in the scroll direction (down, or up when reverse). */
    public void resumePreload(int position, boolean isReverseScroll) {
        mPaused = false;
        mCurPos = position;
        mReverse = isReverseScroll;
        for (int i = 1; i <= PRELOAD_PAGES; i++) {
            int target = isReverseScroll ? position - i : position + i;
            for (PreloadTask task : mTasks.values()) {
                if (task.position == target) task.start();
            }
        }
    }

    /** The cached copy when its download is complete, else the URL itself. */
    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private boolean isAhead(int position) {
        int distance = mReverse ? mCurPos - position : position - mCurPos;
        return distance >= 1 && distance <= PRELOAD_PAGES;
    }

    File cacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(mCacheDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class PreloadTask {
        final String url;
        final int position;
        /** The running download, null when none runs. */
        volatile Download download;

        PreloadTask(String url, int position) {
            this.url = url;
            this.position = position;
        }

        void start() {
            if (download != null || cacheFile(url).exists()) return;
            download = new Download(this);
            mExecutor.execute(download);
        }

        void cancel() {
            Download d = download;
            if (d != null) d.cancelled = true;
            download = null;
        }
    }

    /** Downloads the whole video into a part file, renamed into the cache when complete. */
    private class Download implements Runnable {
        final PreloadTask task;
        volatile boolean cancelled;

        Download(PreloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            File file = cacheFile(task.url);
            File part = new File(file.getPath() + ".part");
            HttpURLConnection conn = null;
            try {
                if (cancelled) return;
                mCacheDir.mkdirs();
                conn = (HttpURLConnection) new URL(task.url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                if (!cancelled && conn.getResponseCode() / 100 == 2) part.renameTo(file);
            } catch (Exception e) {
                Log.e(TAG, "preload failed: " + task.url, e);
            } finally {
                if (conn != null) conn.disconnect();
                part.delete();
                if (task.download == this) task.download = null;
            }
        }
    }
}
