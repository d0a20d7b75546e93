/*
 * Runs one page through the download start method and checks its answers. A start under denied
 * storage permission fails with code -1, and a granted one finishes with code 1. A repeat of the
 * same url answers code 100 with the stored record. An ftp url and an empty url are refused with
 * code -1. A playlist url's file takes the .m3u8 suffix only after dl.useM3u8Suffix(true).
 */
package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadStartTest extends DownloadPage {

    @Test
    public void startAsksForStorageRejectsBadUrlsAnswersKnownOnesAndNamesM3u8Files() throws Exception {
        String out = page(call("start", small, "e1") + "{'permissions':'deny'}," + call("start", small, "e1")
                + "{'permissions':'grant'},{'wait':1500}," + call("start", small, "e2") + call("start", "ftp://x/a.mp4", "e3")
                + call("start", "", "e4") + call("start", playlist, "plain") + "{'wait':2000},"
                + call("getFilePath", playlist) + call("delete", playlist)
                + "{'call':'dl.useM3u8Suffix','args':[true]}," + call("start", playlist, "suffix") + "{'wait':2000},"
                + call("getFilePath", playlist));
        assertFalse(out, out.contains("ERROR") || out.contains("dl2"));
        assertTrue(out.contains("CALLBACK dl.start {\"code\":-1,\"data\":\"存储权限未开启\"}"));
        // The repeat under ext e2 still reports ext e1, the ext of the first start, with progress
        // 0 and state 3.
        assertTrue(out.contains("CALLBACK dl.start {\"code\":100,\"data\":{\"ext\":\"e1\",\"progress\":0,\"state\":3,\"url\":\"" + small + "\"}}"));
        assertTrue(out.contains("CALLBACK dl.start {\"code\":1,\"data\":\"下载完成\"}"));
        assertTrue(out.contains("\"msg\":\"url有误\",\"code\":-1,\"data\":\"ftp://x/a.mp4\""));
        assertTrue(out.contains("\"msg\":\"url有误\",\"code\":-1,\"data\":\"\""));
        assertTrue(out.matches("(?s).*getFilePath \\{\"code\":0,\"data\":\"[^\"]+\\.mp4\"}.*getFilePath \\{\"code\":0,\"data\":\"[^\"]+\\.m3u8\"}.*"));
    }
}
