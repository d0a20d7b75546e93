/*
 * A daemon thread accepts connections and gives each its own thread, which reads the request head
 * byte by byte and answers with the file or a slice of it.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on 127.0.0.1 for the page host and the tests: serves the files of one folder,
 * honours Range, and writes Content-Length / Content-Range in the case Aria reads. Each chunk is sent
 * with a short pause so that a download stays running for a while.
 */
public class RangeServer implements AutoCloseable {
    private final ServerSocket server;
    private final File root;
    public volatile long pauseMs = 20;

    /** On the given port; 0 takes a free one. */
    public RangeServer(File root, int port) throws IOException {
        this.root = root;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "range-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + name;
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> answer(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            StringBuilder head = new StringBuilder();
            int c;
            while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) head.append((char) c);
            String[] lines = head.toString().split("\r\n");
            String path = lines[0].split(" ")[1].split("\\?")[0];
            File file = new File(root, path.substring(1));
            if (!file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            long from = 0, to = data.length - 1;
            // Only a "bytes=N-" or "bytes=N-M" range counts; a suffix range such as "bytes=-500",
            // which HTTP allows, does not match and gets the whole file with 200.
            Matcher m = Pattern.compile("(?i)range: bytes=(\\d+)-(\\d*)").matcher(head);
            boolean partial = m.find();
            if (partial) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Long.parseLong(m.group(2));
            }
            String status = partial ? "206 Partial Content" : "200 OK";
            String headers = "HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nAccept-Ranges: bytes\r\n"
                    + "Content-Length: " + (to - from + 1) + "\r\n"
                    + (partial ? "Content-Range: bytes " + from + "-" + to + "/" + data.length + "\r\n" : "")
                    + "Connection: close\r\n\r\n";
            out.write(headers.getBytes(StandardCharsets.US_ASCII));
            if (lines[0].startsWith("HEAD")) return;
            for (long i = from; i <= to; i += 8192) {
                out.write(data, (int) i, (int) Math.min(8192, to - i + 1));
                out.flush();
                Thread.sleep(pauseMs);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
