/*
 * Checks files in a deploy directory. One method verifies a detached SHA1withDSA signature over
 * manifest.txt using the key in public_key.txt. The other tests whether a file starts with the ZIP
 * header. The key file and the signature file hold Base64 text, which is decoded before use.
 */
package com.seldania.acqutil.signing;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Base64;

public class SigningUtils {

	public static boolean isValidAuImageManifest(File deployDir) throws Exception {

		File publicKeyFile = new File(deployDir, "public_key.txt");
		File manifestFile = new File(deployDir, "manifest.txt");
		File signatureFile = new File(deployDir, "signature.txt");

		try (FileInputStream signatureIs = new FileInputStream(signatureFile);
			 FileInputStream fis = new FileInputStream(manifestFile);
			 BufferedInputStream bis = new BufferedInputStream(fis);){

			// Extract the public key
			final byte [] publicKey64Bytes = Files.readAllBytes(publicKeyFile.toPath());
			final byte [] publicKeyBytes = Base64.decodeBase64(publicKey64Bytes);
	
			// The decoded key bytes must be an X.509 encoding of a DSA public key; anything else
			// makes generatePublic throw, and the exception leaves the method.
			final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
			final KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
			final PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
	
			// Extract the signature
			final byte [] signatureBytes64 = new byte[signatureIs.available()];
			signatureIs.read(signatureBytes64);
			signatureIs.close();
			
			final byte [] signatureBytes = Base64.decodeBase64(signatureBytes64);
	
			final Signature signature = java.security.Signature.getInstance("SHA1withDSA", "SUN");
			signature.initVerify(publicKey);
			
			// Read the data and verify the signature against it
			byte[] buf = new byte[1024];
			int len;
			// The manifest is fed to the verifier in chunks of up to 1024 bytes until read returns
			// -1, so the whole file is the signed content.
			while((len = bis.read(buf)) >= 0) {
			    signature.update(buf, 0, len);
			}
			
			// Returns false when the signature does not match; a signature that cannot be parsed
			// makes verify throw a SignatureException instead.
			return signature.verify(signatureBytes);
		}		
	}
	
	/**
	 * Read first 4 bytes from file; interpret as integer; compared with ZIP header.
	 * @param f file to be tested
	 * @return true if f is a ZIP archive
	 */
	public static boolean isZip(File f) {
		final int zipHeader = 0x504b0304;
		try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			// readInt reads the first four bytes big-endian, so they must appear in the same order
			// as zipHeader. A file shorter than four bytes raises EOFException and yields false,
			// as does a file that cannot be opened.
			return zipHeader == dis.readInt();
		} catch (IOException e) {
			return false;
		}
	}
}
