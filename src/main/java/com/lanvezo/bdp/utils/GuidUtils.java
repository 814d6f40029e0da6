/*
 * Turns a random UUID into 16 bytes: the high half at offsets 0 to 7, then the low half at 8 to
 * 15, each written big-endian.
 */
package com.lanvezo.bdp.utils;

import java.util.UUID;

public class GuidUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Create GUID byte array.
     *
     * @return GUID byte array.
     */
    public static byte[] getGuid() {
        UUID uuid = UUID.randomUUID();
        long lsb = uuid.getLeastSignificantBits();
        long msb = uuid.getMostSignificantBits();
        byte[] bys = new byte[16];

        // Byte i is shifted by (7-i)*8 bits, so i=0 takes bits 56 to 63.
        for (int i = 0, j = 8; i < 8; i++, j++) {
            bys[i] = (byte) ((msb >>> (7 - i) * 8) & 0xFF);
            bys[j] = (byte) ((lsb >>> (7 - i) * 8) & 0xFF);
        }

        return bys;
    }

}
