/*
 * Serves files under a root folder over HTTP and honours only one "bytes=N-" or "bytes=N-M" range
 * per request. Suffix ranges such as "bytes=-500", multi-range lists and If-Range, all defined by
 * HTTP, are ignored, and the whole file comes back with 200.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A host that serves a folder as files (the hot-update CDN, downloads): GET and HEAD, and byte
 * ranges ("Range: bytes=from-to") for resumed downloads.
 */
public final class FolderHost implements HttpHandler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final File root;

    public FolderHost(File root) {
        this.root = root;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        String rootPath = root.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(rootPath) || !file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
                : file.getName().endsWith(".zip") ? "application/zip" : "application/octet-stream";
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            StandInServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            return;
        }
        long length = file.length();
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            StandInServer.send(exchange, 416, "text/plain", "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        exchange.sendResponseHeaders(206, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[16384];
            long left = to - from + 1;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }
}
