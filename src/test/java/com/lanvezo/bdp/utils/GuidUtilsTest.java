package com.lanvezo.bdp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class GuidUtilsTest {

    @Test
    public void guidIsARandomUuidMostSignificantBytesFirst() {
        byte[] guid = GuidUtils.getGuid();
        // 16 bytes is the 128 bits of a UUID.
        assertEquals(16, guid.length);
        assertEquals(4, (guid[6] >> 4) & 0xF);  // the version 4 nibble of the most significant half
        assertEquals(2, (guid[8] >> 6) & 0x3);  // the IETF variant bits of the least significant half
        // Two calls must differ, which random UUIDs make practically certain.
        assertFalse(Arrays.equals(guid, GuidUtils.getGuid()));
    }
}
