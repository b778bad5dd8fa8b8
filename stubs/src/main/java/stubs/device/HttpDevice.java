/*
 * Stand-in for a device's HTTP interface (not a real device): REST, ZAPI or CIM-XML requests are
 * answered from the device data files (DeviceData). A section key is "METHOD /path" (with its query,
 * or without one to match any query), optionally followed by " | text" parts that must all stand in
 * the request body. device.properties: user and password for Basic authentication.
 */
package stubs.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpDevice {

    private final DeviceData device;
    private final HttpServer server;

    public HttpDevice(Path dir, int port, boolean https) throws IOException {
        device = new DeviceData(dir);
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        if (https) {
            HttpsServer secure = HttpsServer.create(address, 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
            server = secure;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: HttpDevice DATA_DIR PORT [https]");
            System.exit(1);
        }
        HttpDevice device = new HttpDevice(Paths.get(args[0]), Integer.parseInt(args[1]),
                args.length > 2 && args[2].equals("https"));
        device.start();
        System.out.println("HTTP device stand-in listening at 127.0.0.1:" + device.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String user = device.option("user", null);
            if (user != null) {
                String expected = "Basic " + Base64.getEncoder().encodeToString(
                        (user + ":" + device.option("password", "")).getBytes(StandardCharsets.UTF_8));
                if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"device\"");
                    send(exchange, 401, "Unauthorized\n");
                    return;
                }
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            List<String> keys = query == null ? List.of(method + " " + path)
                    : Arrays.asList(method + " " + path + "?" + query, method + " " + path);
            // Every answer comes only from the data files, so nothing a POST, PUT or DELETE body
            // carries changes a later answer, unlike a device that keeps what a write request
            // sends.
            DeviceData.Section section = device.find(keys, body);
            if (section == null) {
                send(exchange, 404, "No answer for " + keys.get(0) + "\n");
                return;
            }
            exchange.getResponseHeaders().add("Content-Type",
                    section.body.startsWith("<") ? "text/xml; charset=utf-8" : "application/json");
            for (Map.Entry<String, String> header : section.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            send(exchange, section.status, section.body);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A TLS context with a key pair and self-signed certificate made by the JDK's keytool. */
    private static SSLContext selfSigned() throws IOException {
        Path store = Files.createTempDirectory("http-device").resolve("device.p12");
        char[] password = "device".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "device", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-keystore", store.toString(),
                "-storetype", "PKCS12", "-storepass", "device", "-noprompt").redirectErrorStream(true).start();
        try {
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the device's certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("No TLS context for the device stand-in", e);
        }
    }
}
