package com.lanvezo.bdp.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificRecord;

/**
 * The avro utils.
 */
public class AvroUtils {

    private static String HEADER_FIELD_NAME = "header";

    private AvroUtils() {

    }

    /**
     * The parse schema string to schema.
     *
     * @param schemaString the schema string
     * @return the schema
     */
    public static Schema parseSchema(String schemaString) {
        // Schema.parse fails on malformed JSON; the full name read next is discarded.
        Schema schema = Schema.parse(schemaString);
        schema.getFullName();
        return schema;
    }

    /**
     * The parse schema input stream to schema.
     *
     * @param in the avro schema input stream
     * @return the schema
     * @throws IOException
     */
    public static Schema parseSchema(InputStream in) throws IOException {
        // Reads the stream to its end but never closes it; the caller owns the stream.
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            // Bytes are decoded with the platform default charset, one 4096-byte chunk at a time.
            out.append(new String(b, 0, n));
        }
        return parseSchema(out.toString());
    }

    /**
     * The parse avro schema file to schema.
     *
     * @param file the avro schema file
     * @return the schema
     * @throws IOException
     */
    public static Schema parseSchema(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            return parseSchema(fis);
        } finally {
            fis.close();
        }
    }

    /**
     * The get the header schema of the given schema.
     *
     * @param schema the schema
     * @return the schema
     * @throws SchemaFieldNotFoundException
     */
    public static Schema getHeaderSchema(Schema schema) throws SchemaFieldNotFoundException {
        // getField returns null when the schema has no field named "header".
        Schema.Field headerField = schema.getField(HEADER_FIELD_NAME);
        if (headerField != null) {
            return headerField.schema();
        } else {
            // The message carries the whole schema, pretty-printed, to show which fields exist.
            throw new SchemaFieldNotFoundException("field 'header' not found in schema: " + schema.toString(true));
        }
    }

    /**
     * The convert a list object to GenericRecord object.
     *
     * @param recordSchema the record schema
     * @param listObj      the source object list
     * @return GenericRecord
     * @throws IllegalAccessException
     */
    public static GenericRecord convertList2Record(Schema recordSchema, List<Object> listObj) throws IllegalAccessException {
        GenericRecord record = new GenericData.Record(recordSchema);
        // List index i fills schema field i, so the order must follow the schema; a list longer
        // than the field count fails, and fields beyond a shorter list stay null.
        for (int i = 0; i < listObj.size(); i++) {
            record.put(i, listObj.get(i));
        }
        return record;
    }

    /**
     * The convert a list object to avro bytes.
     *
     * @param recordSchema the record schema
     * @param listObj      the source object list
     * @return avro bytes
     * @throws IllegalAccessException
     * @throws java.io.IOException
     */
    public static byte[] convertList2AvroBytes(Schema recordSchema, List<Object> listObj) throws IllegalAccessException, IOException {
        GenericRecord record = convertList2Record(recordSchema, listObj);
        return convertRecord2AvroBytes(recordSchema, record);
    }

    /**
     * The convert the given POJO object to GenericRecord object.
     *
     * @param recordSchema the avro schema
     * @param obj          the POJO object
     * @return GenericRecord
     * @throws IllegalAccessException
     */
    public static GenericRecord convertPOJO2Record(Schema recordSchema, Object obj) throws IllegalAccessException {
        GenericRecord record = new GenericData.Record(recordSchema);
        // Only public fields, including inherited ones, are copied; each name must exist in the
        // schema, and schema fields with no public field stay null.
        Field[] fields = obj.getClass().getFields();

        for (Field field : fields) {
            record.put(field.getName(), field.get(obj));
        }

        return record;
    }

    /**
     * The convert the given POJO object to avro bytes.
     *
     * @param recordSchema the avro schema
     * @param obj          the POJO object
     * @return avro bytes
     * @throws IllegalAccessException
     * @throws java.io.IOException
     */
    public static byte[] convertPOJO2AvroBytes(Schema recordSchema, Object obj) throws IllegalAccessException, IOException {
        GenericRecord record = convertPOJO2Record(recordSchema, obj);
        return convertRecord2AvroBytes(recordSchema, record);
    }

    /**
     * The convert the given record to avro bytes.
     *
     * @param recordSchema the avro schema
     * @param record       the avro record
     * @return avro bytes
     * @throws IllegalAccessException
     * @throws java.io.IOException
     */
    public static byte[] convertRecord2AvroBytes(Schema recordSchema, GenericRecord record) throws IllegalAccessException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        DatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(recordSchema);
        // The binary encoder buffers, so the flush below must come before toByteArray or trailing
        // bytes are lost.
        Encoder encoder = EncoderFactory.get().binaryEncoder(out, null);
        writer.write(record, encoder);
        encoder.flush();
        // Closing a ByteArrayOutputStream has no effect; the bytes stay readable.
        out.close();

        // Raw binary datum with no schema or container header; it can only be read back with the
        // same schema.
        return out.toByteArray();
    }

    /**
     * The convert the given avro bytes to GenericRecord object.
     *
     * @param recordSchema the avro schema
     * @param recordBytes  the avro bytes
     * @return GenericRecord
     * @throws IOException
     */
    public static GenericRecord convertBytes2GenericRecord(Schema recordSchema, byte[] recordBytes) throws IOException {
        DatumReader<GenericData.Record> reader = new GenericDatumReader<GenericData.Record>(recordSchema);
        DecoderFactory decoderFactory = DecoderFactory.get();
        // The given schema serves as both writer and reader schema, and a null reuse argument
        // yields a new record on each call.
        return reader.read(null, decoderFactory.binaryDecoder(recordBytes, null));
    }

    /**
     * The convert the given avro bytes to SpecificRecord object.
     *
     * @param recordSchema the avro schema
     * @param recordBytes  the avro bytes
     * @return SpecificRecord
     * @throws java.io.IOException
     */
    public static SpecificRecord convertByte2SpecificRecord(Schema recordSchema, byte[] recordBytes) throws IOException {
        DatumReader<SpecificRecord> reader = new SpecificDatumReader<SpecificRecord>(recordSchema);
        DecoderFactory decoderFactory = DecoderFactory.get();
        // The bytes must have been written with this same schema.
        return reader.read(null, decoderFactory.binaryDecoder(recordBytes, null));
    }

    /**
     * Get the "subject" property of the schema.
     *
     * @param schema Schema
     * @return the subject property value
     */
    public static String getSubjectFromSchema(Schema schema) {
        // Null when the schema has no "subject" property.
        return schema.getProp("subject");
    }
}
