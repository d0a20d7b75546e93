package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadQueryTest extends DownloadPage {

    @Test
    public void queriesAndHousekeeping() throws Exception {
        server.pauseMs = 200;
        String other = server.url("seg0.ts");
        String out = page("{'permissions':'grant'}," + call("start", small, "s") + "{'wait':1500},{'call':'dl.setMaxTaskNum','args':[1]},"
                + call("start", big, "b") + "{'wait':300}," + call("start", other, "o") + "{'wait':1500}," + call("getState", other)
                + call("getState", small) + call("getState", missing) + call("getFilePath", small) + call("getFilePath", big)
                + call("getExt", small) + call("getExt", missing)
                + "{'call':'dl.getAllDownLoadList'},{'call':'dl.getCompleteList'},{'call':'dl.getUnCompleteList'},"
                + call("deleteFile", "/nonexistent/a.mp4") + "{'call':'dl.setMaxTaskNum','args':[2]}," + call("cancel", big));
        assertTrue(out.contains("dl.getState {\"code\":0,\"data\":3}"));
        assertTrue(out.contains("dl.getState {\"code\":0,\"data\":1}"));
        assertTrue(out.contains("dl.getState {\"code\":-1,\"data\":\"\"}"));
        assertTrue(out.matches("(?s).*dl.getFilePath \\{\"code\":0,\"data\":\"/[^\"]+\\.mp4\"}.*"));
        assertTrue(out.contains("dl.getFilePath {\"code\":0,\"data\":\"\"}"));
        assertTrue(out.contains("dl.getExt {\"code\":0,\"data\":\"s\"}"));
        assertTrue(out.contains("dl.getExt {\"code\":0,\"data\":\"\"}"));
        // Aria keeps its records for the whole test run: earlier tests' downloads may be listed too.
        assertTrue(out.matches("(?s).*getAllDownLoadList [^\\n]*\"ext\":\"s\"[^\\n]*\"ext\":\"o\".*"));
        assertTrue(out.matches("(?s).*getCompleteList [^\\n]*\"ext\":\"s\",\"progress\":100,\"state\":1.*"));
        assertFalse(out.matches("(?s).*getCompleteList [^\\n]*\"ext\":\"o\".*"));
        assertTrue(out.matches("(?s).*getUnCompleteList [^\\n]*\"ext\":\"o\".*"));
        assertTrue(out.contains("dl.deleteFile {\"code\":0}"));
    }
}
