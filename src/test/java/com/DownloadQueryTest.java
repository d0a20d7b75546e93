/*
 * Starts three downloads, with the task limit set to one after the first finishes. It then checks
 * the state, file path and ext queries, the three list calls, and that deleteFile removes the
 * downloaded file and its path.
 */
package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DownloadQueryTest extends DownloadPage {

    @Test
    public void queriesAndHousekeeping() throws Exception {
        // The server's pause keeps big running long enough for o to still be waiting when it is
        // queried.
        server.pauseMs = 200;
        String other = server.url("seg0.ts");
        String file = FileUtils.getPath(RuntimeEnvironment.getApplication(), small);
        // With a limit of one task, o is started while big is still running. The limit is set back
        // to 2 before big is cancelled at the end.
        String out = page("{'permissions':'grant'}," + call("start", small, "s") + "{'wait':1500},{'call':'dl.setMaxTaskNum','args':[1]},"
                + call("start", big, "b") + "{'wait':300}," + call("start", other, "o") + "{'wait':1500}," + call("getState", other)
                + call("getState", small) + call("getState", missing) + call("getFilePath", small) + call("getFilePath", big)
                + call("getExt", small) + call("getExt", missing)
                + "{'call':'dl.getAllDownLoadList'},{'call':'dl.getCompleteList'},{'call':'dl.getUnCompleteList'},"
                + call("deleteFile", file) + call("getFilePath", small) + "{'call':'dl.setMaxTaskNum','args':[2]}," + call("cancel", big));
        // Among the state queries, one answers 3 and one answers 1, and the never-started URL
        // answers -1 with empty data.
        assertTrue(out.contains("dl.getState {\"code\":0,\"data\":3}"));
        assertTrue(out.contains("dl.getState {\"code\":0,\"data\":1}"));
        assertTrue(out.contains("dl.getState {\"code\":-1,\"data\":\"\"}"));
        // big has not finished, so its path is empty.
        assertTrue(out.contains("dl.getFilePath {\"code\":0,\"data\":\"\"}"));
        assertTrue(out.contains("dl.getExt {\"code\":0,\"data\":\"s\"}"));
        assertTrue(out.contains("dl.getExt {\"code\":0,\"data\":\"\"}"));
        // Aria keeps its records for the whole test run: earlier tests' downloads may be listed too.
        assertTrue(out.matches("(?s).*getAllDownLoadList [^\\n]*\"ext\":\"s\"[^\\n]*\"ext\":\"o\".*"));
        // Each list regex stays within one output line, so a match cannot spill into the next
        // call's answer.
        assertTrue(out.matches("(?s).*getCompleteList [^\\n]*\"ext\":\"s\",\"progress\":100,\"state\":1.*"));
        assertFalse(out.matches("(?s).*getCompleteList [^\\n]*\"ext\":\"o\".*"));
        assertTrue(out.matches("(?s).*getUnCompleteList [^\\n]*\"ext\":\"o\".*"));
        // the downloaded file is gone, so its path is no longer handed out
        assertTrue(out.contains("getFilePath {\"code\":0,\"data\":\"" + file + "\"}"));
        // Only output after deleteFile is searched, so the earlier empty path for big cannot
        // satisfy this check.
        assertTrue(out.substring(out.indexOf("dl.deleteFile")).contains("dl.getFilePath {\"code\":0,\"data\":\"\"}"));
        // deleteFile must remove the file on disk as well as the path it reported.
        assertFalse(new File(file).exists());
    }
}
