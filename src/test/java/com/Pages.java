package com;

import host.PageHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs a page through the page host, as the start command does, and returns what it printed. */
public class Pages {
    /** The host of the last run: its page and components stay for checks after the run. */
    public static PageHost host;

    public static String run(String pageJson) throws Exception {
        File file = File.createTempFile("page", ".json");
        Files.write(file.toPath(), pageJson.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("page", file.getPath());
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            host = new PageHost();
            host.run();
        } finally {
            System.setOut(out);
        }
        String printed = bytes.toString("UTF-8");
        out.print(printed);
        return printed;
    }
}
