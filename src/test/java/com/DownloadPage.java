package com;

import host.RangeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * YL-Downloader through the page host, against a local server that honours Range. Aria is one
 * engine for the whole process, so each job's test is a class of its own (surefire gives every
 * class a new JVM).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class DownloadPage {
    RangeServer server;
    String big, small, missing, playlist;

    @Before
    public void serve() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        byte[] data = new byte[1 << 20];
        new Random(1).nextBytes(data);
        Files.write(new File(root, "big.bin").toPath(), data);
        Files.write(new File(root, "small.mp4").toPath(), new byte[20000]);
        Files.write(new File(root, "seg0.ts").toPath(), new byte[5000]);
        Files.write(new File(root, "list.m3u8").toPath(),
                "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:5.0,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes());
        server = new RangeServer(root, 0);
        big = server.url("big.bin");
        small = server.url("small.mp4");
        missing = server.url("missing.mp4");
        playlist = server.url("list.m3u8");
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    String page(String steps) throws Exception {
        // dl2 starts nothing: a permission answer for dl's request is not its own.
        return Pages.run("{'modules':[{'id':'dl','name':'YL-Downloader'},{'id':'dl2','name':'YL-Downloader'}],'steps':[" + steps + "]}");
    }

    static String call(String method, String... args) {
        return "{'call':'dl." + method + "','args':[" + (args.length == 0 ? "" : "'" + String.join("','", args) + "'") + "]},";
    }

}
