/*
 * Connects an acquisition unit to its central server. At start it turns a one-time enrollment
 * token into tenant and server settings, rebuilds a local truststore, waits for the server to
 * answer, gets a signed client certificate, logs in for a JWT and may rekey the local vault.
 * Afterwards other services use it to build remote session clients against the stored base URL and
 * to send REST calls through a pooled shared HTTP client. That client attaches the cached JWT and
 * aborts any call that runs past a total timeout. The token claims map, the base URL, the JWT and
 * the shared client are shared state that doStart fills in a fixed order. In standalone mode start
 * does nothing, and time and version values come from the local process.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.AcquisitionUnit;
import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAttribute;
import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSessionEjbHttpClient;
import com.soltevo.ci.sharedclients.au.v1.AuServiceApiSupplier;
import com.soltevo.ci.sharedclients.au.v1.model.ApiCert;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.oci.common.vault.Vault;
import com.soltevo.oci.common.vault.VaultBuilder;
import com.soltevo.oci.common.vault.VaultException;
import com.soltevo.oci.common.vault.VaultFactory;
import com.soltevo.oci.common.vault.Vaults;
import com.soltevo.oci.platform.common.util.FileUtil;
import com.soltevo.oci.platform.health.interfaces.remote.HealthRemoteEjbHttpClient;
import com.soltevo.oci.platform.http.DomainHostnameVerifier;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.seldania.commons.keystore.CertificateDownloader;
import com.seldania.commons.keystore.CertificateDownloaderException;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.Main;
import com.seldania.sanscreen.acquisition.framework.StopRequestException;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionFacadeForClientSessionEjbHttpClient;
import com.seldania.sanscreen.acquisition.sessions.AcquisitionFacadeSessionEjbHttpClient;
import com.seldania.sanscreen.acquisition.sessions.IdentifySessionEjbHttpClient;
import com.seldania.sanscreen.acquisition.util.DeployUtils;
import com.seldania.sanscreen.acquisition.util.SecurityUtils;
import com.seldania.sanscreen.acquisition.util.SystemUtil;
import com.seldania.sanscreen.remotelogger.server.sessions.RemoteLoggerSessionEjbHttpClient;
import com.seldania.sanscreen.server.interfaces.remote.ContextManagementEjbHttpClient;
import com.seldania.sanscreen.server.interfaces.remote.InventoryRemoteEjbHttpClient;
import com.seldania.sanscreen.server.interfaces.remote.UpdateTimeRemoteEjbHttpClient;
import com.seldania.sanscreen.server.sessions.OriginatorUpdateSessionEjbHttpClient;
import com.seldania.sanscreen.server.sessions.SummarySessionEjbHttpClient;
import com.seldania.sanscreen.usermanager.interfaces.remote.UserSessionEjbHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * AU communication manager
 */
public class CommunicationManager extends FrameworkService implements CommunicationManagerMBean {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Pause between polling attempts in waitForServerToOpenPorts and waitForServerToFullyDeploy,
     * and between the retries of getServerTime.
     */
    private static final long SERVER_RETRY_DELAY_MS = 10000; // 10 sec
    /**
     * Fraction of a JWT's lifetime after which it is renewed; with 0.75 a one-hour token is
     * replaced 45 minutes after it was obtained.
     */
    private static final double JWT_RENEWAL_TIME_PERCENTAGE = 0.75;
    @VisibleForTesting
    static final String CSR_FILE_NAME = "acq.csr";
    /**
     * Read once when the class loads, so a later change to the property has no effect until
     * restart; it is the connect, socket and pool-wait timeout of every client built by
     * newClientBuilder.
     */
    private static final int HTTP_TIMEOUT_SECONDS = ServiceManager.getInstance().getProperty("NETWORK_FAILURE_RECOVERY_TIMEOUT", 600);
    /**
     * Example: the default 600 s becomes 600000 ms; toIntExact throws ArithmeticException if the
     * seconds value is above about 2147483, since the result would not fit an int.
     */
    private static final int HTTP_TIMEOUT_MILLISECONDS = Math.toIntExact(TimeUnit.MILLISECONDS.convert
            (HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS));
    /**
     * Wall-clock limit for a whole request, enforced by a timer task in
     * executeHttpRequestWithTimeout; the default is one second above the per-phase timeout, so
     * that limit normally trips first.
     */
    private static final int HTTP_TOTAL_EXECUTION_TIMEOUT_SECONDS = ServiceManager.getInstance().getProperty("HTTP_TOTAL_EXECUTION_TIMEOUT_SECONDS", 601);
    private static final int HTTP_TOTAL_EXECUTION_TIMEOUT_MILLISECONDS = Math.toIntExact(TimeUnit.MILLISECONDS.convert
            (HTTP_TOTAL_EXECUTION_TIMEOUT_SECONDS, TimeUnit.SECONDS));
    private final boolean standalone;
    /**
     * Server base URL, taken from the token's serverUrl claim or the codebase system property;
     * every session client and executeHttpMethod build their target from it, and it is null until
     * initCodebase runs.
     */
    private volatile String codebase;
    /**
     * Timeout in milliseconds passed to the certificate downloader; it can be changed at runtime
     * through the MBean setter and applies to later calls.
     */
    private volatile int defaultCertificateDownloadTimeout = 20_000; // 20 s

    /**
     * Server metadata cache: null means not fetched yet, and each getter fills its field on first
     * success; standalone mode presets three of them in the constructor.
     */
    private volatile String serverVersion = null;
    private volatile String servicePackVersion = null;
    private volatile String siteName = null;
    private volatile String extendedMetadataVersion = null;
    private volatile String codeBuildNumber = null;
    private volatile String databaseVersion = null;
    private volatile String serverPatchVersion = null;

    private static final String BEARER = "Bearer ";
    /**
     * Current login token with its renewal time; it is replaced as a whole object, so a reader
     * sees either the old or the new pair, never a mix.
     */
    private volatile Jwt jwt = null;
    /**
     * Raw enrollment token, sent as a bearer header for requests whose auth type is
     * ONE_TIME_TOKEN.
     */
    private volatile String oneTimeToken = "";
    /**
     * Created lazily by getHttpClient and closed and cleared by doStop; a later request after stop
     * builds a fresh one.
     */
    private volatile CloseableHttpClient sharedHttpClient; // Note: the shared client is thread safe

    /**
     * Maps a server host suffix to the alias of a bundled certificate that loadCertificates adds
     * for that environment.
     */
    private static final Map<String, String> DEV_DOMAIN_TO_CERT_MAP = Map.of(
            "cloudinsights-dev.soltevo.com", "ci-dev-wildcard",
            "cloudinsights-qa.soltevo.com", "ci-qa-wildcard",
            "cloudinsights-rtp.soltevo.com", "ci-rtp-wildcard");

    /**
     * Claims decoded from the enrollment token's payload; other methods read the keys serverUrl,
     * tenantSubdomain, uuid, tenant and auloginUrl from it.
     */
    private final Map<String, Object> oneTimeTokenData = new ConcurrentHashMap<>();

    public static final String ACQ_SECURITY_BACKUP_FILE_PREFIX = "AcqSecurityBackup";
    /**
     * These paths are resolved once at class load from the runtime directories reported by
     * SystemUtil.
     */
    public static final String TRUST_STORE_PATH = SystemUtil.getAuTrustStorePath().toString();
    public static final String TRUSTSTORE_PASSWORD_KEY = "truststore_new_password";
    public static final String TOKEN_FILE_PATH = SystemUtil.getAuRuntimeDir() + "/conf/token";
    private static final String ACQUISITION_PROPERTIES_FILE_PATH =
            SystemUtil.getAuRuntimeDir() + "/conf/acquisition.properties";
    private static final String VAULT_REKEY_FILE_PATH = SystemUtil.getAuRuntimeDir() + "/conf/vault/vault.rekey";

    /**
     * Time source used only for JWT renewal, so tests can move time forward; the polling loops use
     * System.currentTimeMillis directly.
     */
    private final Clock clock;
    /**
     * When false, no https scheme and no SSL socket factory are set on the clients this class
     * builds.
     */
    private final boolean sslEnabled;
    /**
     * One timer thread runs the abort tasks for all requests; a task that overruns delays the ones
     * queued after it.
     */
    private final Timer httpRequestTimer;

    CommunicationManager(ServiceStatusListener statusListener, boolean standalone) {
        // Production constructor: wall-clock time and SSL on.
        this(statusListener, standalone, System::currentTimeMillis, true);
    }

    @VisibleForTesting
    CommunicationManager(ServiceStatusListener statusListener, boolean standalone, Clock clock, boolean sslEnabled) {
        super("Communication Manager", statusListener);

        this.standalone = standalone;

        // Presets the values standalone mode can't ask a server for, so their getters return them
        // without a remote call.
        if (standalone) {
            servicePackVersion = "unknown";
            serverVersion = System.getProperty("system.server.version", "unknown");
            siteName = "standalone";
        }

        this.clock = clock;
        this.sslEnabled = sslEnabled;

        // Create a non-daemon timer to prevent the get/post request from hanging forever
        httpRequestTimer = new Timer("Http request timer", true);
    }

