package com.fentero.player.videocache.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.RangeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {
    RangeServer server;
    PreloadManager pm;
    String[] urls = new String[5];

    @Before
    public void setUp() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        for (int i = 0; i < 5; i++) Files.write(new File(root, "v" + i).toPath(), new byte[40000]);
        server = new RangeServer(root);
        ReflectionHelpers.setStaticField(PreloadManager.class, "sInstance", null);
        pm = PreloadManager.getInstance(RuntimeEnvironment.getApplication());
        pm.pausePreload(0, false);
        for (int i = 0; i < 5; i++) {
            urls[i] = server.url("v" + i);
            pm.addPreloadTask(urls[i], i);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    boolean cached(int i) {
        return !pm.getPlayUrl(urls[i]).equals(urls[i]);
    }

    void waitCached(int i) throws InterruptedException {
        for (int n = 0; n < 100 && !cached(i); n++) Thread.sleep(50);
    }

    @Test
    public void resumePreloadsThePagesAheadInTheScrollDirection() throws Exception {
        pm.resumePreload(3, true);
        waitCached(1);
        Thread.sleep(300);
        assertTrue(cached(2) && cached(1));
        assertFalse(cached(0) || cached(3) || cached(4));
        File copy = new File(pm.getPlayUrl(urls[2]));
        assertEquals(40000, copy.length());
        assertTrue(copy.getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
    }

    @Test
    public void pauseStopsTheDownloadAndResumeRunsItAgain() throws Exception {
        server.pauseMs = 100;
        pm.resumePreload(0, false);
        Thread.sleep(200);
        pm.pausePreload(0, false);
        Thread.sleep(800);
        assertFalse(cached(1));
        server.pauseMs = 0;
        pm.resumePreload(0, false);
        waitCached(2);
        assertTrue(cached(1) && cached(2));
    }
}
