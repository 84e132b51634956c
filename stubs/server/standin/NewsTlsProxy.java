// Stand-in for the TLS side of the https hosts (the news feed's, its task host 203.0.113.10 and the
// bus company's API at 203.0.113.10:8889): a local HTTPS proxy on 127.0.0.1 that
// the JVM's https.proxyHost/Port point at. It accepts CONNECT for the hosts it serves only, ends
// TLS with a certificate for them (made by the JDK's keytool when first needed, naming each host by
// its DNS name or IP address) and passes the
// plain request on to the StandInServer, which routes it by its Host. The JVM's default
// HttpsURLConnection socket factory is set to trust that certificate, and the JVM's default trust
// store (javax.net.ssl.trustStore) is pointed at a store holding it, for clients such as OkHttp.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NewsTlsProxy {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static File keystore;

    private final StandInServer server;
    private final List<String> hosts;
    private SSLSocketFactory serverSide;
    private ServerSocket serverSocket;

    public NewsTlsProxy(StandInServer server, String... hosts) {
        this.server = server;
        this.hosts = Arrays.asList(hosts);
    }

    /** Starts listening, points https.proxyHost/Port here and trusts this proxy's certificate. */
    public NewsTlsProxy start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore(hosts))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        serverSide = serverContext.getSocketFactory();

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("news", keys.getCertificate("news"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        // clients that build their own trust from the JVM's default store (OkHttp, so Picasso) read it here
        File trustStore = File.createTempFile("news-standin-trust", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", trusted.getType());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));

        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(socket);
                            }
                        }, "news tls tunnel");
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "news tls proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(serverSocket.getLocalPort()));
        return this;
    }

    /** Stops listening; https.proxyHost/Port stay on this closed port, so a late request fails here. */
    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Answers one CONNECT, then relays the decrypted bytes to and from the StandInServer. */
    private void tunnel(Socket socket) {
        try (Socket client = socket) {
            InputStream in = client.getInputStream();
            String[] request = readHead(in).split(" ");
            String host = request.length > 1 ? request[1].replaceFirst(":443$", "").toLowerCase(Locale.ROOT) : "";
            OutputStream out = client.getOutputStream();
            if (!request[0].equals("CONNECT") || !hosts.contains(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            final SSLSocket tls = (SSLSocket) serverSide.createSocket(client, host, 443, true);
            tls.setUseClientMode(false);
            try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.port())) {
                final InputStream fromServer = plain.getInputStream();
                final OutputStream toClient = tls.getOutputStream();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        copy(fromServer, toClient);
                        try {
                            tls.close();
                        } catch (IOException e) {
                            // already closed
                        }
                    }
                }, "news tls reply");
                copy(tls.getInputStream(), plain.getOutputStream());
            }
        } catch (IOException e) {
            // the client or the stand-in went away
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    /** The request line of a head, having read the head up to its empty line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
            head.append((char) c);
        }
        int end = head.indexOf("\r\n");
        return end < 0 ? head.toString() : head.substring(0, end);
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** A PKCS12 keystore with a self-signed certificate naming the hosts, made once per JVM. */
    private static synchronized File keystore(List<String> hosts) throws Exception {
        if (keystore == null) {
            File file = File.createTempFile("news-standin", ".p12");
            file.delete();
            file.deleteOnExit();
            StringBuilder names = new StringBuilder();
            for (String host : hosts) {
                String name = host.replaceFirst(":\\d+$", "");
                names.append(names.length() == 0 ? "SAN=" : ",").append(name.matches("[0-9.]+") ? "ip:" : "dns:").append(name);
            }
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "news", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=" + hosts.get(0),
                    "-ext", names.toString(), "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            byte[] output = readAll(keytool.getInputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
            keystore = file;
        }
        return keystore;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }
}
