/*
 * Stand-in for the acquisition unit's installer (not the real installer): lays out the folders the
 * unit's SystemUtil names and an empty config.properties (the settings changed from the web UI),
 * installs the unit as image VERSION (OCI_HOME/au/VERSION with its release file, ACQ_HOME a link to
 * it), makes the unit's vault holding the password of the JDK's default trust
 * store (cacerts), and saves a one-time token that the given central server issues into conf/token,
 * where the unit reads it on its next start.
 *
 * usage: UnitInstaller SERVER_URL [TENANT]
 */
package stubs.server;

import com.seldania.sanscreen.acquisition.util.SystemUtil;
import com.soltevo.oci.common.vault.Vault;
import com.soltevo.oci.common.vault.VaultBuilder;
import com.soltevo.oci.common.vault.VaultFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class UnitInstaller {

    /** the password of the JDK's default trust store */
    private static final String JDK_TRUST_STORE_PASSWORD = "changeit";

    /** the image version it installs */
    private static final String VERSION = "1.0.0";

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: UnitInstaller SERVER_URL [TENANT]");
            System.exit(1);
        }
        Path token = install(args[0], args.length > 1 ? args[1] : "tenant1");
        System.out.println("One-time token saved in " + token);
        // the unit's logging configuration, loaded with SystemUtil, keeps a timer thread running
        System.exit(0);
    }

    /**
     * Makes OCI_HOME/au/VERSION the unit's image folder, with its release file, and ACQ_HOME a link to
     * it: a link to another image is replaced (that image's folder stays), and a folder's content is
     * moved into the image folder.
     */
    private static void installImage() throws IOException {
        Path acqHome = Paths.get(SystemUtil.getAcqHome());
        Path image = Paths.get(SystemUtil.getSeldaniaHome(), "au", VERSION);
        Files.createDirectories(image);
        if (Files.isSymbolicLink(acqHome)) {
            Files.delete(acqHome);
        } else if (Files.isDirectory(acqHome)) {
            try (Stream<Path> files = Files.list(acqHome)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.move(file, image.resolve(file.getFileName()));
                }
            }
            Files.delete(acqHome);
        }
        Files.createSymbolicLink(acqHome, image);
        Files.writeString(image.resolve("netapp.ci.au.release.properties"), "au.image.version=" + VERSION + "\n");
    }

    /**
     * @return the token file
     */
    public static Path install(String serverUrl, String tenant) throws IOException {
        Files.createDirectories(Paths.get(SystemUtil.getSeldaniaHome(), "conf"));
        installImage();
        Files.createDirectories(Paths.get(SystemUtil.getAuLogDir()));
        Path config = Paths.get(SystemUtil.getConfDir(), "config.properties");
        Files.createDirectories(config.getParent());
        if (!Files.exists(config)) {
            Files.writeString(config, "#PLEASE MODIFY THROUGH WEB UI\n");
        }
        Path vaultDir = SystemUtil.getAuVaultDir();
        Vault vault = Files.exists(vaultDir.resolve("vault.pub")) ? VaultFactory.getVault(vaultDir)
                : new VaultBuilder(vaultDir, new File(System.getProperty("java.home"))).build();
        if (vault.find("truststore_password") == null) {
            vault.store("truststore_password", JDK_TRUST_STORE_PASSWORD);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/admin/token?tenant="
                + URLEncoder.encode(tenant, StandardCharsets.UTF_8)).openConnection();
        connection.setRequestMethod("POST");
        if (connection.getResponseCode() != 200) {
            throw new IOException("The server gave no token: " + connection.getResponseCode());
        }
        Path tokenFile = Paths.get(SystemUtil.getAuRuntimeDir(), "conf", "token");
        try (InputStream in = connection.getInputStream()) {
            Files.write(tokenFile, in.readAllBytes());
        }
        return tokenFile;
    }
}
