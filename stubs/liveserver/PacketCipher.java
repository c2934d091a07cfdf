/*
 * Stand-in for the packet cipher of the app's native library libEncrypt (com.zenronex.ikk.encrypt.Encrypt
 * declares it native; the library is not available). It transforms a packet body in place, keeping its
 * length: AES in counter mode under the 16-byte session key that the handshake hands out, or, before that,
 * under the public key of the given index. The live server stand-in and the test-scope Robolectric shadow of
 * Encrypt (src/test/java/com/zenronex/ikk/encrypt/ShadowEncrypt) both use it.
 */
package liveserver;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PacketCipher {

    /** The index of the one public key this library knows. */
    public static final short PUBLIC_KEY_INDEX = 1;

    private PacketCipher() {
    }

    /** Encrypts or decrypts (the same operation) len bytes of data in place under key. */
    public static void apply(byte[] data, int len, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            byte[] out = c.doFinal(data, 0, len);
            System.arraycopy(out, 0, data, 0, len);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key of an index. */
    public static byte[] publicKey(short index) {
        try {
            return MessageDigest.getInstance("MD5").digest(("libEncrypt public key " + index).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
