/*
 * Stand-in für den Update-Server (www.softwarehaus.example und www.updates.example), der hier nicht
 * erreichbar ist: ein statischer HTTPS-Dateiserver auf 127.0.0.1:443, der einen Ordner ausliefert
 * (GET die Datei, HEAD ihre Content-Length, eine fehlende Datei 404). Das selbst signierte
 * Zertifikat für beide Hostnamen liegt in stubs/updateserver.p12 (Passwort bririvex); stubs/hosts
 * lenkt die Namen auf 127.0.0.1.
 *
 * Start (als root, Port 443): java stubs/UpdateServer.java <ordner> [keystore]
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    private static final char[] PASSWORT = "bririvex".toCharArray();

    public static void main(final String[] args) throws Exception {
        final Path wurzel = Path.of(args[0]).toAbsolutePath().normalize();
        final KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args.length > 1 ? args[1] : "stubs/updateserver.p12"))) {
            keystore.load(in, PASSWORT);
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore, PASSWORT);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        final HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", austausch -> {
            final Path datei = wurzel.resolve(austausch.getRequestURI().getPath().substring(1)).normalize();
            System.out.println(austausch.getRequestMethod() + " " + austausch.getRequestURI());
            if (!datei.startsWith(wurzel) || !Files.isRegularFile(datei)) {
                austausch.sendResponseHeaders(404, -1);
            } else if (austausch.getRequestMethod().equals("HEAD")) {
                austausch.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(datei)));
                austausch.sendResponseHeaders(200, -1);
            } else {
                austausch.sendResponseHeaders(200, Files.size(datei));
                Files.copy(datei, austausch.getResponseBody());
            }
            austausch.close();
        });
        server.start();
        System.out.println("UpdateServer läuft auf https://127.0.0.1:443 für " + wurzel);
    }
}
