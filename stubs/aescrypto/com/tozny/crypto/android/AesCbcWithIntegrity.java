// Stand-in for java-aes-crypto's AesCbcWithIntegrity (as secure-preferences calls it): AES-128 in CBC mode with
// PKCS#5 padding and a random IV, authenticated by HMAC-SHA256 over IV and ciphertext (encrypt-then-MAC), on the
// JDK's crypto providers. Keys and ciphertexts travel as Base64 text joined with ':'.
package com.tozny.crypto.android;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcWithIntegrity {

    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER = "AES";
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int IV_LENGTH_BYTES = 16;
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final int HMAC_KEY_LENGTH_BITS = 256;
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String TEXT_ENCODING = "UTF-8";

    private static final SecureRandom RANDOM = new SecureRandom();

    private AesCbcWithIntegrity() {
    }

    /**
     * A new random encryption key and integrity key.
     */
    public static SecretKeys generateKey() throws GeneralSecurityException {
        // The library first calls its PRNG fix before generating keys; this stub does not.
        KeyGenerator generator = KeyGenerator.getInstance(CIPHER);
        generator.init(AES_KEY_LENGTH_BITS, RANDOM);
        SecretKey confidentialityKey = generator.generateKey();
        byte[] integrityKeyBytes = new byte[HMAC_KEY_LENGTH_BITS / 8];
        RANDOM.nextBytes(integrityKeyBytes);
        return new SecretKeys(confidentialityKey, new SecretKeySpec(integrityKeyBytes, HMAC_ALGORITHM));
    }

    /**
     * Both keys derived from the password and salt with PBKDF2 (the first 128 bits encrypt, the next 256 bits
     * authenticate).
     */
    public static SecretKeys generateKeyFromPassword(String password, byte[] salt, int iterations)
            throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations,
                AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS);
        byte[] keyBytes = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(spec).getEncoded();
        byte[] confidentialityKeyBytes = Arrays.copyOfRange(keyBytes, 0, AES_KEY_LENGTH_BITS / 8);
        byte[] integrityKeyBytes = Arrays.copyOfRange(keyBytes, AES_KEY_LENGTH_BITS / 8, keyBytes.length);
        return new SecretKeys(new SecretKeySpec(confidentialityKeyBytes, CIPHER),
                new SecretKeySpec(integrityKeyBytes, HMAC_ALGORITHM));
    }

    /**
     * The keys back from the text SecretKeys.toString() gives.
     */
    public static SecretKeys keys(String keysStr) throws InvalidKeyException {
        String[] parts = keysStr.split(":");
        if (parts.length != 2) {
            throw new InvalidKeyException("Cannot parse aesKey:hmacKey");
        }
        byte[] confidentialityKey;
        byte[] integrityKey;
        try {
            confidentialityKey = Base64.getDecoder().decode(parts[0]);
            integrityKey = Base64.getDecoder().decode(parts[1]);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException("Keys are not Base64", e);
        }
        if (confidentialityKey.length != AES_KEY_LENGTH_BITS / 8 || integrityKey.length != HMAC_KEY_LENGTH_BITS / 8) {
            throw new InvalidKeyException("Wrong key length");
        }
        return new SecretKeys(new SecretKeySpec(confidentialityKey, CIPHER),
                new SecretKeySpec(integrityKey, HMAC_ALGORITHM));
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes(TEXT_ENCODING));
        byte[] mac = generateMac(iv, cipherText, secretKeys.getIntegrityKey());
        return new CipherTextIvMac(cipherText, iv, mac);
    }

    /**
     * Checks the MAC before decrypting; a text altered or made with other keys throws GeneralSecurityException.
     */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] expectedMac = generateMac(civ.iv, civ.cipherText, secretKeys.getIntegrityKey());
        if (!MessageDigest.isEqual(expectedMac, civ.mac)) {
            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(civ.iv));
        return new String(cipher.doFinal(civ.cipherText), TEXT_ENCODING);
    }

    private static byte[] generateMac(byte[] iv, byte[] cipherText, SecretKey integrityKey)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(integrityKey);
        mac.update(iv);
        return mac.doFinal(cipherText);
    }

    /**
     * The encryption key and the integrity (MAC) key.
     */
    public static class SecretKeys {

        private final SecretKey mConfidentialityKey;
        private final SecretKey mIntegrityKey;

        private SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            mConfidentialityKey = confidentialityKey;
            mIntegrityKey = integrityKey;
        }

        private SecretKey getConfidentialityKey() {
            return mConfidentialityKey;
        }

        private SecretKey getIntegrityKey() {
            return mIntegrityKey;
        }

        /**
         * "encryptionKey:integrityKey", each Base64; keys(String) reads it back.
         */
        @Override
        public String toString() {
            return Base64.getEncoder().encodeToString(mConfidentialityKey.getEncoded()) + ":"
                    + Base64.getEncoder().encodeToString(mIntegrityKey.getEncoded());
        }
    }

    /**
     * A ciphertext with its IV and MAC.
     */
    public static class CipherTextIvMac {

        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        private CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }

        /**
         * Reads the "iv:mac:cipherText" text (each Base64) that toString() gives; IllegalArgumentException when
         * it is not in that form.
         */
        public CipherTextIvMac(String base64IvAndCiphertext) {
            String[] parts = base64IvAndCiphertext.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }
            iv = Base64.getDecoder().decode(parts[0]);
            mac = Base64.getDecoder().decode(parts[1]);
            cipherText = Base64.getDecoder().decode(parts[2]);
        }

        @Override
        public String toString() {
            return Base64.getEncoder().encodeToString(iv) + ":" + Base64.getEncoder().encodeToString(mac) + ":"
                    + Base64.getEncoder().encodeToString(cipherText);
        }
    }
}
