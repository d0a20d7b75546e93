/*
 * Runs one page description through the Pages host. It checks that each of the four video tags is
 * built as its component class and that a YL-Downloader module answers a call without errors.
 */
package com;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host calls com.MyAppProxy, then makes each tag and the module by name from the registry. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theHostFindsTheFourTagsAndTheModuleByName() throws Exception {
        // The description lists four components with their tags, one module by name, and a single
        // step that calls the module.
        String out = Pages.run("{'components':[{'id':'v','tag':'yl-video-view'},{'id':'f','tag':'yl-float-video-view'},"
                + "{'id':'s','tag':'yl-short-video-view'},{'id':'c','tag':'yl-circle-video-view'}],"
                + "'modules':[{'id':'dl','name':'YL-Downloader'}],'steps':[{'call':'dl.getAllDownLoadList'}]}");
        assertFalse(out.contains("ERROR"));
        assertTrue(Pages.host.component("v") instanceof VideoPlayerComponent);
        assertTrue(Pages.host.component("f") instanceof FloatVideoPlayerComponent);
        assertTrue(Pages.host.component("s") instanceof ShortVideoPlayerComponent);
        assertTrue(Pages.host.component("c") instanceof CircleVideoPlayerComponent);
        // With nothing downloaded, the list call answers code 0 with an empty array.
        assertTrue(out.contains("CALLBACK dl.getAllDownLoadList {\"code\":0,\"data\":[]}"));
    }
}
