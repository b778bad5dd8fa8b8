package com.seldania.sanscreen.acquisition.framework.mgmt.security;

import static com.seldania.sanscreen.acquisition.framework.mgmt.RequestUtils.LENIENT_OBJECT_MAPPER;
import static com.seldania.sanscreen.acquisition.framework.mgmt.security.SecurityUtils.createPasswordInVault;
import static com.seldania.sanscreen.acquisition.util.AuFiles.createUniquePath;
import static com.seldania.sanscreen.acquisition.util.AuFiles.isEmptyDirectory;
import static com.seldania.sanscreen.acquisition.util.AuFiles.nameEndsWith;
import static com.seldania.sanscreen.acquisition.util.AuFiles.nameStartsWith;
import static com.seldania.sanscreen.acquisition.util.ProcessUtils.executeCommand;
import static com.google.common.base.Preconditions.checkArgument;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.Files.isRegularFile;
import static java.nio.file.StandardCopyOption.COPY_ATTRIBUTES;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.CREATE_NEW;
import static java.nio.file.StandardOpenOption.SYNC;
import static java.nio.file.StandardOpenOption.TRUNCATE_EXISTING;
import static java.util.Comparator.comparing;
import static java.util.Comparator.comparingLong;
import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static org.apache.commons.lang3.StringUtils.trim;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.au.v1.AuServiceApiSupplier;
import com.soltevo.ci.sharedclients.au.v1.model.ApiCert;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.util.AuFiles;
import com.seldania.sanscreen.acquisition.util.ProcessUtils.ProcessSpec;
import com.seldania.sanscreen.acquisition.util.Refs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TlsUtils {
  private static final Logger logger = LogManager.getLogger();

  /**
   * List of DEV Domain Name to Certificate Alias mapping.
   */
  private static final Map<String, String> DEV_DOMAIN_SUFFIX_TO_CERT_ALIAS = Map.of(
      ".cloudinsights-dev.soltevo.com", "ci-dev-wildcard",
      ".cloudinsights-qa.soltevo.com", "ci-qa-wildcard",
      ".cloudinsights-rtp.soltevo.com", "ci-rtp-wildcard"
  );

  /**
   * Certificate Alias Mapping.
   */
  private static final Map<String, String> AU_CERTIFICATE_ALIASES = Map.of(
      "ci-prod-wildcard", "ci-prod-wildcard",
      "SectigoRSADomainValidationSecureServerCA", "SectigoRSADomainValidationSecureServerCA",
      "netapp-nov_8_2023-nov_8_2026", "netapp");

  // Predefined key alias for AU keys
  static final String AU_KEY_ALIAS = "acquisition";

  /**
   * Maps certificate names returned by the signing service to key store aliases. The signed
   * certificate goes under AU_KEY_ALIAS so that keytool pairs it with the generated key pair.
   */
  private static final Map<String, String> CERT_NAME_TO_ALIAS =
      Map.of("au-rootca.crt", "au-rootca",
          "acq-signed.crt", AU_KEY_ALIAS);

  /**
   * Incoming token files are named "one-time-<unique>.token".
   */
  @VisibleForTesting
  static final String TOKEN_FILE_PREFIX = "one-time-";

  @VisibleForTesting
  static final String TOKEN_FILE_EXTENSION = ".token";

  private static final String CSR_FILE_PREFIX = "au-cert-";
  private static final String CSR_FILE_EXTENSION = ".csr";

  @VisibleForTesting
  static final String TOKEN_PROPERTY_KEY = "TOKEN";

  private static final long KEY_TOOL_TIMEOUT_SECONDS = 30L;
  /**
   * keytool reads the passwords from these variables of its environment (see runKeyTool): the
   * store's password and the new or destination store's password.
   */
  private static final String STORE_PASSWORD = "STORE_PASSWORD";
  private static final String NEW_STORE_PASSWORD = "NEW_STORE_PASSWORD";
  /**
   * Statuses that mean the service rejected the token.
   */
  private static final Set<Integer> BAD_TOKEN_STATUS_CODES = Set.of(400, 401, 403);

  private TlsUtils() {
  }

  /**
   * Returns an optional of the latest TLS context.
   *
   * <p> The latest context is the one with the most recent creation time. Falls back to the
   * legacy context if no context file can be loaded.
   *
   * @throws IOException if an I/O error occurred loading the context.
   */
  public static Optional<TlsContext> loadCurrentContext() throws IOException {
    logger.info("Loading current TLS context");
    Path oneTimeTokensDir = AuEnvApiSupplier.get().getOneTimeTokensDir();
    // Created up front so that Files.list does not throw on the first run, when the directory is
    // not there yet.
    Files.createDirectories(oneTimeTokensDir);

    // Attempt to find the most recently created context, going in reverse chrono order.
    try (Stream<Path> stream = Files.list(oneTimeTokensDir)) {
      // Unreadable or malformed context files and contexts that fromData rejects as null are
      // skipped. Of the rest, the newest by creation time wins, and only when none remain is the
      // legacy context tried.
      return stream
          .filter(Files::isRegularFile)
          .filter(TlsContext::isContextFileName)
          .map(TlsUtils::loadContextData)
          .filter(Optional::isPresent)
          .map(Optional::get)
          .sorted(comparingLong(TlsContextData::getCreationTimeMs).reversed())
          .map(TlsContext::fromData)
          .filter(Objects::nonNull)
          .findFirst()
          .or(TlsUtils::loadLegacyContext);
    }
  }

  /**
   * Saves the token from the legacy properties file, if the AU is freshly installed.
   */
  public static void installOneTimeToken() {
    // A fresh install has a legacy properties file, an empty key store directory and no context
    // files. countContextFiles reports 0 on any I/O error, including a missing directory.
    boolean isFreshInstall = Files.isRegularFile(getLegacyAcqPropertiesFile()) &&
        isEmptyDirectory(AuEnvApiSupplier.get().getAuKeyStoreDir()) &&
        countContextFiles() == 0L;
    if (isFreshInstall) {
      // The token is only queued as an incoming token file; the context is built by the next
      // updateContext call.
      loadTokenFromLegacyAcqPropertiesFile().ifPresent(TlsUtils::saveIncomingToken);
    }
  }

  /**
   * Creates a new TLS context using either the default or an incoming one-time token. Returns an
   * empty optional if neither token is present or its context creation fails.
   *
   * <p>The default token is processed first.
   */
  public static Optional<TlsContext> updateContext() {
    // The incoming token is tried only when the default token file is missing, invalid or fails to
    // produce a context.
    return
        createContextFromDefaultToken()
            .or(TlsUtils::createContextFromIncomingToken);
  }

  /**
   * Saves the specified one-time token. The incoming token will be read and a new TLS context
   * will be generated when {@link #updateContext()} is next called.
   *
   * @param rawToken the one-time token to save.
   * @throws IllegalArgumentException if the token cannot be parsed or is otherwise invalid.
   * @throws UncheckedIOException     if an I/O error occurred saving the one-time token.
   */
  public static void saveIncomingToken(String rawToken)
      throws IllegalArgumentException, UncheckedIOException {
    String token = trim(rawToken);

    Preconditions.checkArgument(isNotEmpty(token), "Empty token");
    // Constructed only for its validation; a malformed token throws here before any file is
    // written, and the instance is discarded.
    new OneTimeToken(token);

    Path oneTimeTokensDir = AuEnvApiSupplier.get().getOneTimeTokensDir();
    Path oneTimeTokenFile = createUniquePath(oneTimeTokensDir, TOKEN_FILE_PREFIX,
        TOKEN_FILE_EXTENSION);

    try {
      Files.createDirectories(oneTimeTokensDir);
      Files.writeString(oneTimeTokenFile, token, UTF_8,
          CREATE,
          SYNC);
      // The incoming token picked later is the file with the greatest modification time. A
      // strictly increasing clock keeps two saves made in quick succession from tying.
      FileTime time = FileTime.fromMillis(StrictlyIncreasingClock.timeMillis());
      Files.setLastModifiedTime(oneTimeTokenFile, time);
      logger.info("Saved new incoming one-time token '{}...{}' to file {}",
          token.substring(0, 10), token.substring(token.length() - 10),
          oneTimeTokenFile.getFileName());
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to save one-time token: " + e.getMessage(), e);
    }
  }

  /**
   * Deletes all TLS context files except for those of {@code context1} and {@code context2}.
   *
   * @param context1 a TLS context to keep.
   * @param context2 another TLS context to keep.
   */
  public static void deleteOthers(TlsContext context1, TlsContext context2) {
    Set<TlsContext> contextsToKeep = Stream.of(context1, context2)
        .filter(Objects::nonNull)
        .collect(Collectors.toUnmodifiableSet());
    // Null arguments are dropped and duplicates collapse. Passing two nulls throws
    // IllegalArgumentException, so this can never delete every context.
    Preconditions.checkArgument(!contextsToKeep.isEmpty(),
        "Must keep at least one TLS context");

    Path oneTimeTokensDir = AuEnvApiSupplier.get().getOneTimeTokensDir();
    if (!Files.isDirectory(oneTimeTokensDir)) {
      return; // Nothing to do
    }

    // Delete any other contexts
    List<Path> contextFiles;
    try (Stream<Path> stream = Files.list(oneTimeTokensDir)) {
      contextFiles = stream
          .filter(Files::isRegularFile)
          .filter(TlsContext::isContextFileName)
          .collect(Collectors.toList());
    } catch (IOException e) {
      logger.warn("Error deleting TLS contexts: " + e.getMessage(), e);
      return;
    }
    for (final Path contextFile : contextFiles) {
      final TlsContext context = loadContextData(contextFile)
          .map(TlsContext::fromData)
          .orElse(null);
      // A file whose data cannot be loaded gets a null context and is deleted as well, since it
      // can match nothing to keep.
      if (context != null && contextsToKeep.contains(context)) {
        continue;
      }
      // The finally block removes the context file even if deleting its stores or passwords
      // throws.
      try {
        if (context != null) {
          deleteQuietly(context);
        }
      } finally {
        AuFiles.deleteQuietly(contextFile);
      }
      logger.info("Deleted TLS context file {}", contextFile.getFileName());
    }
  }

  public static String getAuCertSerialNumber() {
    // Reports "unknown" when there is no current context or its certificate cannot be read.
    return getAuCertificate()
        .map(certificate -> certificate.getSerialNumber().toString())
        .orElse("unknown");
  }

  /**
   * Updates the password to an existing Key Store and creates a new keyStore file at the location
   * provided with the given password.
   *
   * @param oldKeyStoreFile     Existing keystore filepath.
   * @param oldKeyStorePassword Existing keystore password.
   * @param newKeyStoreFile     New keystore filepath.
   * @param newKeyStorePassword New Keystore password.
   * @throws IOException If an exception occurred.
   */
  public static void updateKeyStorePassword(
      Path oldKeyStoreFile, String oldKeyStorePassword,
      Path newKeyStoreFile, String newKeyStorePassword)
      throws IOException {

    // The temp file sits in the destination directory, so the final move stays within one
    // directory. The finally block removes it if any step fails; after a successful move there is
    // nothing left to remove.
    final Path tmpKeyStoreFile = createUniquePath(newKeyStoreFile.getParent(), "ks-", ".tmp");
    try {
      // Create a copy of old KeyStore file at new location.
      Files.copy(oldKeyStoreFile, tmpKeyStoreFile, COPY_ATTRIBUTES);

      // keytool -storepasswd changes only the store password of the copy. The key entries below
      // are then re-imported so that their key passwords equal the new store password too.
      updateKeyStorePassword(tmpKeyStoreFile, oldKeyStorePassword, newKeyStorePassword);

      // Load existing keyStore with the old password
      KeyStore keyStore = KeyStoreUtils.loadKeyStore(oldKeyStoreFile, oldKeyStorePassword);

      // Loop through each alias and import keys from old keyStore to new KeyStore with new password.
      try {
        Enumeration<String> e = keyStore.aliases();
        while (e.hasMoreElements()) {
          final String alias = e.nextElement();
          if (keyStore.isKeyEntry(alias)) { // Key Entries
            // Reads from the untouched original with the old password. This relies on each key
            // password there being equal to the old store password, as -srckeypass passes the same
            // value.
            importKeyStore(oldKeyStoreFile, oldKeyStorePassword, tmpKeyStoreFile,
                newKeyStorePassword, alias);
          }
        }
      } catch (KeyStoreException e) {
        throw new IOException("Failed to list aliases: " + e.getMessage(), e);
      }

      // Everything is good, move temp KeyStore to new KeyStore.
      Files.move(tmpKeyStoreFile, newKeyStoreFile, REPLACE_EXISTING);
    } finally {
      AuFiles.deleteQuietly(tmpKeyStoreFile);
    }
  }


  /**
   * Updates the password of the input KeyStore.
   *
   * @param keyStoreFile    the KeyStore to update.
   * @param oldKeyStorePswd the old password.
   * @param newKeyStorePswd the new password.
   * @throws IOException if an I/O error occurred updating the KeyStore.
   */
  private static void updateKeyStorePassword(Path keyStoreFile, String oldKeyStorePswd,
                                             String newKeyStorePswd) throws IOException {
    List<String> command = Arrays.asList(
        "-storepasswd",
        "-keystore", keyStoreFile.toAbsolutePath().toString(),
        "-storepass:env", STORE_PASSWORD,
        "-new:env", NEW_STORE_PASSWORD
    );

    try {
      String[] argArray = command.stream().toArray(String[]::new);
      runKeyTool(argArray, Map.of(STORE_PASSWORD, oldKeyStorePswd, NEW_STORE_PASSWORD, newKeyStorePswd));
    } catch (Exception e) {
      throw new IOException("An Exception occurred while updating keystore password: ", e);
    }
  }

  /**
   * Imports the given KeyStore alias from the source KeyStore to the destination KeyStore. If an
   * entry already exists in the destination KeyStore with the same alias name, then the entry gets
   * overwritten.
   *
   * @param srcKeyStoreFile     source filepath to KeyStore.
   * @param srcKeyStorePswd     source keystore password.
   * @param destKeyStoreFile    Destination filepath to keystore.
   * @param destintionPassword  Destination keystore password.
   * @param alias               Alias to be used for import entry.
   * @throws IOException If an error occurs during this operation.
   */
  private static void importKeyStore(Path srcKeyStoreFile, String srcKeyStorePswd,
                                     Path destKeyStoreFile, String destintionPassword,
                                     String alias)
      throws IOException {

    List<String> command = Arrays.asList(
        "-importkeystore",
        "-srckeystore", srcKeyStoreFile.toAbsolutePath().toString(),
        "-srcstorepass:env", STORE_PASSWORD,
        "-srckeypass:env", STORE_PASSWORD,
        "-srcalias", alias,
        "-destkeystore", destKeyStoreFile.toAbsolutePath().toString(),
        "-deststorepass:env", NEW_STORE_PASSWORD,
        "-destkeypass:env", NEW_STORE_PASSWORD,
        "-destalias", alias,
        "-noprompt"
    );

    try {
      String[] argArray = command.stream().toArray(String[]::new);
      runKeyTool(argArray, Map.of(STORE_PASSWORD, srcKeyStorePswd, NEW_STORE_PASSWORD, destintionPassword));
      logger.info("Successfully imported key {}", alias);
    } catch (Exception e) {
      throw new IOException("An Exception occurred while importing keystore: ", e);
    }
  }

  private static long countContextFiles() {
    try (Stream<Path> stream = Files.list(AuEnvApiSupplier.get().getOneTimeTokensDir())) {
      return stream
          .filter(Files::isRegularFile)
          .filter(TlsContext::isContextFileName)
          .count();
    } catch (IOException e) {
      // Any I/O error, including a missing directory, counts as no context files.
      return 0L; // Ignore
    }
  }

  /**
   * Deletes a TLS context.
   *
   * @param context a TLS context to delete.
   */
  private static void deleteQuietly(TlsContext context) {
    // This removes the store files and vault entries but not the context file; callers delete that
    // separately.
    AuFiles.deleteQuietly(context.getAuTrustStoreFile());
    AuFiles.deleteQuietly(context.getAuKeyStoreFile());

    context.removeAuKeyStorePassword();
    context.removeAuTrustStorePassword();
  }

  /**
   * Loads the JSON encoded context data from the specified file.
   *
   * @param contextFile the file to load.
   * @return an optional of the TLS context data, or empty if an I/O error occurred loading the
   * data.
   */
  private static Optional<TlsContextData> loadContextData(Path contextFile) {
    try (InputStream in = Files.newInputStream(contextFile)) {
      return Optional.of(LENIENT_OBJECT_MAPPER.readValue(in, TlsContextData.class));
    } catch (IOException e) {
      // Malformed JSON is treated like a missing file. loadCurrentContext skips such a file and
      // deleteOthers removes it.
      return Optional.empty();
    }
  }

  @VisibleForTesting
  static Path getLegacyTrustStoreFile() {
    return AuEnvApiSupplier.get().getAuTrustStoreDir().resolve("client.keystore");
  }

  @VisibleForTesting
  static Path getLegacyKeyStoreFile() {
    return AuEnvApiSupplier.get().getAuKeyStoreDir().resolve("acq-keystore.jks");
  }

  @VisibleForTesting
  static Path getLegacyAcqPropertiesFile() {
    return AuEnvApiSupplier.get().getAuRuntimeHome().resolve(Path.of("conf", "acquisition.properties"));
  }

  @VisibleForTesting
  static String getLegacyTrustStorePassword() {
    return Refs.VAULT_REF.get().get("truststore_new_password");
  }

  private static String getLegacyKeyStorePassword() {
    return Refs.VAULT_REF.get().get("keystore_new_password");
  }

  /**
   * Loads the legacy context, if it exists. Returns empty if the legacy context does not exist or
   * cannot be processed.
   */
  @VisibleForTesting
  static Optional<TlsContext> loadLegacyContext() {
    Path auTrustStoreFile = getLegacyTrustStoreFile();
    Path auKeyStoreFile = getLegacyKeyStoreFile();

    // Check that files exist
    try {

      // Validate the files and passwords
      KeyStoreUtils.validateKeyStore(auTrustStoreFile, getLegacyTrustStorePassword());
      // Any failure in either validation, such as a missing file or wrong password, is caught
      // below and yields empty.
      KeyStoreUtils.validateKeyStore(auKeyStoreFile, getLegacyKeyStorePassword());

      // Load the saved one-time token and the existing files
      Optional<String> token = loadTokenFromLegacyAcqPropertiesFile();
      // Legacy stores without a saved token are not migrated, since a context needs a token.
      if (token.isPresent()) {
        logger.info("Loading TLS context from legacy files");

        // Migrate to new context.
        return Optional.of(
            migrateLegacyContext(new OneTimeToken(token.get()),
                auTrustStoreFile, auKeyStoreFile));
      }
    } catch (IOException | RuntimeException e) {
      // Ignore, file not found or file failed validation
      logger.debug("Failed to load legacy context: {}", e.getMessage());
    }

    return Optional.empty();
  }

  private static Optional<String> loadTokenFromLegacyAcqPropertiesFile() {
    Path acqPropertiesFile = getLegacyAcqPropertiesFile();

    String token;
    if (Files.isRegularFile(acqPropertiesFile)) {
      Properties properties = new Properties();

      try (BufferedReader reader = Files.newBufferedReader(acqPropertiesFile, StandardCharsets.UTF_8)) {
        properties.load(reader);
      } catch (IOException e) {
        logger.warn("Failed to load file {}: {}", acqPropertiesFile, e.getMessage());
      }

      // If loading failed, the properties are empty, the token is null and an empty optional is
      // returned.
      token = trim(properties.getProperty(TOKEN_PROPERTY_KEY));
    } else {
      token = null;
    }
    if (isEmpty(token)) {
      return Optional.empty();
    }

    logger.info("Loaded one-time token from file {}", acqPropertiesFile.getFileName());

    return Optional.of(token);
  }

  /**
   * Migrates the legacy trust and key stores to a new TLS context for this AU.
   *
   * @return the TLS context that was created.
   */
  private static TlsContext migrateLegacyContext(OneTimeToken legacyOneTimeToken,
                                                 Path legacyTrustStoreFile,
                                                 Path legacyKeyStoreFile)
      throws IOException {

    // Create a TLS context
    TlsContext migratedContext = new TlsContext(UUID.randomUUID().toString(),
        legacyOneTimeToken);

    Path migratedTrustStoreFile = migratedContext.getAuTrustStoreFile();
    Path migratedKeyStoreFile = migratedContext.getAuKeyStoreFile();
    // The legacy stores are copied under fresh random passwords; the originals are not modified
    // here.
    String migratedTrustStorePassword = SecurityUtils.generateRandomPassword();
    String migratedKeyStorePassword = SecurityUtils.generateRandomPassword();

    // Copy and update the store files
    Files.createDirectories(migratedTrustStoreFile.getParent());
    updateKeyStorePassword(legacyTrustStoreFile, getLegacyTrustStorePassword(),
        migratedTrustStoreFile, migratedTrustStorePassword);

    Files.createDirectories(migratedKeyStoreFile.getParent());
    updateKeyStorePassword(legacyKeyStoreFile, getLegacyKeyStorePassword(),
        migratedKeyStoreFile, migratedKeyStorePassword);

    // Save the store passwords
    Refs.VAULT_REF.get().store(migratedContext.getAuTrustStorePasswordKey(),
        migratedTrustStorePassword);
    // save then copies these stores over the legacy files and records these passwords under the
    // legacy vault keys, so the legacy passwords change after migration.
    Refs.VAULT_REF.get().store(migratedContext.getAuKeyStorePasswordKey(),
        migratedKeyStorePassword);

    // Save the migrated context
    save(migratedContext);
    logger.info("Saved TLS context migrated from legacy files");

    return migratedContext;
  }

  private static Optional<TlsContext> createContextFromDefaultToken() {
    return createContextFromToken(AuEnvApiSupplier.get().getDefaultOneTimeTokenFile());
  }

  private static Optional<TlsContext> createContextFromIncomingToken()
      throws UncheckedIOException {

    // Get the directory containing the one-time token files.
    Path oneTimeTokensDir = AuEnvApiSupplier.get().getOneTimeTokensDir();

    // If the directory does not exist, there can be no incoming tokens
    if (!Files.exists(oneTimeTokensDir)) {
      return Optional.empty();
    }

    // Pick the most recently modified incoming one-time token file.
    List<Path> incomingTokenFiles;
    try (Stream<Path> stream = Files.list(oneTimeTokensDir)) {
      // Only the newest token file is tried per call; older ones are removed once it yields a
      // context. An I/O error reading a file time escapes this method as UncheckedIOException
      // rather than being caught below.
      incomingTokenFiles = stream
          .filter(Files::isRegularFile)
          .filter(p -> nameStartsWith(p, TOKEN_FILE_PREFIX))
          .filter(p -> nameEndsWith(p, TOKEN_FILE_EXTENSION))
          .sorted(comparing(TlsUtils::getLastModifiedTime).reversed())
          .collect(Collectors.toList());
    } catch (IOException e) {
      logger.warn("Failed to read incoming token files", e);
      return Optional.empty();
    }

    if (!incomingTokenFiles.isEmpty()) {
      Optional<TlsContext> context = createContextFromToken(incomingTokenFiles.get(0));
      if (context.isPresent()) {
        for (Path olderTokenFile : incomingTokenFiles.subList(1, incomingTokenFiles.size())) {
          AuFiles.deleteQuietly(olderTokenFile);
        }
      }
      return context;
    }

    return Optional.empty();
  }

  /**
   * Creates a new TLS context from the specified one-time token file.
   *
   * @param tokenFile a one-time token file to process.
   * @return an optional of the TLS context created, or empty if the context cannot be created from
   * the token file.
   */
  private static Optional<TlsContext> createContextFromToken(Path tokenFile) {

    // A missing default token file is the normal case and yields empty without logging.
    if (!Files.isRegularFile(tokenFile)) {
      return Optional.empty();
    }

    logger.info("Processing one-time token file {}", tokenFile);

    OneTimeToken oneTimeToken;
    try {
      String rawToken = Files.readString(tokenFile, UTF_8);
      oneTimeToken = new OneTimeToken(rawToken);
    } catch (IOException | IllegalArgumentException e) {
      logger.warn("Invalid one-time token: " + e.getMessage(), e);
      // Invalid content is deleted so the same file is not retried on every call.
      AuFiles.deleteQuietly(tokenFile);

      return Optional.empty();
    }

    TlsContext context = new TlsContext(UUID.randomUUID().toString(),
        oneTimeToken);

    boolean deleteTokenFile = false;
    boolean success = false;
    try {
      // The trust store is built before the cluster connection is made with this context. The key
      // store comes last because its certificates come back from the signing request to that
      // service.
      createAuTrustStore(context);
      AuServiceApiSupplier.get().connectToCiCluster(context);
      createAuKeyStore(context);
      save(context);
      // These flags are set only after save has returned. A failure in any of the four steps
      // therefore rolls back the stores and vault passwords in the finally block.
      success = true;
      deleteTokenFile = true;

      return Optional.of(context);
    } catch (IOException | IllegalArgumentException e) {
      logger.warn("Failed to process one-time token '" + tokenFile + "': " + e.getMessage(), e);
      // Parse failures, I/O failures and failed checkArgument checks (such as a store file that
      // already exists) are not retried with the same token, so the file is dropped.
      deleteTokenFile = true;

      return Optional.empty();
    } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException e) {
      // Do not delete token file, treat as a transient error
      logger.warn("Failed to process one-time token '" + tokenFile + "': " + e.getMessage(), e);

      return Optional.empty();
    } catch (RequestException e) {
      logger.warn("Failed to process one-time token '" + tokenFile + "': " + e.getMessage(), e);
      // Only a 400, 401 or 403 reply means the service rejected the token itself, so only then is
      // the file discarded. Any other status leaves the token file in place so the next
      // updateContext call retries it.
      deleteTokenFile = BAD_TOKEN_STATUS_CODES.contains(e.getStatusCode());

      return Optional.empty();
    } finally {
      if (deleteTokenFile) {
        AuFiles.deleteQuietly(tokenFile);
      }
      // Removes the partially built store files and their vault passwords. The context file is
      // written only by save, which is the last step, so no context file is left behind.
      if (!success) {
        deleteQuietly(context);
      }
    }
  }

  private static FileTime getLastModifiedTime(Path file) {
    try {
      return Files.getLastModifiedTime(file);
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to read last modified time", e);
    }
  }


  private static void createAuTrustStore(TlsContext context)
      throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {

    // Check that the AU trust store does not already exist
    checkArgument(!Files.exists(context.getAuTrustStoreFile()), "AU trust store already exists at %s",
        context.getAuTrustStoreFile());

    // The vault password is created first because the store below is written with
    // context.getAuTrustStorePassword().
    createPasswordInVault(context.getAuTrustStorePasswordKey());

    // Load the default Java trust store
    KeyStore trustStore = KeyStoreUtils.loadDefaultJavaTrustStore();

    // Load CI certificates
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    String serverUrl = context.getServerUrl();
    // At most one dev certificate is imported. No suffix ends another, so the unspecified
    // iteration order of Map.of cannot change which one matches. For example, a server URL ending
    // in ".cloudinsights-qa.soltevo.com" gets "ci-qa-wildcard".
    for (Map.Entry<String, String> entry : DEV_DOMAIN_SUFFIX_TO_CERT_ALIAS.entrySet()) {
      String devDomainSuffix = entry.getKey();
      String alias = entry.getValue();
      if (serverUrl.endsWith(devDomainSuffix)) {
        KeyStoreUtils.importCertificate(trustStore, factory, alias, alias);
        break;
      }
    }
    // Keys are certificate names to import and values are the aliases they are stored under. The
    // names and aliases match except for one entry, which is stored under a shorter alias.
    for (String certFileName: AU_CERTIFICATE_ALIASES.keySet()) {
      KeyStoreUtils.importCertificate(trustStore, factory, certFileName,
          AU_CERTIFICATE_ALIASES.get(certFileName));
    }

    Path auTrustStoreFile = context.getAuTrustStoreFile();
    Files.createDirectories(auTrustStoreFile.getParent());
    try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(auTrustStoreFile))) {
      trustStore.store(os, context.getAuTrustStorePassword().toCharArray());
    }
    // Permissions are restricted only after the store has been written.
    AuFiles.restrictFilePermissions(auTrustStoreFile);
  }

  private static void createAuKeyStore(TlsContext context) throws IOException, RequestException {
    checkArgument(!Files.exists(context.getAuKeyStoreFile()), "AU key store already exists at %s",
        context.getAuKeyStoreFile());

    createPasswordInVault(context.getAuKeyStorePasswordKey());

    // Generate KeyPair
    generateKeyPair(context);

    // Generate CSR, which is stored next to the keystore file.
    final Path csrFile = generateCsr(context);

    // Execute request to sign the CSR, generating the named certificates.
    try {
      // The CSR file is removed in the finally block whether signing succeeds or fails.
      ApiCert[] certs = executeSignAuCertificateRequest(csrFile, context);

      // Import the certificates into the keystore file.
      for (ApiCert cert : certs) {
        importCertificate(context, cert);
      }
    } finally {
      // Always delete the CSR file regardless of the result.
      AuFiles.deleteQuietly(csrFile);
    }
  }

  /**
   * Saves a TLS context to a new context file and updates the legacy files.
   *
   * @param context the TLS context to save.
   * @throws IOException if an I/O error occurred saving the context.
   */
  @VisibleForTesting
  static Path save(TlsContext context) throws IOException {
    TlsContextData data = context.toData();

    Path contextFile = context.getContextFile();
    Files.createDirectories(contextFile.getParent());

    // CREATE_NEW makes the write fail if the context file already exists, so an existing context
    // is never overwritten.
    try (OutputStream out = Files.newOutputStream(contextFile,
        CREATE_NEW,
        SYNC)) {
      LENIENT_OBJECT_MAPPER.writeValue(out, data);
    }

    // Legacy files are refreshed only after the context file is on disk. Failures there are logged
    // and never fail the save.
    updateLegacyFiles(context);

    return contextFile;
  }

  private static void updateLegacyFiles(TlsContext context) {
    try {
      updateLegacyTrustStoreFile(context);
      updateLegacyKeyStoreFile(context);
      updateLegacyAcqPropertiesFile(context);
    } catch (RuntimeException e) {
      logger.warn("Failed to update legacy files: " + e.getMessage(), e);
    }
  }

  private static void updateLegacyTrustStoreFile(TlsContext context) {
    Path legacyTrustStoreFile = getLegacyTrustStoreFile();
    try {
      // Delete the old truststore file if it exists
      AuFiles.deleteQuietly(legacyTrustStoreFile);

      // Create the new truststore file
      Files.createDirectories(legacyTrustStoreFile.getParent());
      Files.copy(context.getAuTrustStoreFile(), legacyTrustStoreFile,
          REPLACE_EXISTING,
          COPY_ATTRIBUTES);

      // Update store password
      Refs.VAULT_REF.get().store("truststore_new_password", context.getAuTrustStorePassword());
    } catch (IOException e) {
      logger.warn("Failed to update legacy trust store: " + e.getMessage(), e);
    }
  }

  private static void updateLegacyKeyStoreFile(TlsContext context) {
    Path legacyKeyStoreFile = getLegacyKeyStoreFile();
    try {
      // Delete the old keystore file if it exists
      AuFiles.deleteQuietly(legacyKeyStoreFile);

      // Create the new keystore file
      Files.createDirectories(legacyKeyStoreFile.getParent());
      Files.copy(context.getAuKeyStoreFile(), legacyKeyStoreFile,
          REPLACE_EXISTING,
          COPY_ATTRIBUTES);

      // Update store password
      Refs.VAULT_REF.get().store("keystore_new_password", context.getAuKeyStorePassword());
    } catch (IOException e) {
      logger.warn("Failed to update legacy key store: " + e.getMessage(), e);
    }
  }

  private static void updateLegacyAcqPropertiesFile(TlsContext context) {
    // Retrieve token from context
    Properties properties = new Properties();
    properties.setProperty(TOKEN_PROPERTY_KEY, context.getRawToken());

    Path legacyAcqPropertiesFile = getLegacyAcqPropertiesFile();

    // Delete the old properties file if it exists
    AuFiles.deleteQuietly(legacyAcqPropertiesFile);

    // Create the new file, leaving out the comment lines written by Properties#store.
    try (BufferedWriter writer = Files.newBufferedWriter(legacyAcqPropertiesFile,
        UTF_8, CREATE, TRUNCATE_EXISTING)) {
      StringWriter stringWriter = new StringWriter(2048);
      properties.store(stringWriter, null);
      stringWriter.toString()
          .lines()
          .filter(TlsUtils::isNotComment)
          .forEach(line -> writeLine(writer, line));
    } catch (IOException | UncheckedIOException e) {
      logger.warn("Failed to update acquisition properties: " + e.getMessage(), e);
    }
  }

  private static boolean isNotComment(String line) {
    // Empty lines are kept. Only lines starting with '#' are treated as comments, which is the
    // only comment form Properties.store writes.
    return (line.length() == 0) || (line.charAt(0) != '#');
  }

  private static void writeLine(BufferedWriter writer, String line) {
    try {
      writer.write(line);
      writer.newLine();
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to write line: " + line, e);
    }
  }

  private static void importCertificate(TlsContext context, ApiCert cert) throws IOException {
    String alias = CERT_NAME_TO_ALIAS.get(cert.name);
    if (alias == null) {
      logger.warn("Unable to import unknown certificate {}", cert.name);
      return;
    }

    Path auKeyStoreFile = context.getAuKeyStoreFile();
    checkArgument(isRegularFile(auKeyStoreFile), "Key store file not found: %s", auKeyStoreFile);

    // Create a temporary certificate file in the same directory as the keystore file.
    Path certFile = Files.createTempFile(auKeyStoreFile.getParent(), null, cert.name);
    try {
      String content = toCrLfLines(cert.content);
      Files.writeString(certFile, content, StandardCharsets.UTF_8, TRUNCATE_EXISTING);
      importCertificate(context, certFile, alias);
    } finally {
      AuFiles.deleteQuietly(certFile);
    }
  }

  private static void importCertificate(TlsContext context, Path certFile, String alias)
      throws IOException {

    String keyStorePassword = context.getAuKeyStorePassword();

    List<String> command = Arrays.asList(
        "-importcert",
        "-keystore", context.getAuKeyStoreFile().toString(),
        "-file", certFile.toAbsolutePath().toString(),
        "-alias", alias,
        "-storepass:env", STORE_PASSWORD,
        "-noprompt"
    );

    try {
      String[] argArray = command.stream().toArray(String[]::new);
      runKeyTool(argArray, Map.of(STORE_PASSWORD, keyStorePassword));
      logger.info("Imported certificate {}", alias);
    } catch (Exception e) {
      throw new IOException("An exception occurred while importing certificate", e);
    }
  }

  private static void generateKeyPair(TlsContext context) throws IOException {
    Path auKeyStoreFile = context.getAuKeyStoreFile();
    checkArgument(!Files.exists(auKeyStoreFile), "Key store file already exists: %s", auKeyStoreFile);
    Files.createDirectories(auKeyStoreFile.getParent());

    String auUuid = context.getAuUuid();
    String keyStorePassword = context.getAuKeyStorePassword();

    // The key password equals the store password. The later import, CSR and certificate lookup
    // steps pass only the store password.
    List<String> command = Arrays.asList(
        "-genkeypair",
        "-alias", AU_KEY_ALIAS,
        "-keyalg", "RSA",
        "-dname", "CN=Acquisition." + auUuid + ",OU=OCI,O=NetApp,L=Waltham,S=MA,C=US",
        "-validity", "365",
        "-keysize", "2048",
        "-keystore", auKeyStoreFile.toAbsolutePath().toString(),
        "-keypass:env", STORE_PASSWORD,
        "-storepass:env", STORE_PASSWORD
    );

    try {
      String[] argArray = command.stream().toArray(String[]::new);
      runKeyTool(argArray, Map.of(STORE_PASSWORD, keyStorePassword));
    } catch (Exception e) {
      throw new IOException("An exception occurred while generating keypair", e);
    }
    // Permissions are restricted once keytool has created the store file.
    AuFiles.restrictFilePermissions(auKeyStoreFile);
  }


  private static Path generateCsr(TlsContext context) throws IOException {
    final Path auKeyStoreFile = context.getAuKeyStoreFile();
    checkArgument(isRegularFile(auKeyStoreFile), "Key store file not found: %s",
        auKeyStoreFile);

    // The CSR file is generated next to the keystore file.
    Path csrDir = auKeyStoreFile.getParent();

    // Delete any older CSR files
    AuFiles.deleteFilesOlderThan( csrDir, (file) -> nameEndsWith(file, CSR_FILE_EXTENSION),
      2L, DAYS);
    final Path csrFile = createUniquePath(csrDir, CSR_FILE_PREFIX, CSR_FILE_EXTENSION);

    String keyStorePassword = context.getAuKeyStorePassword();
    List<String> command = Arrays.asList(
        "-certreq",
        "-keystore", auKeyStoreFile.toAbsolutePath().toString(),
        "-alias", AU_KEY_ALIAS,
        "-storepass:env", STORE_PASSWORD,
        "-file", csrFile.toAbsolutePath().toString()
    );

    try {
      String[] argArray = command.stream().toArray(String[]::new);
      runKeyTool(argArray, Map.of(STORE_PASSWORD, keyStorePassword));

      return csrFile;
    } catch (Exception e) {
      throw new IOException("An exception occurred while generating csr", e);
    }
  }

  private static void runKeyTool(String[] args, Map<String, String> passwords) throws IOException {
    List<String> command = new ArrayList<>();
    command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
    command.addAll(Arrays.asList(args));
    executeKeyToolCommand(command, passwords);
  }

  private static void executeKeyToolCommand(List<String> command, Map<String, String> passwords)
      throws IOException {

    int status = executeCommand(
        ProcessSpec.builder()
            .command(command)
            .timeout(KEY_TOOL_TIMEOUT_SECONDS, SECONDS)
            .environment(passwords)
            .loggerPrefix("[keytool]")
            .build());
    if (status != 0) {
      throw new IOException("Failed to execute keytool command, see logs for details");
    }
  }

  private static ApiCert[] executeSignAuCertificateRequest(Path csrFile, TlsContext context)
      throws RequestException, IOException {

    ApiCert acqCsr = new ApiCert();
    // The CSR file name, for example "au-cert-<unique>.csr", is sent as the certificate name.
    acqCsr.name = csrFile.getFileName().toString();
    acqCsr.content = Files.readString(csrFile, UTF_8);

    return AuServiceApiSupplier.get().signCertificate(acqCsr, context);
  }

  private static Optional<X509Certificate> getAuCertificate() {
    try {
      // loadCurrentContext may fall back to migrating the legacy stores, so merely reading the
      // serial number can create and save a new context.
      return loadCurrentContext().flatMap(TlsUtils::getAuCertificate);
    } catch (IOException e) {
      logger.warn("Failed to load current TLS context: " + e.getMessage(), e);
      return Optional.empty();
    }
  }

  private static Optional<X509Certificate> getAuCertificate(TlsContext context) {
    X509Certificate auCertificate = null;

    try (InputStream in = Files.newInputStream(context.getAuKeyStoreFile())) {
      KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());

      String password = context.getAuKeyStorePassword();
      keystore.load(in, password.toCharArray());

      // Returns the certificate under AU_KEY_ALIAS. If the entry is missing or the store cannot be
      // loaded, the result is empty.
      auCertificate = (X509Certificate) keystore.getCertificate(AU_KEY_ALIAS);
    } catch (Exception e) {
      logger.warn("Failed to retrieve AU's certificate: " + e.getMessage(), e);
    }

    return Optional.ofNullable(auCertificate);
  }

  /**
   * Splits the string into lines and joins them again with "Carriage Return Line Feed" (CRLF)
   * separators, as expected by tools such as 'keytool' for PEM formatted certificates.
   *
   * @param multiLineString A string intended to have multiple lines.
   * @return The lines of the string separated by CRLF, or the input if it is null or empty.
   */
  static String toCrLfLines(String multiLineString) {
    // Lines are joined without a trailing separator, so "a\nb\n" becomes "a\r\nb". Null and empty
    // input are returned unchanged.
    return isEmpty(multiLineString) ? multiLineString :
        multiLineString.lines().collect(Collectors.joining("\r\n"));
  }
}
