/*
 * Stand-in for the central server's AU certificate service (not the real server): a certificate
 * authority named "CN=AU Service" that signs the acquisition unit's certificate request with the
 * JDK's keytool, as the unit itself makes its keys and request with keytool. The unit images the
 * server serves are signed with the JDK's jar signing API by a fixed image signer, whose certificate
 * the unit trusts (see signJar).
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

/**
 * Holds a CA key pair in a PKCS#12 store in a folder of its own, made when the server starts.
 */
class CertificateAuthority {

    private static final String ALIAS = "au-service";

    private final Path dir;
    private final String password = UUID.randomUUID().toString();
    private final String rootCertificate;

    CertificateAuthority(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir);
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=AU Service,OU=Stand-in,O=Central Server", "-ext", "bc:c");
        Path root = dir.resolve("au-rootca.crt");
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-file", root.toString());
        rootCertificate = Files.readString(root, StandardCharsets.US_ASCII);
    }

    String getRootCertificate() {
        return rootCertificate;
    }

    /**
     * @return the PEM certificate for the request's key and subject, issued by "CN=AU Service"
     */
    synchronized String sign(String pemRequest, int validityDays) throws IOException {
        Path request = dir.resolve("request.csr");
        Path signed = dir.resolve("signed.crt");
        Files.writeString(request, pemRequest, StandardCharsets.US_ASCII);
        Files.deleteIfExists(signed);
        keytool("-gencert", "-rfc", "-alias", ALIAS, "-validity", String.valueOf(validityDays),
                "-infile", request.toString(), "-outfile", signed.toString());
        return Files.readString(signed, StandardCharsets.US_ASCII);
    }

    /**
     * @return the subject of a PEM certificate request, as keytool prints it ("CN=..., OU=...")
     */
    synchronized String subjectOf(String pemRequest) throws IOException {
        Path request = dir.resolve("request.csr");
        Files.writeString(request, pemRequest, StandardCharsets.US_ASCII);
        for (String line : keytool("-printcertreq", "-file", request.toString()).split("\\R")) {
            if (line.startsWith("Subject:")) {
                return line.substring("Subject:".length()).trim();
            }
        }
        throw new IOException("No subject in the certificate request");
    }

    /**
     * Writes the jar (or zip) signed with the key of the image signer's PKCS#12 store (its entry
     * "image-signer", under the store's password): the data folder's image-signer.p12, whose
     * certificate the unit's class path holds as cert/acqcert.crt, a certificate the unit trusts.
     */
    static void signJar(Path signerStore, String storePassword, Path unsigned, Path signed) throws IOException {
        try (InputStream in = Files.newInputStream(signerStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, storePassword.toCharArray());
            CertPath chain = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(store.getCertificateChain("image-signer")));
            JarSigner signer = new JarSigner.Builder((PrivateKey) store.getKey("image-signer", storePassword.toCharArray()), chain).build();
            try (ZipFile zip = new ZipFile(unsigned.toFile()); OutputStream out = Files.newOutputStream(signed)) {
                signer.sign(zip, out);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("The image signer's key cannot sign " + unsigned + ": " + e.getMessage(), e);
        }
    }

    private String keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-keystore", dir.resolve("ca.p12").toString(), "-storetype", "PKCS12",
                "-storepass", password, "-noprompt"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed: " + output.trim());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool " + args[0] + " interrupted", e);
        }
        return output;
    }
}
