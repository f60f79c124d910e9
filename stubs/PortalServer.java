// Stand-in for the media portal server (media-portal.example), which can't be had here: it serves
// the files of a folder over HTTPS on 127.0.0.1, whatever the host asked for; the query is ignored
// and a missing file is a 404. keytool makes its certificate. The app reaches it through Ion's
// HTTPS proxy setting, which tunnels each request with CONNECT. Plain HTTP isn't served.
package stubs;

import android.content.Context;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PortalServer {
    private final HttpsServer server;
    private final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final SSLContext tls = SSLContext.getInstance("TLSv1.2"); // AndroidAsync stalls in the JDK's TLS 1.3 handshake
    private final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

    public PortalServer(File folder) throws Exception {
        File store = new File(Files.createTempDirectory("portal").toFile(), "keys.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-dname", "CN=media-portal.example",
                "-ext", "SAN=dns:media-portal.example", "-keystore", store.getPath(), "-storepass", "portal").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, "portal".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "portal".toCharArray());
        trust.init(keys);
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket app = proxy.accept();
                    new Thread(() -> tunnel(app)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    // Points Ion at this server: the HTTPS proxy, and trust in this server's certificate.
    public void connect(Context app) {
        Ion.getDefault(app).configure().proxySecure("127.0.0.1", proxy.getLocalPort());
        AsyncSSLSocketMiddleware middleware = Ion.getDefault(app).getHttpClient().getSSLSocketMiddleware();
        middleware.setSSLContext(tls);
        middleware.setTrustManagers(trust.getTrustManagers());
    }

    private void tunnel(Socket app) {
        try (Socket https = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            String head = ""; // the CONNECT request, up to its blank line
            for (int c = 0; !head.endsWith("\r\n\r\n") && (c = in.read()) >= 0; head += (char) c) {
            }
            app.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
            new Thread(() -> pipe(https, app)).start();
            pipe(app, https);
        } catch (IOException e) {
            // the app or the server closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        }
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }
}
