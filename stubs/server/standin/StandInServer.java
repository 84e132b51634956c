// Stand-in for the servers the app and its libraries call at fixed addresses: one local HTTP proxy
// on 127.0.0.1 that the JVM's proxy settings (http.proxyHost/Port) point all traffic at. It routes
// each request by its Host to the stand-in registered for that host, and records every request so a
// test can see what arrived. NewsTlsProxy passes it the requests that came over TLS.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;
        /** Came through NewsTlsProxy's tunnel (its request line names a path), not through the plain proxy (a full URL). */
        public final boolean tls;

        Request(String method, String host, String path, String query, Map<String, String> headers, byte[] body, boolean tls) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.tls = tls;
        }

        public String url() {
            return "http://" + host + path + (query == null ? "" : "?" + query);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A field of the form body or, failing that, of the query string. */
        public String param(String name) {
            String value = formValue(bodyText(), name);
            return value != null ? value : formValue(query, name);
        }

        private static String formValue(String form, String name) {
            if (form == null) {
                return null;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(key).equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private ServerSocket serverSocket;

    /** Serves a host, given as the URL names it ("203.0.113.1:8081", "static.adsdk.example"). */
    public synchronized StandInServer route(String host, Handler handler) {
        routes.put(host.toLowerCase(Locale.ROOT), handler);
        return this;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The recorded requests whose URL starts with the given prefix. */
    public List<Request> requestsTo(String urlPrefix) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.url().startsWith(urlPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Starts listening and points the JVM's HTTP proxy settings at this server. */
    public StandInServer start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "stand-in request");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /** Stops listening; the proxy settings stay on the closed port, so a late request fails here, not outside. */
    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            // Only Content-Length sizes the body, so a chunked request body, which an HTTP/1.1
            // server would decode, is left unread here and the recorded body is empty.
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String target = parts[1];
            String host = headers.get("host");
            boolean tls = !target.startsWith("http://");
            if (!tls) {
                int slash = target.indexOf('/', 7);
                host = slash < 0 ? target.substring(7) : target.substring(7, slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            Request request = new Request(parts[0], host, q < 0 ? target : target.substring(0, q),
                    q < 0 ? null : target.substring(q + 1), headers, body, tls);
            requests.add(request);
            write(s.getOutputStream(), dispatch(request));
        } catch (IOException e) {
            // the client went away
        }
    }

    private Response dispatch(Request request) {
        Handler handler;
        synchronized (this) {
            String host = request.host == null ? "" : request.host.toLowerCase(Locale.ROOT);
            handler = routes.get(host);
            if (handler == null && host.endsWith(":80")) {
                handler = routes.get(host.substring(0, host.length() - 3));
            }
        }
        if (handler == null) {
            return Response.text(502, "no stand-in for " + request.host);
        }
        try {
            Response response = handler.handle(request);
            return response != null ? response : Response.text(404, "not found: " + request.url());
        } catch (Exception e) {
            return Response.text(500, String.valueOf(e));
        }
    }

    private static void write(OutputStream out, Response response) throws IOException {
        // Every response closes the connection, and its reason phrase is only OK below 300 or
        // Error otherwise, whatever the exact status code.
        String head = "HTTP/1.1 " + response.status + " " + (response.status < 300 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.size() == 0 && in.available() < 0 ? null : line.toString("UTF-8");
    }
}
