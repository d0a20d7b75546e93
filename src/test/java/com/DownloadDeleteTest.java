/*
 * Checks that a download that was stopped and then deleted can be started again and reaches state
 * 1 within five seconds.
 */
package com;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadDeleteTest extends DownloadPage {

    @Test
    public void aPausedDownloadDeletedStartsAgainFromNothing() throws Exception {
        String out = page("{'permissions':'grant'}," + call("start", big, "b") + "{'wait':1000}," + call("stop", big)
                + "{'wait':500}," + call("delete", big) + "{'wait':1000}," + call("start", big, "b2") + "{'wait':5000},"
                + call("getState", big));
        assertTrue(out, out.contains("dl.getState {\"code\":0,\"data\":1}"));
    }
}
