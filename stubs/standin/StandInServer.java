// Stand-in for the app's two remote hosts: http://media.example (idea images, logos) and https://apps-host.example (the more-apps list).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.FileAlreadyExistsException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Run it with the JVM's host names pointed at this machine (-Djdk.net.hosts.file=build/hosts). The
 * HTTPS certificate is made once with the JDK's keytool (kept in the temp folder, so parallel test runs
 * share it) and trusted by this JVM on start.
 */
public class StandInServer {
    private static final Pattern IDEA = Pattern.compile("/idea/([^/]+)/1 \\((\\d+)\\)\\.jpg");
    private static final Pattern LOGO = Pattern.compile("/logo/(\\d+)\\.png");
    private static final char[] PASSWORD = "standin".toCharArray();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on http://media.example and https://apps-host.example");
    }

    /** Starts both servers once per JVM (a system property marks it, as test class loaders may load this class again). */
    public static synchronized void start() {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        try {
            SSLContext ssl = sslContext();
            InetAddress host = InetAddress.getLoopbackAddress();
            HttpServer media;
            try {
                media = HttpServer.create(new InetSocketAddress(host, 80), 0);
            } catch (BindException e) {
                // another JVM on this machine (a parallel test run) serves the same stand-in, with the same certificate
                System.err.println("standin: port 80 in use, using the server already there");
                System.setProperty("standin.started", "shared");
                return;
            }
            media.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    serveImage(exchange);
                }
            });
            media.start();

            HttpsServer apps = HttpsServer.create(new InetSocketAddress(host, 443), 0);
            apps.setHttpsConfigurator(new HttpsConfigurator(ssl));
            apps.createContext("/moreapps/list.php", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        send(exchange, 405, "text/plain", new byte[0]);
                        return;
                    }
                    File data = new File(System.getProperty("standin.data", "stubs/standin/moreapps.json"));
                    send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(data.toPath()));
                }
            });
            apps.start();
            System.setProperty("standin.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    /** A solid-colour picture whose colour follows the category and number, so pictures differ. */
    private static void serveImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher idea = IDEA.matcher(path);
        Matcher logo = LOGO.matcher(path);
        String format;
        int seed;
        if (idea.matches()) {
            format = "jpg";
            seed = idea.group(1).hashCode() + Integer.parseInt(idea.group(2)) * 47;
        } else if (logo.matches()) {
            format = "png";
            seed = Integer.parseInt(logo.group(1)) * 83;
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xffff) % 360 / 360f, 0.6f, 0.85f);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        send(exchange, 200, format.equals("jpg") ? "image/jpeg" : "image/png", out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The server's key (made by keytool on first start), also made trusted by this JVM's HTTPS clients. */
    private static SSLContext sslContext() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "standin-keystore.p12");
        if (!store.exists()) {
            // made under a private name, then linked in unless a parallel run was first
            File fresh = File.createTempFile("standin", ".p12");
            fresh.delete();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=apps-host.example",
                    "-ext", "SAN=dns:apps-host.example", "-storetype", "PKCS12", "-keystore", fresh.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            try {
                Files.createLink(store.toPath(), fresh.toPath());
            } catch (FileAlreadyExistsException e) {
                // the other run's certificate stands
            }
            fresh.delete();
        }
        KeyStore keys = load(store, "PKCS12", PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);

        // trust the JDK's own authorities plus this certificate
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        KeyStore trusted = load(cacerts, KeyStore.getDefaultType(), null);
        Certificate cert = keys.getCertificate("standin");
        trusted.setCertificateEntry("standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    private static KeyStore load(File file, String type, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance(type);
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                store.load(in, password);
            } finally {
                in.close();
            }
        } else {
            store.load(null, null);
        }
        return store;
    }
}
