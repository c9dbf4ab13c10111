package com.cmcm.osvideo.support;

import com.cmcm.osvideo.stub.BackendServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the backend stand-in (stubs/.../BackendServer) on 127.0.0.1 and routes the app's HTTP
 * and HTTPS calls to every *.example host (all the hosts the code names) to it, leaving the URLs
 * in the code as they are. A JVM can take one URL handler factory only, and Robolectric may load
 * this class once per sandbox, so the server and the routing are made once per JVM and found
 * again through the system properties (JDK types only).
 */
public final class Backend {

    /**
     * Each key holds a live object (port, lists, flag) shared by every sandbox in the JVM.
     */
    private static final String PORT = "osvideo.backend.port";
    private static final String REQUESTS = "osvideo.backend.requests";
    private static final String REPORTS = "osvideo.backend.reports";
    private static final String DOWN = "osvideo.backend.down";

    /**
     * Starts the server and the routing unless this JVM already has them; returns the port.
     */
    public static int start() {
        Properties properties = System.getProperties();
        // The lock keeps two callers from both setting the factory; a second
        // setURLStreamHandlerFactory call throws an Error.
        synchronized (properties) {
            Object port = properties.get(PORT);
            if (port == null) {
                try {
                    BackendServer server = new BackendServer(
                            new File("stubs/com/cmcm/osvideo/stub/backend.json"));
                    port = server.start();
                    // The Router is built before the factory is set, so its two base URLs keep the
                    // JDK's handlers.
                    URL.setURLStreamHandlerFactory(new Router((Integer) port));
                    properties.put(REQUESTS, server.requests);
                    properties.put(REPORTS, server.reports);
                    properties.put(DOWN, server.down);
                    // The port is stored last, so it is present only once every step above has
                    // succeeded.
                    properties.put(PORT, port);
                } catch (Exception e) {
                    throw new IllegalStateException("backend stand-in did not start", e);
                }
            }
            return (Integer) port;
        }
    }

    /**
     * Every request the server got, as "METHOD host/path?query".
     */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        // Starts the server if need be, so the key is present even when this is the first call.
        start();
        // The server's own list, not a copy; it keeps growing as requests come.
        return (List<String>) System.getProperties().get(REQUESTS);
    }

    /**
     * Every report the server got, as "host/path", a line break, and what was reported.
     */
    @SuppressWarnings("unchecked")
    public static List<String> reports() {
        start();
        return (List<String>) System.getProperties().get(REPORTS);
    }

    /**
     * Takes the server down (every request then gets 503) or brings it back.
     */
    public static void setDown(boolean down) {
        start();
        ((AtomicBoolean) System.getProperties().get(DOWN)).set(down);
    }

    private static final class Router implements URLStreamHandlerFactory {
        private final int port;
        // URLs made before the factory is set keep the JDK's own handlers; a URL made with one
        // of them as context takes that handler over.
        private final URL plainHttp;
        private final URL plainHttps;

        Router(int port) throws IOException {
            this.port = port;
            this.plainHttp = new URL("http://127.0.0.1/");
            this.plainHttps = new URL("https://127.0.0.1/");
        }

        @Override
        public URLStreamHandler createURLStreamHandler(final String protocol) {
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                // Null lets the JDK use its own handler for other protocols.
                return null;
            }
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (url.getHost().endsWith(".example")) {
                        String file = url.getFile().isEmpty() ? "/" : url.getFile();
                        // The JDK-handled base URL keeps this call from coming back into the
                        // Router. Spaces are escaped by hand, since URL keeps them as they are.
                        return new URL(plainHttp, "http://127.0.0.1:" + port + "/" + url.getHost()
                                + file.replace(" ", "%20")).openConnection(Proxy.NO_PROXY);
                    }
                    // Other hosts are remade on the JDK's handler for their protocol and are left
                    // as they are.
                    return new URL("http".equals(protocol) ? plainHttp : plainHttps,
                            url.toExternalForm()).openConnection();
                }
            };
        }
    }
}
