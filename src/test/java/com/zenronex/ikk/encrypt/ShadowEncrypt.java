package com.zenronex.ikk.encrypt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import liveserver.PacketCipher;

/**
 * Stands in for the native library libEncrypt under Robolectric: the class loads no library, and its native
 * methods apply liveserver.PacketCipher. Registered in robolectric.properties.
 */
@Implements(Encrypt.class)
public class ShadowEncrypt {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected byte Encrypt(byte[] input, int inputLen, byte[] key, int type) {
		PacketCipher.apply(input, inputLen, key);
		return 0;
	}

	@Implementation
	protected byte Decrypt(byte[] input, int inputLen, byte[] key, int type) {
		PacketCipher.apply(input, inputLen, key);
		return 0;
	}

	@Implementation
	protected byte EncryptByPubKey(byte[] input, int inputLen, short keyIdx, int type) {
		PacketCipher.apply(input, inputLen, PacketCipher.publicKey(keyIdx));
		return 0;
	}

	@Implementation
	protected byte DecryptByPubKey(byte[] input, int inputLen, short keyIdx, int type) {
		PacketCipher.apply(input, inputLen, PacketCipher.publicKey(keyIdx));
		return 0;
	}

	@Implementation
	protected short GetPubKeyIdx() {
		return PacketCipher.PUBLIC_KEY_INDEX;
	}
}