    @Override
    protected void doStart() throws FrameworkException {
        // A standalone poller has no server, so none of the start sequence applies.
        if (standalone)
            return;

        // Installs the interceptor that adds the JWT and gzip headers to every remote session call
        // made through RmiHttpClient.
        RmiHttpClient.setRequestInterceptor(new AuCustomRequestInterceptor());
        RmiHttpClient.setTrustStoreCredentialProvider(new TrustStoreCredentialProviderImpl());
        // Runs first because logAUInfo, initCodebase and loadCertificates all read claims that
        // this step puts into oneTimeTokenData.
        boolean refreshCerts = loadOneTimeToken();
        initCodebase();
        logAUInfo();
        // The truststore must exist before the first HTTPS call below, because the shared client's
        // SSL factory loads it when it is created.
        loadCertificates();

        waitForServerToOpenPorts();
        // Certificates are regenerated when a new token file was found, or when the current
        // certificate has expired; login in the next step needs them.
        prepareAuForLogin(refreshCerts);
        waitForServerToFullyDeploy();
        // Rekey runs last because it needs a logged-in session to re-encrypt data source
        // attributes on the server.
        rekey();
    }

    private void logAUInfo() {
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            logger.info("AU hostname: {}", localHost.getHostName());
            logger.info("AU IP address: {}", localHost.getHostAddress());
        } catch (UnknownHostException e) {
            logger.warn("Failed to retrieve the hostname and IP address of the host: {}", e.getMessage());
        }
        // Logs null when the token carried no tenantSubdomain claim.
        logger.info("AU intended tenant subdomain: " + oneTimeTokenData.get("tenantSubdomain"));
    }

    // Returns true if refreshing certs is necessary
    private boolean loadOneTimeToken() throws FrameworkException {
        // A token file present at start means enrollment with a new token; its first non-blank
        // line is appended to the properties file, the file is renamed, and the return value asks
        // the caller to regenerate certificates.
        File tokenFile = new File(TOKEN_FILE_PATH);
        boolean isNewToken = tokenFile.exists();
        if (isNewToken) {
            try {
                // Read the new token file and transfer the token into acquisition.properties
                // Note: we are not recording the old token
                List<String> lines = FileUtils.readLines(tokenFile, UTF_8);
                // Only the first non-blank line is used; the loop breaks after writing it, so the
                // appended line becomes the last line, which readOneTimeToken reads.
                for (String line : lines) {
                    line = line.trim();
                    if (line.isEmpty())
                        continue;
                    // The true flag opens the file in append mode, so earlier TOKEN lines stay but
                    // are ignored.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(ACQUISITION_PROPERTIES_FILE_PATH, UTF_8, true))) {
                        writer.write("TOKEN=" + line);
                        writer.newLine();
                        writer.flush();
                    }
                    break;
                }

                // Rename the token file to avoid refreshing tokens for each restart
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmmss");
                // After the rename, the next start finds no token file and returns false, so
                // certificates are not regenerated again.
                FileUtils.moveFile(tokenFile, new File(TOKEN_FILE_PATH + "." + format.format(new Date())));
            } catch (IOException e) {
                // A failure here is only logged; the method still parses whatever token the
                // properties file ends with and still returns true.
                logger.warn("Failed to handle token file - " + e.getMessage());
            }
        }

        // Parse token data from the acquisition.properties file
        parseOneTimeToken(readOneTimeToken());
        return isNewToken;
    }

    @VisibleForTesting
    static String readOneTimeToken() throws FrameworkException {
        // Expects the properties file's last line to be the token entry; example: "TOKEN=abc"
        // yields "abc", while "TOKEN=" with nothing after it yields an empty string and throws.
        try {
            List<String> lines = FileUtils.readLines(new File(ACQUISITION_PROPERTIES_FILE_PATH), UTF_8);
            String line = lines.get(lines.size() - 1);
            String oneTimeToken = line.substring("TOKEN=".length());
            if (StringUtils.isEmpty(oneTimeToken))
                throw new FrameworkException("Failed to load token, please check " + ACQUISITION_PROPERTIES_FILE_PATH);
            return oneTimeToken;
        } catch (IOException e) {
            throw new FrameworkException("Failed to load token - " + e.getMessage(), e);
        }
    }

    @VisibleForTesting
    void parseOneTimeToken(String oneTimeToken) throws FrameworkException {
        // The raw token is kept even when it has fewer than two dot-separated sections, so it can
        // still be sent as a bearer value.
        this.oneTimeToken = oneTimeToken;
        // StringUtils.split treats adjacent dots as one separator and drops empty sections, so
        // "a..b" yields two sections.
        String[] tokenSections = StringUtils.split(oneTimeToken, '.');

        // A JWT consists of a header, a payload and a signature separated by dots.
        // The payload (second section) holds the token data.
        if (tokenSections.length >= 2) {
            // JWT sections are base64url without padding, which the URL decoder accepts; invalid
            // characters raise IllegalArgumentException, which is not caught here.
            byte[] payloadBytes = Base64.getUrlDecoder().decode(tokenSections[1]);
            String payloadString = new String(payloadBytes, UTF_8);

            JSONObject payloadJson;
            JSONParser jsonParser = new JSONParser();
            try {
                payloadJson = (JSONObject) jsonParser.parse(payloadString);
            } catch (ParseException e) {
                throw new FrameworkException("Received exception parsing the oneTimeToken data. Error is "
                        + e.getMessage());
            }

            // Claims are merged into the shared map: a claim of the same name replaces the earlier
            // value, and claims absent from this token keep their earlier values.
            for (Object entryObject : payloadJson.entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryObject;
                oneTimeTokenData.put((String) entry.getKey(), entry.getValue());
            }
        }
    }

    private void initCodebase() {
        // "codebase" is also published as a system property for code that reads it from there
        String codebase = (String) oneTimeTokenData.get("serverUrl");
        if (StringUtils.isEmpty(codebase))
            codebase = System.getProperty("codebase");
        Preconditions.checkState(StringUtils.isNotEmpty(codebase), "Undefined codebase");
        System.setProperty("codebase", codebase);
        this.codebase = codebase;
    }

    private void loadCertificates() throws FrameworkException {
        // Generate truststore
        File trustStore = new File(TRUST_STORE_PATH);
        if (trustStore.exists())
            FileUtils.deleteQuietly(trustStore);

        String defaultKeyStorePath = System.getProperties().getProperty("java.home")
                + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
        logger.info("Copying default truststore from " + defaultKeyStorePath);

        trustStore.getParentFile().mkdirs();  // Create directories in case if the directories do not exist.

        try (InputStream is = new BufferedInputStream(new FileInputStream(new File(defaultKeyStorePath)));
             OutputStream os = new BufferedOutputStream(new FileOutputStream(trustStore))) {

            // The cacerts file is opened with the password kept in the acquisition vault, and the
            // result is saved below under the truststore password from SecurityUtils.
            String defaultPassword = Vaults.ACQUISITION.get("truststore_password");

            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(is, defaultPassword.toCharArray());
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");

            String serverUrl = (String) oneTimeTokenData.get("serverUrl");
            // A null serverUrl never matches, because StringUtils.endsWith returns false for null;
            // at most one environment certificate is imported, since the loop stops at the first
            // match.
            for (Map.Entry<String, String> entry : DEV_DOMAIN_TO_CERT_MAP.entrySet()) {
                if (StringUtils.endsWith(serverUrl, entry.getKey())) {
                    importCertificate(store, cf, entry.getValue());
                    break;
                }
            }

            // Each of these is added if its resource is bundled; importCertificate returns without
            // error for a missing one.
            importCertificate(store, cf, "ci-prod-wildcard");
            importCertificate(store, cf, "SectigoRSADomainValidationSecureServerCA");
            importCertificate(store, cf, "netapp");
            importCertificate(store, cf, "acqcert");

            // Save the store
            String truststorePassword = SecurityUtils.getTruststorePassword();
            store.store(os, truststorePassword.toCharArray());
            // Read and write for owner and group only, the same mode used for signed certificates
            // and vault backups.
            com.seldania.sanscreen.acquisition.util.FileUtils.restrictFilePermissions(trustStore, "rw-rw----");
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            // A failed build removes the partial file, so later SSL setup fails instead of reading
            // half a store.
            FileUtils.deleteQuietly(trustStore);
            throw new FrameworkException("Failed to load certificates to truststore", e);
        }
    }

    private void importCertificate(KeyStore store, CertificateFactory cf, String alias) throws IOException, CertificateException, KeyStoreException {
        // Loads "cert/<alias>.crt" from the classpath; the alias doubles as the entry name, so an
        // existing entry with that alias is replaced.
        try (InputStream resource = getClass().getClassLoader().getResourceAsStream("cert/" + alias + ".crt")) {
            try (DataInputStream dis = resource != null ? new DataInputStream(resource) : null) {
                if (dis == null)
                    return;
                logger.info("loading cert: " + alias);
                Certificate certs = cf.generateCertificate(dis);
                store.setCertificateEntry(alias, certs);
            }
        }
    }

    @Override
    protected void doStop() {
        // Pooled connections are released here; a request made after stop creates a new shared
        // client through getHttpClient.
        HttpClientUtils.closeQuietly(sharedHttpClient);
        sharedHttpClient = null;
        logger.info("Closed HTTP client");
    }

    @Override
    public int getDefaultCertificateDownloadTimeout() {
        return defaultCertificateDownloadTimeout;
    }

    @Override
    public void setDefaultCertificateDownloadTimeout(int defaultCertificateDownloadTimeout) {
        this.defaultCertificateDownloadTimeout = defaultCertificateDownloadTimeout;
    }

    /**
     * Adds SSL connection information to the given connection properties.
     * <p>
     * The host's certificate is downloaded into the local trust store if needed.
     *
     * @param props - SSL connection properties
     */
    public void prepareSecuredSqlConnection(String host, int port, Properties props) throws FrameworkException {
        // Synchronized on this, the same monitor getHttpClient uses, so two callers never download
        // into the truststore file at the same time.
        synchronized (this) {
            CertificateDownloader downloader = new CertificateDownloader(TRUST_STORE_PATH,
                    SecurityUtils.getTruststorePassword());

            try {
                // Downloads the host's certificate into the truststore only when the downloader
                // decides it is needed, waiting at most the current timeout.
                downloader.downloadIfNeeded(host, port, defaultCertificateDownloadTimeout);
            } catch (CertificateDownloaderException e) {
                String message = "Failed to download certificate for host: " + host;
                throw new FrameworkException(message, e);
            }

            Properties jdbcProperties = downloader.buildJdbcConnectionProps();
            // The downloaded SSL settings overwrite any same-named keys the caller already put in
            // props.
            props.putAll(jdbcProperties);
        }
    }

    public AcquisitionServerSessionEjbHttpClient getAcquisitionServerSide() {
        // Session clients are created fresh on each call and bind the codebase current at that
        // moment; before start in non-standalone mode it is null.
        return new AcquisitionServerSessionEjbHttpClient(codebase);
    }

    public AcquisitionFacadeSessionEjbHttpClient getAcquisitionFacadeSession() {
        return new AcquisitionFacadeSessionEjbHttpClient(codebase);
    }

    public HealthRemoteEjbHttpClient getHealthSession() {
        return new HealthRemoteEjbHttpClient(codebase);
    }

    public AcquisitionFacadeForClientSessionEjbHttpClient getAcquisitionFacadeForClientSession() {
        return new AcquisitionFacadeForClientSessionEjbHttpClient(codebase);
    }

    public RemoteLoggerSessionEjbHttpClient getRemoteLoggerSession() {
        return new RemoteLoggerSessionEjbHttpClient(codebase);
    }

    public UpdateTimeRemoteEjbHttpClient getUpdateTimeRemote() {
        return new UpdateTimeRemoteEjbHttpClient(codebase);
    }

    public InventoryRemoteEjbHttpClient getInventoryRemote() {
        return new InventoryRemoteEjbHttpClient(codebase);
    }

    public ContextManagementEjbHttpClient getContextManagement() {
        return new ContextManagementEjbHttpClient(codebase);
    }

    public IdentifySessionEjbHttpClient getIdentifySession() {
        return new IdentifySessionEjbHttpClient(codebase);
    }

    public OriginatorUpdateSessionEjbHttpClient getOriginatorUpdateSession() {
        return new OriginatorUpdateSessionEjbHttpClient(codebase);
    }

    @Override
    public boolean testConnectionWithServer() {
        // Any failure, whether network, SSL or server-side, is reported as false rather than
        // thrown.
        try {
            getAcquisitionServerSide().isAcquisitionDeployed();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public long getServerTime() throws FrameworkException {
        // a standalone poller has no server: its own clock is the server's
        if (ServiceManager.getInstance().isStandalone()) {
            return System.currentTimeMillis();
        }
        // Polled with a JWT-authenticated GET through executeHttpGet; at most three attempts are
        // made with 10 s pauses between them.
        String serverSystemTimeUrl = "/rest/v1/collector/service/serverSystemTime";
        int numRetries = 0;
        // Trace: attempts run with numRetries 1, 2 and 3; a failure on the third attempt sees
        // numRetries == 3 and throws, so the loop never exits normally.
        while (numRetries++ < 3) {

            try (CloseableHttpResponse closeableHttpResponse = executeHttpGet(serverSystemTimeUrl,
                    Collections.emptyMap())) {
                String responseContent = EntityUtils.toString(closeableHttpResponse.getEntity());
                JSONParser jsonParser = new JSONParser();

                JSONObject serverTimeObj = (JSONObject) jsonParser.parse(responseContent);
                // The JSON parser returns whole numbers as Long; a missing or non-integer value
                // makes this cast fail, which counts as a failed attempt.
                long serverTime = (long) serverTimeObj.get("serverSystemTimeMillisUTC");

                if (logger.isDebugEnabled()) {
                    logger.debug("server time from service collector is " + serverTime);
                }
                return serverTime;

            } catch (Exception e) {
                logger.error("Failed to get server time " + e.getMessage(), e);
                if (numRetries == 3) {
                    throw new FrameworkException("Failed to get server time " + e.getMessage(), e);
                }

                // An interrupt only cuts the pause short and is logged; the next attempt still
                // runs.
                try {
                    Thread.sleep(SERVER_RETRY_DELAY_MS);
                } catch (InterruptedException ie) {
                    logger.error(" Interrupted exception caught: " + ie.getMessage(), ie);
                }
            }
        }
        // We should never come here
        throw new FrameworkException("Failed to get server time ");
    }

    public SummarySessionEjbHttpClient getSummarySession() {
        // a standalone poller has no server: its own clock is the server's
        if (standalone) {
            // Standalone mode overrides only getCurrentTime; every other call on this client still
            // goes to the codebase.
            return new SummarySessionEjbHttpClient(codebase) {
                @Override
                public long getCurrentTime() {
                    return System.currentTimeMillis();
                }
            };
        }
        return new SummarySessionEjbHttpClient(codebase);
    }

    public String getServerVersion() throws FrameworkException {
        // Lazy cache without locking: two threads may both fetch, and the last write wins. A
        // failure leaves the field null, so the next call asks the server again.
        if (serverVersion == null) {
            try {
                serverVersion = getSummarySession().getCodeVersion();
            } catch (Exception e) {
                throw FrameworkException.createOrCast("Unable to get version from Server", e);
            }
        }
        return serverVersion;
    }

    public String getServicePackVersion() throws FrameworkException {
        if (servicePackVersion == null) {
            try {
                servicePackVersion = getSummarySession().getServicePackVersion();
            } catch (Exception e) {
                throw FrameworkException.createOrCast("Unable to get service pack version from server", e);
            }
        }
        return servicePackVersion;
    }

    public String getExtendedMetadataVersion() throws FrameworkException {
        if (extendedMetadataVersion == null) {
            try {
                extendedMetadataVersion = getAcquisitionServerSide().getLoadedMetaDataVersion();
            } catch (Exception e) {
                throw FrameworkException.createOrCast("Failed to get extended metadata version from server", e);
            }
        }
        return extendedMetadataVersion;
    }

    public String getCodeBuildNumber() throws FrameworkException {
        if (codeBuildNumber == null) {
            try {
                codeBuildNumber = getSummarySession().getCodeBuildNumber();
            } catch (Exception e) {
                throw FrameworkException.createOrCast("Unable to get code build number from server", e);
            }
        }
        return codeBuildNumber;
    }

    public String getDatabaseVersion() throws FrameworkException {
        if (databaseVersion == null) {
            try {
                databaseVersion = getSummarySession().getDatabaseVersion();
            } catch (Exception e) {
                throw FrameworkException.createOrCast("Unable to get database version from server", e);
            }
        }
        return databaseVersion;
    }

    public String getServerPatchVersion() throws FrameworkException {
        if (serverPatchVersion == null) {
            try {
                serverPatchVersion = getSummarySession().getServerPatchVersion();
            } catch (Exception e) {
                throw FrameworkException.createOrCast("Unable to get server patch version from server", e);
            }
        }
        return serverPatchVersion;
    }

    public String getSiteName() throws FrameworkException {
        if (siteName == null) {
            try {
                siteName = getSummarySession().getSiteName();
            } catch (Exception e) {
                throw FrameworkException.createOrCast("Unable to get site name from server", e);
            }
        }
        return siteName;
    }

    private long getMaxWaitTimeMs() {
        // The property holds whole seconds and must parse as an int; example: 300 gives 300000 ms.
        int maxWaitTimeSec = Integer.parseInt(ServiceManager.getInstance().getProperty("WAIT_FOR_SERVER_TO_INITIALIZE"));
        return maxWaitTimeSec * 1000L;
    }

    private void waitForServerToOpenPorts() throws FrameworkException {
        // Polls the server's root with unauthenticated HEAD requests until one succeeds, the wait
        // limit passes, or stop is requested.
        InstallStateLogger.logState(InstallStateLogger.InstallState.CHECKING_SERVER_UP);
        long maxWaitTimeMs = getMaxWaitTimeMs();
        long sleepTimeMs = SERVER_RETRY_DELAY_MS;
        long startTimeMs = System.currentTimeMillis();

        // The proxy settings become system properties because newClientBuilder reads them from
        // there; this must happen before the first client is built, since the shared client is
        // cached with its proxy.
        String proxyHost = ProxyManager.getProxyIp();
        String proxyPort = ProxyManager.getProxyPort();
        String proxyUser = ProxyManager.getProxyUser();
        String proxyPassword = ProxyManager.getProxyPassword();
        String proxyDomain = ProxyManager.getProxyDomain();


        // Only non-empty values are published; a property set earlier in the process is left as it
        // was.
        if (StringUtils.isNotEmpty(proxyHost))
            System.setProperty("au.proxy.host", proxyHost);
        if (StringUtils.isNotEmpty(proxyPort))
            System.setProperty("au.proxy.port", proxyPort);
        if (StringUtils.isNotEmpty(proxyUser))
            System.setProperty("au.proxy.user", proxyUser);
        if (StringUtils.isNotEmpty(proxyPassword))
            System.setProperty("au.proxy.password", proxyPassword);
        if (StringUtils.isNotEmpty(proxyDomain))
            System.setProperty("au.proxy.domain", proxyDomain);

        // Each round checks, sleeps 10 s, then compares elapsed time; with a 300 s limit that
        // gives about 30 attempts before the exception.
        while (!isServerUp()) {
            logger.info("Could not communicate with the server. Will try again in 10 seconds.");

            checkStopped();

            // An interrupt only ends the sleep early, and the interrupt status is cleared by the
            // catch.
            try {
                Thread.sleep(sleepTimeMs);
            } catch (InterruptedException e) {
            }

            long waitTimeMs = System.currentTimeMillis() - startTimeMs;
            if (waitTimeMs >= maxWaitTimeMs) {
                throw new FrameworkException("Failed to connect to server for " + maxWaitTimeMs + " milliseconds");
            }
        }
        logger.info("Server up!");
    }

    boolean isServerUp() throws StopRequestException {
        // Lightweight check: an unauthenticated HEAD request to "/"
        checkStopped();
        logger.info("Attempting to verify server at " + codebase);

        try {
            // Uses the shared client and the truststore, so this also shows whether the server's
            // certificate chain is trusted.
            executeHttpRequest(RequestEntity.builder()
                    .method(RequestEntity.Method.HEAD)
                    .path("/")
                    .auth(RequestEntity.Auth.NONE)
                    .build());
            return true;
        } catch (RequestException e) {
            logger.error("Failed to verify server at {}. Error {}", codebase, e.getMessage(), e);
            // A trust-path failure gets its own install state so setup can tell a certificate
            // problem from the server being down.
            if (StringUtils.contains(e.getMessage(), "unable to find valid certification path to requested target")) {
                InstallStateLogger.logErrorState(InstallStateLogger.InstallErrorState.CONNECTION_SERVER_CERTIFICATE_ERROR);
            }
            return false;
        }
    }

    private void waitForServerToFullyDeploy() throws FrameworkException {
        // Repeats three stages until all pass: login for a JWT, a check that acquisition is
        // deployed on the server, and a current-time call; the flags keep finished stages from
        // running again.
        long maxWaitTimeMs = getMaxWaitTimeMs();
        long sleepTimeMs = SERVER_RETRY_DELAY_MS;
        long startTimeMs = System.currentTimeMillis();
        Exception exceptionToReport = null;
        boolean isAcqDeployed = false;
        boolean isLoginSuccessful = false;
        while (true) {
            checkStopped();
            try {
                if (!isLoginSuccessful) {
                    try {
                        InstallStateLogger.logState(InstallStateLogger.InstallState.LOGGING_INTO_CI);
                        // Obtains or renews the JWT; only a RequestException from login is caught
                        // here, while other failures reach the outer catch.
                        getJwt();
                        isLoginSuccessful = true;
                    } catch (RequestException fe) {
                        logger.error("Failed to login. Error : {}", fe.getMessage(), fe);
                    }

                    if (!isLoginSuccessful) {
                        logger.info("Cannot login to server. Will try again in 10 seconds.");
                    }

                }

                if ((!isAcqDeployed) && isLoginSuccessful) {
                    // Only asked after login succeeds, because the remote session call carries the
                    // JWT through the interceptor.
                    isAcqDeployed = getAcquisitionServerSide().isAcquisitionDeployed();

                    if (!isAcqDeployed) {
                        logger.info(
                                "Acquisition is not fully deployed on the server side. Will try again in 10 seconds.");
                    }
                }

                if (isAcqDeployed) {
                    // Also check if we can get the time
                    getSummarySession().getCurrentTime();
                    return;
                }
            } catch (RuntimeException e) {
                exceptionToReport = e;
                if (!isLoginSuccessful) {
                    logger.warn(getServiceName() + " - Authentication/Authorization error. " + e.getMessage()
                            + " Will try again in 10 seconds.");
                } else {
                    // With acquisition already deployed, only the current-time call can have
                    // failed, so the other component is named.
                    String warName = isAcqDeployed ? "compose.war" : "acq_server.war";
                    logger.warn(getServiceName() + " - OCI server is not yet fully initialized because '" + warName
                            + "' has not been deployed. Will try again in 10 seconds.");
                }
                DeployUtils.reloadVault();
            }

            // Checked after each round; the message shows whole seconds, for example 300000 ms is
            // reported as 300.
            if ((System.currentTimeMillis() - startTimeMs) > maxWaitTimeMs) {
                throw new FrameworkException(
                        "Failed to connect to server for " + maxWaitTimeMs / 1000 + " seconds",
                        exceptionToReport);
            }

            checkStopped();

            try {
                Thread.sleep(sleepTimeMs);
            } catch (InterruptedException e) {
            }
        }
    }

    private void checkStopped() throws StopRequestException {
        // Stops also when the application main loop is no longer running, not only when this
        // service is stopping.
        if (isStopping() || !Main.getInstance().isRunning()) {
            logger.info("Communication to server aborted, Acquisition is stopping");
            throw new StopRequestException();
        }
    }

    private Jwt getJwt() throws RequestException {
        // Reads the volatile field once so the check and the return see the same token; concurrent
        // callers may each log in, and the last assignment wins.
        Jwt jwt = this.jwt;
        if (jwt == null || jwt.shouldRenew()) {
            // Chosen only for the log message: a non-null token here means it reached its renewal
            // time.
            boolean isRenew = jwt != null;
            jwt = auLogin();
            this.jwt = jwt;
            logger.info(isRenew ? "Renewed JWT" : "Obtained new JWT");
        }
        return jwt;
    }

    private void invalidateJwt() {
        // The next getJwt call logs in again.
        jwt = null;
        logger.info("Discarded JWT");
    }

    private void addJwtHeader(HttpRequest request) throws RequestException {
        // May log in as a side effect, so it can throw RequestException before any request is
        // sent.
        String authHeader = BEARER + getJwt().getToken();
        request.addHeader("Authorization", authHeader);
        logger.debug("Authenticating using JWT");
    }

    private void addOneTimeTokenHeader(HttpRequest request) {
        String authHeader = BEARER + oneTimeToken;
        request.addHeader("Authorization", authHeader);
        logger.debug("Authenticating using one-time token");
    }

    private void setAdditionalHeaders(Map<String, ?> headers, HttpRequestBase request) {
        // setHeader replaces same-named headers, so a caller's map can override the Authorization
        // header added just before.
        for (Map.Entry<String, ?> header : headers.entrySet()) {
            request.setHeader(header.getKey(), String.valueOf(header.getValue()));
        }
    }

    private boolean isSharedHttpClient(CloseableHttpClient httpClient) {
        // Identity comparison; after doStop clears the field, a client obtained before stop no
        // longer counts as shared.
        return httpClient == sharedHttpClient;
    }

    // shared httpClient is thread-safe
    private CloseableHttpClient getHttpClient(boolean isAuLogin) throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException, UnrecoverableKeyException, FrameworkException {
        // Login uses its own client because it needs client-certificate authentication, which the
        // shared client does not load.
        if (isAuLogin) {
            // For AU login a new client is always created
            return createAuLoginHttpClient();
        }

        // Double-checked locking: the volatile field is read once without the lock, then again
        // under it, so only one shared client is ever built.
        CloseableHttpClient sharedHttpClient = this.sharedHttpClient;
        if (sharedHttpClient == null) {
            synchronized (this) {
                sharedHttpClient = this.sharedHttpClient;
                if (sharedHttpClient == null) {
                    sharedHttpClient = createSharedHttpClient();
                    this.sharedHttpClient = sharedHttpClient;
                }
            }
        }
        return sharedHttpClient;
    }

    private CloseableHttpClient createSharedHttpClient() throws KeyManagementException, NoSuchAlgorithmException,
            KeyStoreException, IOException, CertificateException, UnrecoverableKeyException, FrameworkException {
        // The shared client pools connections and registers plain http always, and https only when
        // SSL is enabled.
        HttpClientBuilder clientBuilder = newClientBuilder();

        RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
        registryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory());
        if (sslEnabled) {
            SSLConnectionSocketFactory sslConnectionSocketFactory;
            if (standalone) {
                SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
                // Don't verify host name, and trust any certificate (i.e. self-signed certs)
                sslContextBuilder.loadTrustMaterial(null, (chain, authType) -> true);
                sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContextBuilder.build(),
                        new NoopHostnameVerifier());
            } else {
                // Without client keys: the shared client authenticates with the JWT, not with the
                // acquisition certificate.
                sslConnectionSocketFactory = getSslConnectionSocketFactory(false);
            }
            registryBuilder.register("https", sslConnectionSocketFactory);
        }
        // The pooled manager replaces the builder's own SSL and pool settings, which is why the
        // socket factory goes into the registry instead.
        clientBuilder.setConnectionManager(createPoolingConnectionManager(registryBuilder.build()));
        // Idle pooled connections are closed by a background evictor after the configured time, 60
        // s by default.
        clientBuilder.evictIdleConnections(ServiceManager.getInstance()
                .getProperty("HTTP_CONNECTION_MAX_IDLE_TIME_SECONDS", 60), TimeUnit.SECONDS);

        return clientBuilder.build();
    }

    private CloseableHttpClient createAuLoginHttpClient() throws KeyManagementException, NoSuchAlgorithmException,
            KeyStoreException, IOException, CertificateException, UnrecoverableKeyException, FrameworkException {
        HttpClientBuilder clientBuilder = newClientBuilder();
        if (sslEnabled) {
            // Mutual TLS: the login request presents the signed acquisition certificate.
            clientBuilder.setSSLSocketFactory(getSslConnectionSocketFactory(true));
        }

        // Disable connection reuse
        clientBuilder.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE);

        CloseableHttpClient httpClient = clientBuilder.build();
        logger.debug("Created new login HTTP client");
        return httpClient;
    }

    private static HttpClientBuilder newClientBuilder() {
        // The same timeout applies to waiting for a pooled connection, connecting and reading.
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
                .setConnectionRequestTimeout(HTTP_TIMEOUT_MILLISECONDS)
                .setSocketTimeout(HTTP_TIMEOUT_MILLISECONDS)
                .setConnectTimeout(HTTP_TIMEOUT_MILLISECONDS);

        HttpClientBuilder clientBuilder = HttpClients.custom();

        String auProxyHost = System.getProperty("au.proxy.host");
        String auProxyPort = System.getProperty("au.proxy.port");
        String auProxyUser = System.getProperty("au.proxy.user");
        String auProxyPassword = System.getProperty("au.proxy.password");
        String auProxyDomain = System.getProperty("au.proxy.domain");
        // A proxy is used only when both host and port are set; the port must parse as an int or
        // NumberFormatException is thrown.
        if ((auProxyHost != null) && (auProxyPort != null)) {
            logger.debug("set proxy to AU HTTP client");
            int auProxyPortValue = Integer.parseInt(auProxyPort);
            clientBuilder.setProxy(new HttpHost(auProxyHost, auProxyPortValue));
            if (auProxyUser != null && auProxyPassword != null) {
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                // A domain selects NTLM credentials with NTLM tried first and BASIC as fallback;
                // without a domain only BASIC is offered.
                if (auProxyDomain != null) {
                    logger.debug("set proxy NTCredentials to AU HTTP client");
                    credsProvider.setCredentials(
                            new AuthScope(auProxyHost, auProxyPortValue),
                            new NTCredentials(auProxyUser, auProxyPassword, null,
                                    auProxyDomain));
                    requestConfigBuilder
                            .setProxyPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.BASIC));
                } else {
                    logger.debug("set proxy UsernamePasswordCredentials to AU HTTP client");
                    credsProvider.setCredentials(
                            new AuthScope(auProxyHost, auProxyPortValue),
                            new UsernamePasswordCredentials(auProxyUser, auProxyPassword));
                    requestConfigBuilder.setProxyPreferredAuthSchemes(Collections.singletonList(AuthSchemes.BASIC));
                }
                clientBuilder.setDefaultCredentialsProvider(credsProvider);
            }
        }

        clientBuilder.setDefaultRequestConfig(requestConfigBuilder.build());

        return clientBuilder;
    }

    private static PoolingHttpClientConnectionManager createPoolingConnectionManager(Registry<ConnectionSocketFactory> registry) {
        // Pooled connections live at most the configured time, 120 s by default, whether idle or
        // not.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry,
                null, null, null,
                ServiceManager.getInstance().getProperty("HTTP_CONNECTION_TIME_TO_LIVE_SECONDS", 120),
                TimeUnit.SECONDS);
        // Defaults allow 200 connections in total and 100 per route; since all calls go to one
        // server, the per-route limit is the one normally reached.
        connectionManager.setMaxTotal(ServiceManager.getInstance()
                .getProperty("HTTP_CONNECTION_POOL_MAX_TOTAL", 200));
        connectionManager.setDefaultMaxPerRoute(ServiceManager.getInstance()
                .getProperty("HTTP_CONNECTION_POOL_MAX_PER_ROUTE", 100));
        return connectionManager;
    }

    private static SSLConnectionSocketFactory getSslConnectionSocketFactory(boolean enablemutualAuth)
            throws FrameworkException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException,
            UnrecoverableKeyException, KeyManagementException {
        final String trustStorePassword = SecurityUtils.getTruststorePassword();

        // Certificates are taken from the trust store; for mutual authentication the client keys are added too.
        SSLContextBuilder builder = new SSLContextBuilder();
        if (enablemutualAuth) {
            // For client authentication the AU jks file is loaded as key material.
            final String keyStorePassword = SecurityUtils.getKeystorePassword();
            KeyStore keystore = KeyStore.getInstance("jks");
            try (InputStream fileInputStream = new FileInputStream(
                    AcqAuthenticationKeyGenerator.KEY_PATH.resolve("acq-keystore.jks")
                            .toFile())) {
                keystore.load(fileInputStream, keyStorePassword.toCharArray());
                // The key selector always returns the alias "acquisition", so that entry of the
                // key store is the one presented.
                builder.loadKeyMaterial(keystore, keyStorePassword.toCharArray(), (map, socket) -> "acquisition");
            }

        }
        // Load the AU truststore as trust material used to check the authenticity of the server
        File trustStoreFile = new File(TRUST_STORE_PATH);
        builder.loadTrustMaterial(trustStoreFile, trustStorePassword.toCharArray());

        return new SSLConnectionSocketFactory(builder.build(), new DomainHostnameVerifier());
    }

    private void executeSignAuCertificateRequest() throws RequestException, IOException {
        // Uses the key directory where generateCSR writes the signing request.
        executeSignAuCertificateRequest(AcqAuthenticationKeyGenerator.KEY_PATH);
    }

    @VisibleForTesting
    void executeSignAuCertificateRequest(Path keyStorePath) throws RequestException, IOException {
        ApiCert acqCsr = loadCsrFile(keyStorePath);
        ApiCert[] certs = AuServiceApiSupplier.get().signCertificate(acqCsr);
        for (ApiCert cert : certs) {
            // Server content uses LF line ends; they are turned into the platform separator before
            // writing.
            String content = StringUtils.replace(cert.content, "\n", System.lineSeparator());
            Path basePath = keyStorePath.toAbsolutePath().normalize();
            Path certPath = basePath.resolve(cert.name).normalize();
            // Names that resolve outside the directory, such as "../x", or to the directory
            // itself, such as an empty name, are rejected before anything is written.
            if (!certPath.startsWith(basePath) || certPath.equals(basePath)) {
                throw new IOException("Certificate name is outside of the key store directory: " + cert.name);
            }
            // An existing file with the same name is overwritten.
            Files.writeString(certPath, content, UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            com.seldania.sanscreen.acquisition.util.FileUtils.restrictFilePermissions(certPath.toFile(), "rw-rw----");
        }
    }

    private static ApiCert loadCsrFile(Path keyStorePath) throws IOException {
        ApiCert acqCsr = new ApiCert();
        acqCsr.name = CSR_FILE_NAME;
        acqCsr.content = Files.readString(keyStorePath.resolve(CSR_FILE_NAME), UTF_8);
        return acqCsr;
    }

    private void closeConnection(HttpRequestBase httpRequest, CloseableHttpClient client) {
        if (httpRequest != null) {
            httpRequest.releaseConnection();
        }
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                logger.error("Failed to close connection. Error {} ", e.getMessage(), e);
            }
        }
    }

    /**
     * Login goes through AuServiceApiSupplier with the tenant ID; the renewal time is computed as
     * soon as the token arrives.
     */
    private Jwt auLogin() throws RequestException {
        logger.info("Acquisition Unit logging into Cloud Insights...");
        String jwt = AuServiceApiSupplier.get().auLogin(getTenantId());
        logger.info("Acquisition Unit successfully logged into Cloud Insights");
        return new Jwt(jwt, computeRenewalTimeMs(jwt));
    }

    /**
     * The renewal time counts from now on this clock, not from the iat claim, so clock skew
     * between unit and server doesn't matter.
     */
    private long computeRenewalTimeMs(String jwt) throws RequestException {
        // The expiration time is read from the JWT payload
        String[] jwtSections = StringUtils.split(Strings.nullToEmpty(jwt), '.');
        if (jwtSections.length < 2) {
            logger.error("Invalid JWT format");
            throw RequestException.builder()
                    .message("Invalid JWT format")
                    .build();
        }

        byte[] payloadBytes = Base64.getUrlDecoder().decode(jwtSections[1]);
        String payloadString = new String(payloadBytes, UTF_8);

        JSONParser jsonParser = new JSONParser();
        try {
            JSONObject payloadJson = (JSONObject) jsonParser.parse(payloadString);

            // The JSON parser returns whole numbers as Long; both claims are required, or login
            // fails with RequestException.
            Long expireAt = (Long) payloadJson.get("exp");
            Long issueAt = (Long) payloadJson.get("iat");
            if (expireAt == null || issueAt == null) {
                logger.error("Invalid JWT payload: {}", payloadString);
                throw RequestException.builder()
                        .message("Failed to extract exp and iat claims from JWT payload")
                        .build();
            }

            // Example: exp - iat = 3600 s is 3600000 ms; 0.75 of that is 2700000 ms, so renewal
            // comes 45 minutes from now.
            long validityPeriodMs = TimeUnit.SECONDS.toMillis(expireAt - issueAt);
            long adjustedValidityPeriodMs = Math.round(JWT_RENEWAL_TIME_PERCENTAGE * validityPeriodMs);
            return clock.millis() + adjustedValidityPeriodMs;
        } catch (ParseException e) {
            logger.error("Invalid JWT payload: {} . Exception {} ", payloadString, e.getMessage(), e);
            throw RequestException.builder()
                    .message("Failed to parse JWT payload: " + e.getMessage())
                    .cause(e)
                    .build();
        }
    }

    private void prepareAuForLogin(boolean refreshCerts) throws FrameworkException {
        InstallStateLogger.logState(InstallStateLogger.InstallState.SENDING_CERT_SIGNING_REQ);
        // Order matters: old certificates are removed, a key pair is made for this unit's UUID,
        // then the signing request that executeSignAuCertificateRequest reads is written.
        if (refreshCerts || AcqAuthenticationKeyGenerator.isAUCertificateExpired(getAcquisitionUuid())) {

            AcqAuthenticationKeyGenerator.cleanAUCertificates();
            AcqAuthenticationKeyGenerator.generateKeyPair(getAcquisitionUuid());
            AcqAuthenticationKeyGenerator.generateCSR();

            try {
                executeSignAuCertificateRequest();
            } catch (RequestException | IOException e) {
                throw new FrameworkException("Failed to sign AU certificate: " + e.getMessage(), e);
            }
            // Importing the root CA and then the signed certificate fills the key store used for
            // mutual TLS at login.
            try {
                AcqAuthenticationKeyGenerator.importRootCACertificate();
                AcqAuthenticationKeyGenerator.importSignedCertificate();
            } catch (FrameworkException e) {
                logger.error("Failed to import certificates to AU keystore. Error: {}", e.getMessage(), e);
                logger.error("AU cannot be started. We need a new token from CloudInsights saved into {}", TOKEN_FILE_PATH);
                boolean isNewToken = false;
                while (!isNewToken) {
                    logger.info("Waiting for new token to be saved into {}", TOKEN_FILE_PATH);
                    // The loop ends only when loadOneTimeToken reports a token file; a stop
                    // request does not end this wait.
                    try {
                        TimeUnit.MINUTES.sleep(10);
                        isNewToken = loadOneTimeToken(); // sets isNewToken = true, if a new token file is found
                    } catch (InterruptedException e1) {
                        // Do nothing, since sleep should be resumed regardless of interruptions
                    }
                }
                // file with new token found, try to import certificates to keystore again, after regenerating private key and CSR
                prepareAuForLogin(true);
            }
        }
    }

    private static URI getURI(String path, Map<String, String> params) throws URISyntaxException {
        // Builds a relative URI of path and query only; the host comes from codebase when the
        // request runs. Example: path "/a" with {x=1} gives "/a?x=1".
        URIBuilder uriBuilder = new URIBuilder();
        uriBuilder.setPath(path);
        for (Map.Entry<String, String> oneParam : params.entrySet()) {
            uriBuilder.setParameter(oneParam.getKey(), oneParam.getValue());
        }
        return uriBuilder.build();
    }

    /**
     * OPTIONS and TRACE are listed but executeHttpMethod rejects them with FrameworkException.
     */
    public enum RequestMethod {
        GET,
        HEAD,
        POST,
        PUT,
        PATCH,
        DELETE,
        OPTIONS,
        TRACE,
    }

    /**
     * These public helpers return the response only on HTTP 200; the caller owns it and must close
     * it, while any other status is closed here and thrown.
     */
    public CloseableHttpResponse executeHttpHead(String uriPart, Map<String, String> params)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.HEAD, null, false);
    }

    public CloseableHttpResponse executeHttpDelete(String uriPart, Map<String, String> params)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.DELETE, null, false);
    }

    public CloseableHttpResponse executeHttpGet(String uriPart, Map<String, String> params)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.GET, null, false);
    }

    public CloseableHttpResponse executeHttpPost(
            String uriPart,
            Map<String, String> params,
            InputStream stream,
            boolean shouldChunkData)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.POST, stream, shouldChunkData);
    }

    public CloseableHttpResponse executeHttpPost(
            String uriPart,
            Map<String, String> params,
            InputStream stream,
            boolean shouldChunkData,
            Map<String, String> headers)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.POST, stream, shouldChunkData, headers);
    }

    public CloseableHttpResponse executeHttpPut(
            String uriPart,
            Map<String, String> params,
            InputStream stream,
            boolean shouldChunkData)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.PUT, stream, shouldChunkData);
    }

    public CloseableHttpResponse executeHttpPut(
            String uriPart,
            Map<String, String> params,
            InputStream stream,
            boolean shouldChunkData,
            Map<String, String> headers)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.PUT, stream, shouldChunkData, headers);
    }

    public CloseableHttpResponse executeHttpPatch(
            String uriPart,
            Map<String, String> params,
            InputStream stream,
            boolean shouldChunkData,
            Map<String, String> headers)
            throws FrameworkException {
        return executeHttpMethod(uriPart, params, RequestMethod.PATCH, stream, shouldChunkData, headers);
    }

    public String getAcquisitionUuid() throws FrameworkException {
        // The UUID claim is required; it names this unit for certificate generation and for the
        // server-side lookup during rekey.
        String uuid = (String) oneTimeTokenData.get("uuid");
        if (StringUtils.isEmpty(uuid)) {
            throw new FrameworkException("Acquisition uuid is not available from the oneTime token.");
        }
        return uuid;
    }

    String getTenantId() {
        // The token's tenant claim wins; the ci.tenant.id system property is the fallback, and
        // IllegalStateException is thrown if both are empty.
        String tenantId = (String) oneTimeTokenData.get("tenant");
        if (StringUtils.isEmpty(tenantId)) {
            tenantId = System.getProperty("ci.tenant.id");
            Preconditions.checkState(StringUtils.isNotEmpty(tenantId), "Unknown tenant ID");
        }
        return tenantId;
    }

    private CloseableHttpResponse executeHttpMethod(
            String uriPart,
            Map<String, String> params,
            RequestMethod method,
            InputStream stream,
            boolean shouldChunkData)
            throws FrameworkException {
        // Delegates with no extra headers.
        return executeHttpMethod(uriPart, params, method, stream, shouldChunkData, Collections.emptyMap());
    }

    private CloseableHttpResponse executeHttpMethod(
            String uriPart,
            Map<String, String> params,
            RequestMethod method,
            InputStream stream,
            boolean shouldChunkData,
            Map<String, String> headers)
            throws FrameworkException {

        if (logger.isDebugEnabled()) {
            logger.debug("Entering generic http method." +
                    "Received params for the method are :");
            logger.debug("Received uriPart is : " + uriPart);
            logger.debug("Received params are : " + params);
            logger.debug("Received RequestMthod is : " + method);
            logger.debug("Received InputStream is : " + stream);
            logger.debug("Received shouldChunkData is : " + shouldChunkData);
        }

        CloseableHttpResponse response = null;
        HttpRequestBase requestObject = null;
        HttpHost httpHost = null;
        try {
            URI uri = getURI(uriPart, params);
            switch (method) {
                case GET:
                    requestObject = new HttpGet(uri);
                    break;
                case POST:
                    requestObject = new HttpPost(uri);

                    break;
                case PUT:
                    requestObject = new HttpPut(uri);
                    break;
                case PATCH:
                    requestObject = new HttpPatch(uri);
                    break;
                case HEAD:
                    requestObject = new HttpHead(uri);
                    break;
                case DELETE:
                    requestObject = new HttpDelete(uri);
                    break;
                //not implementing couple of additional rest headers as these are not
                //intended for data exchange.
                default:
                    throw new FrameworkException(" Received unsupported http method " + method);
            }

            // Target comes from codebase; URL.getPort returns -1 when the URL has none, and
            // HttpHost then uses the scheme's default port.
            URL reportingURL = getRequestUrl();
            if (logger.isDebugEnabled()) {
                logger.debug("HttpHost object address is " + reportingURL.getHost());
                logger.debug("HttpHost object port is " + reportingURL.getPort());
                logger.debug("HttpHost object protocol is " + reportingURL.getProtocol());
            }
            httpHost = new HttpHost(reportingURL.getHost(), reportingURL.getPort(), reportingURL.getProtocol());

            // A body is attached only for POST, PUT and PATCH; a stream passed with other methods
            // is ignored and not closed here.
            if (stream != null && (method == RequestMethod.PUT || method == RequestMethod.PATCH
                    || method == RequestMethod.POST)) {
                BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
                basicHttpEntity.setContentEncoding(UTF_8.name());
                if (shouldChunkData) {
                    basicHttpEntity.setChunked(true);
                }
                basicHttpEntity.setContent(stream);
                ((HttpEntityEnclosingRequestBase) requestObject).setEntity(basicHttpEntity);
            }

            logger.debug("JWT authentication header will be used");
            // May log in first; a login failure is wrapped by the catch below like any other
            // error.
            addJwtHeader(requestObject);
            setAdditionalHeaders(headers, requestObject);

            CloseableHttpClient client = getHttpClient(false);
            // The timer aborts the call if it runs past the total execution timeout.
            response = executeHttpRequestWithTimeout(client, requestObject, httpHost);
            if (response.getStatusLine() == null) {
                throw new FrameworkException(
                        "Received null as the response object for the httpg execute call");
            }

            if (logger.isDebugEnabled()) {
                logger.debug(" Received statuscode and status response is " + response.getStatusLine().getStatusCode()
                        + " " + response.getStatusLine().getReasonPhrase());
            }

            // The cases fall through: 401 drops the JWT so the next request logs in again, then
            // both 401 and 403 log a warning, and every non-200 status ends in the exception
            // below.
            int statusCode = response.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_OK:
                    return response;
                case HttpStatus.SC_UNAUTHORIZED:
                    invalidateJwt();
                case HttpStatus.SC_FORBIDDEN:
                    logger.warn("Authentication failed with status {} {}", response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
                default:
            }

            throw new FrameworkException("Request failed with status " + response.getStatusLine().getStatusCode()
                    + ". Reason: " + response.getStatusLine().getReasonPhrase());
        } catch (Throwable e) {
            String request = httpHost != null ? httpHost.toString() + requestObject.getURI() : "";
            if (response == null) {
                String error = "Failed to execute the http method for request " + request + ". Error is  " + e.getMessage();
                throw new FrameworkException(error, e);
            }

            StatusLine statusLine = response.getStatusLine();
            String error = "Failed to execute the http method for request " + request + ". " +
                    (statusLine == null ? "" : statusLine.getStatusCode()) +
                    (statusLine == null ? "" : " error is " + response.getStatusLine().getReasonPhrase());

            EntityUtils.consumeQuietly(response.getEntity());
            try {
                response.close();
            } catch (IOException ioException) {
                logger.warn("Failed to close http response: " + ioException.getMessage(), ioException);
            }
            throw new FrameworkException(error, e);
        }
    }

    private CloseableHttpResponse executeHttpRequestWithTimeout(CloseableHttpClient client, HttpRequestBase requestBase, HttpHost httpHost) throws IOException {
        // The task aborts the request and frees its connection, making the blocked execute call
        // fail with an IOException.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                URI uri = requestBase.getURI();
                requestBase.abort();
                requestBase.releaseConnection();
                logger.info("Aborted http execution for request {} after {} ms.", uri, HTTP_TOTAL_EXECUTION_TIMEOUT_MILLISECONDS);
            }
        };

        httpRequestTimer.schedule(timerTask, HTTP_TOTAL_EXECUTION_TIMEOUT_MILLISECONDS);

        // The task is cancelled whether execute returns or throws, so it never fires against a
        // finished request.
        try {
            return client.execute(httpHost, requestBase);
        } finally {
            // cancel timer gracefully
            timerTask.cancel();
        }
    }

    private URL getRequestUrl() throws MalformedURLException {
        // Lets requests run even before doStart has set codebase, using the same
        // token-then-property lookup.
        if (codebase == null)
            initCodebase();

        return new URL(codebase);
    }

    private URL getAuLoginUrl() throws MalformedURLException {
        // The login URL comes only from the token; without it checkNotNull throws
        // NullPointerException with this message.
        String urlString = Preconditions.checkNotNull((String) oneTimeTokenData.get("auloginUrl"), "AU login URL missing from one-time token");
        return new URL(urlString);
    }

    private HttpHost getTargetHost(boolean isAuLogin) throws MalformedURLException {
        URL targetUrl;
        if (isAuLogin) {
            targetUrl = getAuLoginUrl();
        } else {
            targetUrl = getRequestUrl();
        }

        // A URL without a port gives -1, which HttpHost maps to the scheme default.
        HttpHost targetHost = new HttpHost(targetUrl.getHost(), targetUrl.getPort(), targetUrl.getProtocol());
        logger.debug("Target host: {}", targetHost);
        return targetHost;
    }

    /**
     * Main request path: the entity chooses method, URI, auth kind, headers, body and handlers;
     * login requests go to the login URL with a one-use mutual-TLS client, others go to codebase
     * through the shared client.
     */
    public <T> T executeHttpRequest(RequestEntity<T> requestEntity) throws RequestException {
        logger.debug("Executing request: {}", requestEntity);

        HttpRequestBase request = requestEntity.getMethod().createRequest(requestEntity.getUri());

        // JWT auth may log in first; that failure and an unknown auth type arise before the try
        // block, so they are not wrapped below.
        switch (requestEntity.getAuth()) {
            case JWT:
                addJwtHeader(request);
                break;
            case ONE_TIME_TOKEN:
                addOneTimeTokenHeader(request);
                break;
            case NONE:
                break;
            default:
                throw new IllegalStateException("Unexpected authorization type: " + requestEntity.getAuth());
        }

        setAdditionalHeaders(requestEntity.getHeaders(), request);

        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        try {
            InputStream requestBody = requestEntity.getBody();
            try {
                // A content length of 0 means no body; otherwise the body is streamed chunked, so
                // its length need not be known.
                if (requestBody != null && requestEntity.getContentLength() != 0L) {
                    // Only methods that carry an entity accept a body; any other gives
                    // IllegalStateException, which the catch turns into RequestException.
                    Preconditions.checkState(request instanceof HttpEntityEnclosingRequestBase, "Body not supported for %s requests", requestEntity.getMethod());

                    // The request body is streamed in chunks
                    BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
                    basicHttpEntity.setChunked(true);
                    basicHttpEntity.setContent(requestBody);
                    ((HttpEntityEnclosingRequestBase) request).setEntity(basicHttpEntity);
                }

                HttpHost targetHost = getTargetHost(requestEntity.isAuLogin());
                client = getHttpClient(requestEntity.isAuLogin());

                response = executeHttpRequestWithTimeout(client, request, targetHost);
            } finally {
                // The request body is closed on success and failure alike, so callers must not
                // reuse the stream.
                if (requestBody != null) {
                    try {
                        requestBody.close();
                    } catch (IOException e) {
                        logger.warn("Failed to close request body", e);
                    }
                }
            }

            if (!requestEntity.getSuccessPredicate().test(response)) {
                // Only JWT-authenticated requests drop the cached token on 401; a 401 on a
                // one-time-token or login request leaves it in place.
                if (RequestUtils.statusCodeEquals(response, HttpStatus.SC_UNAUTHORIZED) && requestEntity.getAuth() == RequestEntity.Auth.JWT) {
                    invalidateJwt();
                    logger.error("Unauthorized: {} request to {} failed with status {}",
                            requestEntity.getMethod(), requestEntity.getUri(), RequestUtils.getStatusDescription(response));
                }

                // The error handler sees the response before the exception is built, for example
                // to read the error body.
                requestEntity.getErrorResponseHandler().handle(request, response);
                throw RequestException.builder()
                        .requestError(RequestUtils.createRequestError(request, response))
                        .build();
            }
            // The response is closed in the finally block right after this, so the success handler
            // must read everything it needs before returning.
            return requestEntity.getSuccessResponseHandler().handle(request, response);
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException | KeyStoreException |
                 CertificateException | UnrecoverableKeyException | FrameworkException | RuntimeException e) {
            throw RequestException.builder()
                    .requestError(RequestUtils.createRequestError(request, response))
                    .cause(e)
                    .build();
        } finally {
            // The nested finally closes a one-use login client even if closing the response
            // throws; the shared client stays open for reuse.
            try {
                HttpClientUtils.closeQuietly(response);
            } finally {
                if (!isSharedHttpClient(client)) {
                    HttpClientUtils.closeQuietly(client);
                }
            }
        }
    }

    /**
     * Added to every RmiHttpClient request: it fetches the JWT from the running
     * CommunicationManager, logging in if needed, and asks for gzip or deflate responses.
     */
    public static class AuCustomRequestInterceptor implements HttpRequestInterceptor {

        private void addJwtTokenToHeader(HttpRequest request) {
            try {
                ServiceManager.getInstance().getCommunicationManager().addJwtHeader(request);
            } catch (RequestException e) {
                // On failure the request still goes out, without an Authorization header.
                logger.error("Failed tot add JWT header. Error : {} ", e.getMessage(), e);
            }
        }

        private void addGzipEncodingHeader(HttpRequest request) {
            request.addHeader("Accept-Encoding", "gzip, deflate");
        }

        @Override
        public void process(HttpRequest request, HttpContext context) {
            addJwtTokenToHeader(request);
            addGzipEncodingHeader(request);
        }
    }

    private void rekey() {
        // Runs only when a rekey marker file exists: builds a new vault in a temp dir, re-encrypts
        // data source secrets on the server, swaps the vault files in, reloads and backs up; any
        // failure is logged and start continues.
        InstallStateLogger.logState(InstallStateLogger.InstallState.REKEYING_VAULT);
        //Check rekey is required.
        File rekeyFile = new File(VAULT_REKEY_FILE_PATH);
        //If Rekey file does not exist, do nothing.
        if (!rekeyFile.exists()) {
            return;
        }
        // Rename the rekey file to avoid Re-keying for each restart.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmmss");
        try {
            // The marker is renamed before the work starts, so a failed rekey is not retried on
            // the next start; a failed rename is only logged.
            FileUtils.moveFile(rekeyFile, new File(VAULT_REKEY_FILE_PATH + "." + format.format(new Date())));
        } catch (IOException e) {
            logger.error("Failed to move file {}. Error : {} ", VAULT_REKEY_FILE_PATH, e.getMessage(), e);
        }

        //Delete vault-new directory if any and create new.
        Path tmpDir = Paths.get(SystemUtil.getAuLogDir() + "/acq/tmp");
        Path newVaultDir = tmpDir.resolve("vault-new");
        // Clears leftovers of an earlier attempt so VaultBuilder starts from an empty directory.
        if (newVaultDir.toFile().exists()) {
            try {
                FileUtils.deleteDirectory(newVaultDir.toFile());
            } catch (IOException ex) {
                logger.error("failed to delete file {}. Error : {} ", newVaultDir, ex.getMessage(), ex);
            }
        }

        Path javaHome = Paths.get(SystemUtil.getCloudInsightJavaHome());
        try {
            new VaultBuilder(newVaultDir, javaHome.toFile()).build();
            replace(newVaultDir);
            // Reload after the swap so later reads use the new keys.
            Vaults.ACQUISITION.reload();
            // backup acquisition vault with new password
            backupVault(SystemUtil.getAuVaultDir(), Paths.get(SystemUtil.getAuRuntimeDir()), null);
            logger.info("Rekey is successful");
        } catch (Exception ex) {
            logger.error("Failed to rekey. Error : {}", ex.getMessage(), ex);
        }
    }

    private void replace(Path newVaultDir) throws Exception {
        // Steps run in order: server data is re-encrypted, stored entries copied, then files
        // swapped; an exception in the first step aborts before the local vault changes.
        Vault newVault = VaultFactory.getVault(newVaultDir);

        //  Copy non-key "master" DS attributes, re-encrypting them with the new keys
        long dataFailed = reEncodeData(newVault);

        //  Copy all other datasource-specific attribute keys.
        Vault oldVault = VaultFactory.getVault(SystemUtil.getAuVaultDir());
        // Copies every entry stored in the current vault into the new one.
        oldVault.listKeys().forEach(key -> newVault.store(key, oldVault.get(key)));

        if (dataFailed > 0) {
            // Unreadable values were sent back still encrypted with the old key, so they can no
            // longer be decrypted after the swap.
            logger.info(String.format("Warning: acquisition encryption keys rekeyed. However, re-encoding of %s password(s) failed.", dataFailed));
            logger.info("Datasource passwords will need to be re-entered.");
        }
        //swap the directories
        swapVault(SystemUtil.getAuVaultDir(), Paths.get(SystemUtil.getAuRuntimeDir()), newVaultDir);
    }

    private long reEncodeData(Vault newVault) throws Exception {
        // Up to four rounds 5 s apart: fetch the unit's data source attributes, re-encrypt each
        // value for the new vault, and send them back; a round ends early once the server accepts.
        Vault currentVault = VaultFactory.getVault(SystemUtil.getAuVaultDir());
        for (int i = 0; i < 4; i++) {
            AcquisitionServerSessionEjbHttpClient acquisitionServer = getAcquisitionServerSide();
            Long auId = getAcquisitionUnitId();
            // A unit the server doesn't know has nothing to re-encrypt, so zero failures are
            // reported.
            if (auId == null) {
                return 0;
            }
            Map<Long, Map<String, DataSourceAttribute>> dsIdToAttributes = acquisitionServer
                    .rekeyDatasources(auId, currentVault.getPublicKey().getEncoded());

            // The filter also rewrites each attribute in place; it counts values that neither
            // vault could decrypt, which are sent back unchanged.
            long failedAttributesCount = dsIdToAttributes.values().stream()
                    .flatMap(nameToAttribute -> nameToAttribute.values().stream())
                    .filter(attribute -> {
                        String oldEncryptedData = attribute.getValue();
                        boolean decryptFailed = false;
                        String decryptedData = "";
                        // The current vault is tried first; the new vault is tried second in case
                        // a value was already re-encrypted.
                        try {
                            decryptedData = currentVault.decrypt(oldEncryptedData);
                        } catch (VaultException e) {
                            try {
                                decryptedData = newVault.decrypt(oldEncryptedData);
                            } catch (VaultException vaultException) {
                                decryptFailed = true;
                            }
                        }
                        if (decryptFailed) {
                            attribute.setValue(oldEncryptedData);
                        } else {
                            String newEncyptedData = newVault.encrypt(decryptedData);
                            attribute.setValue(newEncyptedData);
                        }
                        return decryptFailed;
                    })
                    .count();

            // A false result starts a fresh round that fetches the attributes again; after four
            // rejections the method throws and the swap is skipped.
            if (acquisitionServer.rekeyDatasources(auId, newVault.getPublicKey().getEncoded(),
                    dsIdToAttributes)) {
                // The security update notice goes out only after the server accepted the new
                // values.
                new UserSessionEjbHttpClient(codebase).securityUpdated();
                return failedAttributesCount;
            }
            Thread.sleep(5000);
        }
        throw new Exception("Server timeout during acquisition rekey");
    }


    private Long getAcquisitionUnitId() throws Exception {
        // Looks up this unit by the token's UUID; null when the server has no such unit.
        AcquisitionServerSessionEjbHttpClient acquisitionServer = getAcquisitionServerSide();
        AcquisitionUnit acquisitionUnit = acquisitionServer.getAcquisitionUnitByUuid(getAcquisitionUuid());
        if (acquisitionUnit == null) {
            return null;
        }
        return acquisitionUnit.getId();
    }

    private void swapVault(Path currentVaultDir, Path backupRootDir, Path newVaultDir) throws Exception {
        // The current vault is backed up before any file is overwritten.
        backupVault(currentVaultDir, backupRootDir, null);
        File[] currentVaultFiles = currentVaultDir.toFile().listFiles();
        File[] newVaultFiles = newVaultDir.toFile().listFiles();
        if (newVaultFiles != null && currentVaultFiles != null) {
            for (File newVaultFile : newVaultFiles) {
                for (File oldVaultFile : currentVaultFiles) {
                    // Only files whose names exist in both directories are copied; a file that is
                    // only in the new vault is not brought over and is deleted with the temp dir.
                    if (newVaultFile.getName().equals(oldVaultFile.getName())) {
                        FileUtils.copyFile(newVaultFile, oldVaultFile, false);
                    }
                }
            }
        }
        FileUtils.deleteDirectory(newVaultDir.toFile());
    }

    private void backupVault(Path vaultDir, Path backupRootDir, String backupDir) throws IOException {
        // A null target means the default backup directory from SystemUtil.
        if (backupDir == null) {
            backupDir = SystemUtil.getVaultBackupDir().toFile().getAbsolutePath();
        }

        // Names carry a timestamp down to milliseconds, so repeated backups don't overwrite each
        // other.
        String backupFile = new File(backupDir,
                String.format("%s-%s.zip", ACQ_SECURITY_BACKUP_FILE_PREFIX,
                        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date())))
                .toString();

        Paths.get(backupDir).toFile().mkdirs();

        // Entries are stored relative to backupRootDir, so the zip keeps the vault's path under
        // the runtime directory.
        List<String> contents = new ArrayList<>(vaultFiles(backupRootDir, vaultDir));
        Map<String, Collection<String>> baseToFileNames = new HashMap<>();
        baseToFileNames.put(backupRootDir.toString(), contents);
        File backupFileObj = new File(backupFile);

        FileUtil.toZipRelative(baseToFileNames, backupFileObj);
        com.seldania.sanscreen.acquisition.util.FileUtils.restrictFilePermissions(backupFileObj, "rw-rw----");
    }

    private List<String> vaultFiles(Path home, Path path) {
        // Path.resolve returns an absolute path unchanged; entry names are cut by removing the
        // home prefix and its separator. Example: home "/r" and file "/r/conf/vault/k" give
        // "conf/vault/k".
        File[] serverVaultFiles = home.resolve(path).toFile().listFiles();

        // A missing or unreadable directory yields an empty list instead of a null array.
        return Arrays.stream(serverVaultFiles == null ? new File[0] : serverVaultFiles)
                .map(File::getPath)
                .map(filename -> filename.substring(home.toString().length() + 1))
                .collect(Collectors.toList());
    }

    /**
     * Inner class so shouldRenew uses the manager's clock; the renewal time is fixed at creation,
     * and an empty token is rejected with IllegalArgumentException.
     */
    private class Jwt {

        private final String token;
        private final long renewalTimeMs;

        Jwt(String token, long renewalTimeMs) {
            Preconditions.checkArgument(StringUtils.isNotEmpty(token), "Undefined token");
            this.token = token;
            this.renewalTimeMs = renewalTimeMs;
        }

        String getToken() {
            return token;
        }

        boolean shouldRenew() {
            // Renewal is due once the clock reaches the stored time, so a token with a renewal
            // time at or before now is renewed on the next getJwt.
            return clock.millis() >= renewalTimeMs;
        }
    }

    /**
     * Time source in milliseconds; production passes System::currentTimeMillis and tests pass a
     * controllable one.
     */
    @FunctionalInterface
    interface Clock {

        long millis();
    }
}
