/*
 * Turns an OID string into a Long taken from the MD5 digest of its UTF-8 bytes.
 */
package com.seldania.sanscreen.server.tables.idgenerator;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class OidIdGenerator {

	/**
	 * A single shared instance; getObjId is synchronized because a MessageDigest cannot be used by
	 * several threads at once.
	 */
	private static final MessageDigest md5MessageDigest;

	static {
	    try {
	        md5MessageDigest = MessageDigest.getInstance("MD5");
	    } catch(Exception ex) {
	        throw new RuntimeException(ex);
	    }
	}
	
	/*
	 * Converts a given OID string to a Long Id derived from its MD5 digest.
	 */
	public static synchronized Long getObjId(final String oid) {
		final byte[] utf8bytes = oid.getBytes(StandardCharsets.UTF_8);
	    final byte[] bytes = md5MessageDigest.digest(utf8bytes);

	    final BigInteger bigInt = new BigInteger(bytes);
	    // longValue keeps only the low 64 bits of the 16-byte digest, that is, its last eight
	    // bytes read as a signed number, before Math.abs is applied.
	    return Math.abs(bigInt.longValue());
	}
}
