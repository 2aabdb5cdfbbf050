package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in servers: what both servers share. Each one can listen alone on a port (start/stop),
 * or be handed requests by {@link Servers}, which picks the server from the Host header.
 */
public abstract class StubServer implements HttpHandler {

    private HttpServer server;
    private ExecutorService executor;

    /** Answers one request. */
    protected abstract void serve(Exchange ex) throws Exception;

    @Override
    public void handle(HttpExchange http) throws IOException {
        try {
            Exchange ex = new Exchange(http);
            serve(ex);
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            System.err.println("[stubs] " + http.getRequestMethod() + " " + http.getRequestURI() + " failed: " + sw);
            try {
                byte[] msg = ("server error: " + t).getBytes("UTF-8");
                http.sendResponseHeaders(500, msg.length);
                http.getResponseBody().write(msg);
            } catch (IOException ignored) {
            }
            http.close();
        }
    }

    /**
     * Listens on the address the app's hosts lead to (stubs/hosts), else on every local address
     * (0 picks a free port); returns the port.
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        InetSocketAddress at;
        try {
            at = new InetSocketAddress(InetAddress.getByName("gytv.example"), port);
        } catch (UnknownHostException e) {
            at = new InetSocketAddress(port);
        }
        server = HttpServer.create(at, 50);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    protected static void log(String msg) {
        System.out.println("[stubs] " + msg);
    }
}
