/*
 * Converts strings to and from a Base32 text form built on the symbols A–Z and 2–7, with '8' used
 * as the padding character. encode takes the string's bytes in groups of five and writes eight
 * 5-bit symbols per group, leaving out trailing symbols rather than writing padding. decode strips
 * whitespace, upper-cases the input, pads it with '8' to a multiple of eight and reverses the bit
 * packing. The one shared instance holds no state.
 */
package com.zenronex.ikk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 编码工具
 */

public class Base32Codec {

    private final static Base32Codec instance = new Base32Codec();

    private Base32Codec() {
    }

    public static Base32Codec getInstance() {
        return instance;
    }

    /**
     * Index 32 is '8', which encode never emits because its symbols are 5-bit (0 to 31); decode
     * treats it as padding and stops reading a group at the first one.
     */
    private final static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ2345678";

    public String decode(String encoded) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] contentType = encoded.getBytes();
        for (int i = 0; i < contentType.length; i++) {
            char ch = (char) contentType[i];
            if (!Character.isWhitespace(ch)) {
                output.write((byte) Character.toUpperCase(ch));
            }
        }
        // Pads to whole 8-symbol groups; for example "MY" becomes "MY888888".
        while (output.size() % 8 != 0) {
            output.write((byte) '8');
        }
        byte[] bytes = output.toByteArray();
        output.reset();
        DataOutputStream err = new DataOutputStream(output);
        int toWrite = 0;

        for (int i = 0; i < bytes.length / 8; ++i) {
            short[] sa = new short[8];
            int[] ia = new int[5];
            // toWrite starts at 8 and drops by one per real symbol, so after the loop it counts
            // padding symbols; decodePadding turns that count into the number of bytes to emit,
            // and an unaccepted count or any symbol outside the alphabet makes decode return null.
            toWrite = 8;
            for (int k = 0; k < 8; k++) {
                if ((char) bytes[(i * 8) + k] == '8') {
                    break;
                }
                sa[k] = (short) ALPHABET.indexOf(bytes[(i * 8) + k]);
                if (sa[k] < 0) {
                    return null;
                }
                --toWrite;
            }
            toWrite = decodePadding(toWrite);
            if (toWrite < 0) {
                return null;
            }
            // Unread slots stay 0, so padding adds only zero bits; bits above the low byte, such
            // as those from sa[4] << 7, are dropped by the & 255 on write.
            ia[0] = ((sa[0] << 3) | (sa[1] >> 2));
            ia[1] = (((sa[1] & 3) << 6) | (sa[2] << 1) | (sa[3] >> 4));
            ia[2] = (((sa[3] & 15) << 4) | ((sa[4] >> 1) & 15));
            ia[3] = ((sa[4] << 7) | (sa[5] << 2) | (sa[6] >> 3));
            ia[4] = (((sa[6] & 7) << 5) | sa[7]);
            for (int m = 0; m < toWrite; ++m) {
                try {
                    err.writeByte((byte) (ia[m] & 255));
                } catch (IOException e) {
                    break;
                }
            }
        }
        return new String(output.toByteArray());
    }

    public String encode(String decoded) {
        byte[] bytes = decoded.getBytes();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // (length + 4) / 5 rounds up, so every group has at least one real byte and toWrite ends
        // in 1..5, a range encodePadding always maps to a count of symbols to omit.
        for (int i = 0; i < (bytes.length + 4) / 5; ++i) {
            short[] sa = new short[5];
            int[] ia = new int[8];
            int toWrite = 5;
            for (int k = 0; k < 5; ++k) {
                if (((i * 5) + k) < bytes.length) {
                    sa[k] = (short) (bytes[(i * 5) + k] & 255);
                } else {
                    sa[k] = 0;
                    --toWrite;
                }
            }
            // Example: "f" (byte 102) gives toWrite 1 and padding 6; ia[0] = 12 and ia[1] = 24, so
            // only "MY" is written.
            toWrite = encodePadding(toWrite);
            ia[0] = (byte) ((sa[0] >> 3) & 31);
            ia[1] = (byte) (((sa[0] & 7) << 2) | ((sa[1] >> 6) & 3));
            ia[2] = (byte) ((sa[1] >> 1) & 31);
            ia[3] = (byte) (((sa[1] & 1) << 4) | ((sa[2] >> 4) & 15));
            ia[4] = (byte) (((sa[2] & 15) << 1) | ((sa[3] >> 7) & 1));
            ia[5] = (byte) ((sa[3] >> 2) & 31);
            ia[6] = (byte) (((sa[3] & 3) << 3) | ((sa[4] >> 5) & 7));
            ia[7] = (byte) (sa[4] & 31);
            for (int m = 0; m < (ia.length - toWrite); ++m) {
                output.write(ALPHABET.charAt(ia[m]));
            }
        }
        return new String(output.toByteArray());
    }

    /**
     * Maps the real bytes in a group to the trailing symbols left out: 1 byte needs 2 symbols, 2
     * need 4, 3 need 5, 4 need 7 and 5 need all 8.
     */
    private static int encodePadding(int i) {
        switch (i) {
            case 1:
                return 6;
            case 2:
                return 4;
            case 3:
                return 3;
            case 4:
                return 1;
            case 5:
                return 0;
            default:
                return -1;
        }
    }


    /**
     * Inverse of encodePadding, from padding count to bytes decoded: 6 padding symbols (2 real)
     * yield 1 byte, while counts 2, 5, 7 and 8 match no byte length and give -1.
     */
    private static int decodePadding(int i) {
        switch (i) {
            case 0:
                return 5;
            case 1:
                return 4;
            case 3:
                return 3;
            case 4:
                return 2;
            case 6:
                return 1;
            default:
                return -1;
        }
    }

}
