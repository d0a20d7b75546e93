package com;

import static org.junit.Assert.assertEquals;

import com.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download file name: the URL's MD5 in hex (leading zeros kept) and the suffix of the URL's file. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void downloadFileNames() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.MD5("abc"));
        String dir = FileUtils.getVideoDirPath(RuntimeEnvironment.getApplication());
        assertEquals(dir + FileUtils.MD5("http://h/b.flv") + ".flv", FileUtils.getPath(RuntimeEnvironment.getApplication(), "http://h/b.flv"));
        // the suffix of the path's last segment only: no query, no host, none without a dot
        assertEquals(dir + FileUtils.MD5("http://h/b.flv?v=1.2") + ".flv", FileUtils.getPath(RuntimeEnvironment.getApplication(), "http://h/b.flv?v=1.2"));
        assertEquals(dir + FileUtils.MD5("http://h/l.m3u8?t=1") + ".mp4", FileUtils.getPath(RuntimeEnvironment.getApplication(), "http://h/l.m3u8?t=1"));
        assertEquals(dir + FileUtils.MD5("http://h.com/video"), FileUtils.getPath(RuntimeEnvironment.getApplication(), "http://h.com/video"));
        assertEquals(dir + FileUtils.MD5("http://h/v"), FileUtils.getPath(RuntimeEnvironment.getApplication(), "http://h/v"));
    }
}
