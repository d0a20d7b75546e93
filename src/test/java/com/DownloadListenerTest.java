/*
 * Checks which events a download listener receives: running and complete for the big file, a
 * failure for the missing one, and nothing for a download started after the listener is removed.
 */
package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadListenerTest extends DownloadPage {

    @Test
    public void listenerGetsRunningCompleteAndFailed() throws Exception {
        String out = page("{'permissions':'grant'},{'call':'dl.register'},{'call':'dl.addDownloadListener'},"
                + call("start", big, "b") + call("start", missing, "m") + "{'wait':5000},{'call':'dl.removeDownloadListener'},"
                + call("start", small, "s") + "{'wait':1500},{'call':'dl.unregister'}," + call("cancel", big));
        // Running updates carry state 4 with code 0, and their progress and speed vary, hence the
        // regex.
        assertTrue(out.matches("(?s).*addDownloadListener \\{\"code\":0,\"data\":\\{\"ext\":\"b\",\"progress\":\\d+,\"state\":4,.*\"speed\":\\d+}}.*"));
        assertTrue(out.contains("addDownloadListener {\"code\":1,\"data\":{\"ext\":\"b\",\"progress\":100,\"state\":1"));
        assertTrue(out.contains("addDownloadListener {\"code\":-1,\"data\":{\"ext\":\"m\",\"progress\":0,\"state\":0,\"error\":\"error:"));
        // s is started after removeDownloadListener, so its completion must not appear.
        assertFalse(out.contains("\"ext\":\"s\",\"progress\":100"));
    }
}
