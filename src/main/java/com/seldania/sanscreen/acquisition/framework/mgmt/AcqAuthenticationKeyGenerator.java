/*
 * Builds and runs keytool commands for the acquisition keystore under KEY_PATH: generating its RSA
 * key pair, writing a signing request, and importing a root CA certificate and a signed
 * certificate, each with a fixed file name in that directory. Each run method builds its list with
 * the matching generate...Command method and passes it to executeProcess, which supplies the
 * keystore password through the environment. isAUCertificateExpired reads the signed certificate's
 * expiry and caches it in a static field shared by all callers. cleanAUCertificates deletes the
 * files in the key directory.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.util.FileUtils;
import com.seldania.sanscreen.acquisition.util.KeystoreUtils;
import com.seldania.sanscreen.acquisition.util.SecurityUtils;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AcqAuthenticationKeyGenerator {
	
	private static final Logger logger = LogManager.getLogger();
	
	public static final Path KEY_PATH = Paths.get(SystemUtil.getAuRuntimeDir(),
            "conf", "acqkeys");
	/**
	 * Null until isAUCertificateExpired finds a matching certificate; once set, it answers every
	 * later call while the keystore file exists, whatever uuid is passed, and nothing in this
	 * class resets it.
	 */
	private static Date certificateExpiryDate = null;
	// keytool reads the keystore password from this variable of its environment (see executeProcess)
	private static final String PASSWORD_VARIABLE = "KEYSTORE_PASSWORD";

	// expose the key directory as a system property
	static{
		System.setProperty("keyStorePath", KEY_PATH.toString());
	}


	public static List<String> generateKeyPairCommand(String acqUuid) throws FrameworkException {
		try {
			// Creates any missing parent directories; an IOException is only printed, so the
			// command is still returned.
			Files.createDirectories(KEY_PATH);
			if(Files.notExists(KEY_PATH)){
				throw new FrameworkException("Failed to create the directory structure");
			}
		}catch(IOException e){
			System.out.println("unable to create directories");
		}

		// The same password is used for both the key and the store. Every command, this one too,
		// reads it back through getKeystorePassword.
		SecurityUtils.setupKeystorePasswordInVault("keystore_new_password");
		// For example, with java.home /opt/jre on Unix the first element is /opt/jre/bin/keytool.
		// The key is 2048-bit RSA valid for 365 days, and its subject carries the UUID that
		// isAUCertificateExpired later matches.
		return new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator") + "keytool",
				"-genkeypair",
				"-alias","acquisition",
				"-keyalg","RSA",
				"-dname","CN=Acquisition." + acqUuid +",OU=OCI,O=Example Corp,L=Exampletown,S=EX,C=US" ,
				"-validity","365",
				"-keysize","2048",
				"-keystore" , KEY_PATH.toString() +  System.getProperty("file.separator") + "acq-keystore.jks",
				"-keypass:env", PASSWORD_VARIABLE,
				"-storepass:env", PASSWORD_VARIABLE));
	}

	public static void generateKeyPair(String acqUuid) throws FrameworkException {
		List<String> acqKeyCommand = generateKeyPairCommand(acqUuid);
		executeProcess(acqKeyCommand);
		// Owner and group get read and write access to the new keystore, others none.
		FileUtils.restrictFilePermissions(KEY_PATH.resolve("acq-keystore.jks").toFile(), "rw-rw----");
	}

	public static void generateCSR() throws FrameworkException{
		List<String> csrCommand = generateCSRCommand();
			executeProcess(csrCommand);

	}

	/**
	 * Only checks that the key directory exists, so generateKeyPair must already have made the
	 * keystore and its "acquisition" key; the request goes to acq.csr in that directory.
	 */
	public static List<String> generateCSRCommand() throws FrameworkException{
		if(Files.notExists(KEY_PATH)){
			throw new FrameworkException("Failed to find the directory structure");
		}

		return new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator") + "keytool",
				"-keystore", KEY_PATH.toString() +  System.getProperty("file.separator") + "acq-keystore.jks",
				"-certreq",
				"-alias", "acquisition",
				"-storepass:env", PASSWORD_VARIABLE,
				"-file", KEY_PATH.toString() +  System.getProperty("file.separator") + "acq.csr" ));
	}

	public static List<String> generateImportRootCACommand() throws FrameworkException  {
		// -noprompt makes keytool store the root CA as a trusted entry under au-rootca without
		// asking for confirmation.
		return new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator") + "keytool",
				"-import",
				"-keystore", KEY_PATH.toString() +  System.getProperty("file.separator") + "acq-keystore.jks",
				"-file", KEY_PATH.toString() +  System.getProperty("file.separator") + "au-rootca.crt",
				"-alias" ,"au-rootca", "-storepass:env", PASSWORD_VARIABLE, "-noprompt"));
	}


	public static void importRootCACertificate() throws FrameworkException {
		List<String> importCommand = generateImportRootCACommand();
		executeProcess(importCommand);
	}

	public static void importSignedCertificate() throws FrameworkException {
		List<String> importSignedCertCommand = generateImportSignedCertCommand();
		executeProcess(importSignedCertCommand);
	}

	/**
	 * Importing under the key's alias makes keytool treat acq-signed.crt as the reply to the
	 * request and replace the self-signed certificate; keytool must be able to chain it to a
	 * trusted certificate, such as au-rootca.
	 */
	public static List<String> generateImportSignedCertCommand() throws FrameworkException {
		return new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator") + "keytool",
				"-import",
				"-keystore", KEY_PATH.toString() +  System.getProperty("file.separator") + "acq-keystore.jks",
				"-file", KEY_PATH.toString() +  System.getProperty("file.separator") + "acq-signed.crt",
				"-alias" ,"acquisition",
				"-storepass:env", PASSWORD_VARIABLE));
	}

	private static void executeProcess(List<String> command) throws FrameworkException {
		try{
			// The password goes in keytool's environment, which other users cannot read as they can
			// read its arguments.
			KeystoreUtils.executeProcess(command, Map.of(PASSWORD_VARIABLE, SecurityUtils.getKeystorePassword()));
		}catch(IOException ioEx){
			// Any password option the command holds is masked before going into the message.
			throw new FrameworkException("Failed to run the command " + KeystoreUtils.maskPasswords(command), ioEx);
		}
	}

	public static boolean isAUCertificateExpired(String acquisitionUuid) throws FrameworkException {
		if(Files.notExists(KEY_PATH.resolve("acq-keystore.jks"))) {
			return true; //we donot have cert shouldgenerate one
		}
		// A cached date skips reloading the keystore, but it is still compared with the current
		// time on each call.
		if(certificateExpiryDate != null){
			return certificateExpiryDate.before(new Date());
		}
		// Opened with the platform's default keystore type and the same vault password the keytool
		// commands use.
		try(InputStream is = new FileInputStream(KEY_PATH.resolve("acq-keystore.jks").toFile())){
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			String passwd = SecurityUtils.getKeystorePassword();
			keyStore.load(is, passwd.toCharArray());
			Enumeration<String> aliases = keyStore.aliases();

			while(aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (alias.equals("acquisition")){
					Certificate[] certificateChain = keyStore.getCertificateChain("acquisition");
					for(Certificate certificate: certificateChain){
						if(certificate instanceof X509Certificate){
							X509Certificate x509Certificate = (X509Certificate) certificate;
							Principal issuer = x509Certificate.getIssuerDN();
							Principal subject = x509Certificate.getSubjectDN();
							// Only the CA-signed certificate qualifies, so the self-signed one
							// from generateKeyPair is skipped: its issuer equals its own
							// CN=Acquisition. subject.
							if(issuer.getName() != null && issuer.getName().startsWith("CN=AU Service")
									&& subject.getName() != null && subject.getName().startsWith("CN=Acquisition."+acquisitionUuid)) {
								certificateExpiryDate = x509Certificate.getNotAfter();
								return certificateExpiryDate.before(new Date());
							}
						}
					}
				}
			}
		}catch(Exception e){
			throw new FrameworkException("Unable to find the expiry of the acquisition keystore. Error:" + e.getMessage(), e);
		}
		// Reached when nothing in the "acquisition" chain matches, such as before the signed
		// certificate is imported; this counts as expired and nothing is cached.
		return true;
	}

	public static void cleanAUCertificates(){
		File directory = KEY_PATH.toFile();
		// Lists only regular files directly in the key directory, so subdirectories are left
		// alone; listFiles returns null if the directory is missing or unreadable.
		File[] files = directory.listFiles(File::isFile);
		if (files != null) {
			for (File file : files) {
				try {
					// A failed deletion is logged and the loop goes on to the next file.
					Files.delete(file.toPath());
				} catch (IOException e) {
					logger.warn("Failed to delete file " + file.getAbsolutePath() + ". " + e.getMessage());
				}
			}
		}
	}
}
