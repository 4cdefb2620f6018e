package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * STAND-IN, not the maker's file store: the bucket that DalvirelUrls.RootBucketPath names, served
 * on 127.0.0.1 by the JDK's HTTP server from the data files in stubs/bucket (fw/ the firmware
 * versions and zips, tr/ the language list and the language files). A file that is not there
 * answers 404, as a missing object does.
 */
public class StandInBucket {
    private static final Path ROOT = Paths.get("stubs", "bucket").toAbsolutePath().normalize();
    private static String url;

    /** Starts the server once; returns its root URL, ending with a slash. */
    public static synchronized String start() throws IOException {
        if (url != null) {
            return url;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return url;
    }
}
