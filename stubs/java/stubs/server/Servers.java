package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;

/**
 * Stand-in servers: starts the content server and the kindergarten server behind one port and
 * hands each request to one of them by its Host header (the names in stubs/hosts all point to
 * this machine). Usage: java -cp ... stubs.server.Servers [port] (port 80 by default).
 */
public class Servers extends StubServer {

    private static Servers current;

    private final ContentServer content;
    private final BabyServer baby;

    public Servers() {
        this(new ContentServer(), new BabyServer());
    }

    public Servers(ContentServer content, BabyServer baby) {
        this.content = content;
        this.baby = baby;
    }

    public ContentServer getContent() {
        return content;
    }

    public BabyServer getBaby() {
        return baby;
    }

    /** The kindergarten hosts; every other name goes to the content server. */
    public static boolean isBabyHost(String host) {
        String h = host == null ? "" : host.toLowerCase(Locale.ROOT);
        return h.equals("server.example") || h.equals("app.example") || h.equals("api.example")
                || h.equals("baby-server.example") || h.equals("media.example") || h.contains("baby");
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        String host = http.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        String path = http.getRequestURI().getPath();
        HttpHandler target = isBabyHost(host) || (host == null && path != null && path.startsWith("/baby/")) ? baby : content;
        target.handle(http);
    }

    @Override
    protected void serve(Exchange ex) {
        throw new UnsupportedOperationException();
    }

    /** The servers startOnce started from this class loader, or null. */
    public static synchronized Servers current() {
        return current;
    }

    /**
     * Starts both servers on the port unless they already run there (also when an earlier
     * class loader of the same JVM, such as another Robolectric sandbox, started them).
     */
    public static synchronized void startOnce(int port) {
        String key = "stubs.server.running." + port;
        if (System.getProperty(key) != null) return;
        Servers servers = new Servers();
        try {
            int p = servers.start(port);
            current = servers;
            System.setProperty(key, String.valueOf(p));
            log("content and kindergarten servers on port " + p);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in servers on port " + port, e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        final Servers servers = new Servers();
        int p = servers.start(port);
        log("content server (gytv.example, portal.example, ...) and kindergarten server (server/app/api/baby-server/media.example) on port " + p);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                servers.stop();
            }
        });
        Thread.currentThread().join();
    }
}
