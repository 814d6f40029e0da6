/*
 * Checks AvroUtils against a plain User schema and the generated Ping and Header classes: parsing
 * a schema from a string, a stream and a file to equal results, finding the header field's schema,
 * and encoding to Avro bytes and decoding back.
 */
package com.lanvezo.bdp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.junit.Test;

public class AvroUtilsTest {
    private static final File PING_SCHEMA = new File("src/test/avro/Ping.avsc");
    private static final Schema USER = AvroUtils.parseSchema("{\"type\":\"record\",\"name\":\"User\",\"fields\":["
            + "{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"age\",\"type\":\"int\"}]}");

    /**
     * Field order and values match the list used below, so the object must encode to exactly the
     * list's bytes.
     */
    public static class User {
        public String name = "Ada";
        public Integer age = 36;
    }

    @Test
    public void parsesSchemaFromStringStreamAndFile() throws Exception {
        Schema fromFile = AvroUtils.parseSchema(PING_SCHEMA);
        try (InputStream in = new FileInputStream(PING_SCHEMA)) {
            assertEquals(fromFile, AvroUtils.parseSchema(in));
        }
        assertEquals(fromFile, AvroUtils.parseSchema(new String(Files.readAllBytes(PING_SCHEMA.toPath()))));
        assertEquals(Ping.getClassSchema(), fromFile);
        assertEquals("ping", AvroUtils.getSubjectFromSchema(fromFile));
    }

    @Test
    public void headerSchemaIsRequired() throws Exception {
        assertEquals(Header.getClassSchema(), AvroUtils.getHeaderSchema(Ping.getClassSchema()));
        // USER has no header field, so the look-up throws instead of returning null.
        assertThrows(SchemaFieldNotFoundException.class, () -> AvroUtils.getHeaderSchema(USER));
    }

    @Test
    public void listAndPojoEncodeAlikeAndDecodeToGenericRecord() throws Exception {
        byte[] fromList = AvroUtils.convertList2AvroBytes(USER, Arrays.<Object>asList("Ada", 36));
        assertArrayEquals(fromList, AvroUtils.convertPOJO2AvroBytes(USER, new User()));
        GenericRecord record = AvroUtils.convertBytes2GenericRecord(USER, fromList);
        assertEquals("Ada", record.get("name").toString());
        // Avro reads strings back as Utf8, hence toString before comparing; the int comes back as
        // a boxed Integer.
        assertEquals(36, record.get("age"));
    }

    @Test
    public void bytesDecodeToTheGeneratedSpecificRecord() throws Exception {
        // The header wraps a fresh 16-byte GUID, and the decoded record must equal the original
        // field by field.
        Ping ping = Ping.newBuilder().setHeader(new Header(ByteBuffer.wrap(GuidUtils.getGuid()))).setMsg("hi").build();
        byte[] bytes = AvroUtils.convertRecord2AvroBytes(Ping.getClassSchema(), ping);
        assertEquals(ping, AvroUtils.convertByte2SpecificRecord(Ping.getClassSchema(), bytes));
    }
}
