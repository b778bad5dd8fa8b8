/*
 * Hybrid encryption for vault values. encrypt wraps a new AES-256 key with RSA-OAEP and seals the
 * UTF-8 value with AES-GCM, and decrypt reverses this with the private key. The two methods share
 * the byte layout, the cipher names and the IV length, so a change to one must be made to the
 * other.
 */
package com.soltevo.oci.common.vault;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption with a vault's key pair: a value is encrypted with a fresh AES key, and that key with
 * the RSA public key. The Base64 result holds the length of the encrypted key (2 bytes), the
 * encrypted key, the 12-byte IV and the AES-GCM cipher text.
 */
public final class VaultUtils {
    private static final String RSA = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String AES = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    /**
     * One shared SecureRandom makes every IV, and each value gets a fresh AES key, so a repeated
     * IV is never paired with the same key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private VaultUtils() {
    }

    public static String encodePublicKey(PublicKey publicKey) {
        return Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    public static String encrypt(PublicKey publicKey, String value) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            SecretKey secretKey = keyGenerator.generateKey();
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.WRAP_MODE, publicKey);
            byte[] wrappedKey = rsa.wrap(secretKey);

            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher aes = Cipher.getInstance(AES);
            aes.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            // GCM appends a 16-byte tag, so the cipher text is the UTF-8 length plus 16.
            byte[] cipherText = aes.doFinal(value.getBytes(StandardCharsets.UTF_8));

            // With a 2048-bit key the wrapped key is 256 bytes, so encrypting abc gives 2 + 256 +
            // 12 + 19 = 289 bytes, or 388 Base64 characters.
            ByteBuffer out = ByteBuffer.allocate(2 + wrappedKey.length + IV_LENGTH + cipherText.length);
            out.putShort((short) wrappedKey.length).put(wrappedKey).put(iv).put(cipherText);
            return Base64.getEncoder().encodeToString(out.array());
        } catch (GeneralSecurityException e) {
            throw new VaultException("Failed to encrypt value: " + e.getMessage(), e);
        }
    }

    public static String decrypt(PrivateKey privateKey, String encodedValue) {
        try {
            ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(encodedValue));
            // Bad Base64, a negative or oversized length, or a buffer too short for the IV all
            // throw runtime exceptions. The catch below turns these into VaultException, just as
            // it does a failed tag check.
            byte[] wrappedKey = new byte[in.getShort()];
            in.get(wrappedKey);
            byte[] iv = new byte[IV_LENGTH];
            in.get(iv);
            byte[] cipherText = new byte[in.remaining()];
            in.get(cipherText);

            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.UNWRAP_MODE, privateKey);
            SecretKey secretKey = (SecretKey) rsa.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
            Cipher aes = Cipher.getInstance(AES);
            // If any byte of the IV or the cipher text has changed, doFinal fails the GCM tag
            // check.
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getEncoded(), "AES"), new GCMParameterSpec(128, iv));
            return new String(aes.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new VaultException("Failed to decrypt value: " + e.getMessage(), e);
        }
    }
}
