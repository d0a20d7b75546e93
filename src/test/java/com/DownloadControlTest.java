/*
 * Checks the control calls of YL-Downloader through DownloadPage. It stops, resumes and cancels a
 * large download, deletes a finished small one, and checks the answers for a URL that was never
 * started.
 */
package com;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadControlTest extends DownloadPage {

    @Test
    public void stopResumeCancelDeleteKnownAndUnknownUrls() throws Exception {
        // Sets the server's pause so the big file is still downloading when stop, resume and
        // cancel arrive.
        server.pauseMs = 200;
        String out = page("{'permissions':'grant'}," + call("start", big, "b") + "{'wait':1000}," + call("stop", big)
                + call("resume", big) + call("cancel", big) + call("start", small, "s") + "{'wait':1500}," + call("delete", small)
                + call("getFilePath", small) + call("stop", missing) + call("resume", missing) + call("cancel", missing)
                + call("delete", missing));
        assertTrue(out.contains("dl.stop {\"code\":0,\"data\":{\"ext\":\"b\",\"state\":2,\"url\":\"" + big + "\",\"speed\":0}}"));
        assertTrue(out.contains("dl.resume {\"code\":0,\"data\":{\"ext\":\"b\",\"state\":4,"));
        assertTrue(out.contains("dl.cancel {\"code\":0,\"data\":{\"ext\":\"b\",\"progress\":0,\"state\":7,"));
        assertTrue(out.contains("dl.delete {\"code\":0,\"data\":{\"ext\":\"s\",\"progress\":0,\"state\":-1,"));
        // After delete, the small file has no path to hand out, so getFilePath answers an empty
        // string.
        assertTrue(out.contains("dl.getFilePath {\"code\":0,\"data\":\"\"}"));
        // A URL that was never started has no task, so each of the four control calls answers code
        // -1 with no data.
        for (String m : new String[]{"stop", "resume", "cancel", "delete"}) assertTrue(out.contains("dl." + m + " {\"code\":-1}"));
    }
}
