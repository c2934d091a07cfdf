/*
 * Loads the Encrypt native library once, when the class is initialized, and exposes encryption and
 * decryption routines implemented in native code, each taking a buffer with explicit lengths and
 * returning a byte.
 */
package com.zenronex.ikk.encrypt;

public class Encrypt {
	static {
		System.loadLibrary("Encrypt");
	}

	public native byte Decrypt(byte[] input, int input_len, byte[] output, int output_len);

	public native byte Encrypt(byte[] input, int input_len, byte[] output,int outout_len);

	public native byte DecryptByPubKey(byte[] input, int input_len, short publickey_id,int output_len);

	public native byte EncryptByPubKey(byte[] input, int input_len, short publickey_id,int output_len);

	public native byte TestDecryptByPubKey(byte[] input, int input_len, short publickey_id,int output_len);

	public native short GetPubKeyIdx();
}
