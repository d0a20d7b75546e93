package com;

import static org.junit.Assert.assertEquals;

import com.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download file name: the URL's MD5 in hex (leading zeros kept) and the URL's own suffix. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void downloadFileNames() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.MD5("abc"));
        String dir = FileUtils.getVideoDirPath(RuntimeEnvironment.getApplication());
        assertEquals(dir + FileUtils.MD5("http://h/b.flv") + ".flv", FileUtils.getPath(RuntimeEnvironment.getApplication(), "http://h/b.flv"));
    }
}
