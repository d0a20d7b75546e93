/*
 * Checks PreloadManager's pause and resume against a local range server serving five 40000-byte
 * files, v0 to v4, queued at positions 0 to 4. A file counts as cached when getPlayUrl returns
 * something other than its url.
 */
package com.fentero.player.videocache.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.RangeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {
    PreloadManager pm;
    String[] urls = new String[5];

    boolean cached(int i) {
        return !pm.getPlayUrl(urls[i]).equals(urls[i]);
    }

    @Test
    public void pauseStopsAndResumePreloadsThePagesAheadInTheScrollDirection() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        RangeServer server = new RangeServer(root, 0);
        // The server's pauseMs of 100 keeps the first run slow, so pausing after 200 ms leaves v2
        // uncached.
        server.pauseMs = 100;
        pm = PreloadManager.getInstance(RuntimeEnvironment.getApplication());
        pm.pausePreload(0, false);
        for (int i = 0; i < 5; i++) {
            Files.write(new File(root, "v" + i).toPath(), new byte[40000]);
            urls[i] = server.url("v" + i);
            pm.addPreloadTask(urls[i], i);
        }
        pm.resumePreload(3, true);
        Thread.sleep(200);
        pm.pausePreload(3, true);
        Thread.sleep(800);
        assertFalse(cached(2));

        server.pauseMs = 0;
        pm.resumePreload(3, true);
        // Polls up to 100 times 50 ms for v1, then allows 300 ms more for v2.
        for (int n = 0; n < 100 && !cached(1); n++) Thread.sleep(50);
        Thread.sleep(300);
        assertTrue(cached(2) && cached(1));
        // Resuming at 3 in the true direction preloads only 2 and 1; 0, 3 and 4 are left alone.
        assertFalse(cached(0) || cached(3) || cached(4));
        assertEquals(40000, new File(pm.getPlayUrl(urls[2])).length());
    }
}
