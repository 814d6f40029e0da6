/*
 * Loads example/schemas.jsonl into LocalSchemaRepository and checks each look-up, by ID, by
 * subject and version, latest for a subject and by subject and schema, along with the failures for
 * unknown keys and a missing file. It also checks that SchemaRepositoryFactory returns the same
 * object it built earlier under a name.
 */
package com.lanvezo.bdp.schema.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.lanvezo.bdp.schema.SchemaMetadata;
import com.lanvezo.bdp.utils.AvroUtils;

import org.apache.avro.Schema;
import org.junit.Test;

// example/schemas.jsonl: "user" version 2 (ID 2) written before version 1 (ID 1), "order" version 1 (ID 3),
// and "order-archive" version 1 (ID 4) with the same schema as "order"
public class LocalSchemaRepositoryTest {
    /**
     * Shared with RemoteSchemaRepositoryTest, whose registry serves this same file, so both
     * repositories must give the same answers.
     */
    static final String SCHEMAS = "example/schemas.jsonl";
    static final Schema ORDER = AvroUtils.parseSchema("{\"type\":\"record\",\"name\":\"Order\","
            + "\"namespace\":\"com.lanvezo.example\",\"fields\":[{\"name\":\"id\",\"type\":\"long\"}]}");

    @Test
    public void looksUpByIdLatestVersionAndSchema() throws Exception {
        LocalSchemaRepository repository = new LocalSchemaRepository(SCHEMAS);
        SchemaMetadata byId = repository.getSchemaMetadataByID(1);
        assertEquals("user", byId.getSubject());
        assertEquals(Integer.valueOf(1), byId.getVersion());

        // Version 2 comes first in the file, so the latest must be picked by version number, not
        // by line order.
        SchemaMetadata latest = repository.getLatestSchemaMetadata("user");
        assertEquals(Integer.valueOf(2), latest.getVersion());
        assertEquals(Integer.valueOf(2), latest.getId());
        // The same instance the ID look-up returned, not an equal copy.
        assertSame(byId, repository.getSchemaMetadataByVersion("user", 1));
        assertEquals(Integer.valueOf(3), repository.getSchemaMetadataBySchema("order", ORDER).getId());
        // The same schema gives ID 3 under "order" and ID 4 under "order-archive", so the subject
        // takes part in the match.
        assertEquals(Integer.valueOf(4), repository.getSchemaMetadataBySchema("order-archive", ORDER).getId());
    }

    @Test
    public void unknownLookUpsAndMissingFileAreRefused() throws Exception {
        LocalSchemaRepository repository = new LocalSchemaRepository(SCHEMAS);
        assertThrows(SchemaRepositoryException.class, () -> repository.getSchemaMetadataByID(99));
        assertThrows(SchemaRepositoryException.class, () -> repository.getLatestSchemaMetadata("nobody"));
        assertThrows(SchemaRepositoryException.class, () -> repository.getSchemaMetadataByVersion("user", 9));
        assertThrows(SchemaRepositoryException.class, () -> repository.getSchemaMetadataByVersion("nobody", 1));
        assertThrows(SchemaRepositoryException.class, () -> repository.getSchemaMetadataBySchema("user",
                AvroUtils.parseSchema("{\"type\":\"record\",\"name\":\"Other\",\"fields\":[]}")));
        // A missing file fails already in the constructor, as SchemaRepositoryException.
        assertThrows(SchemaRepositoryException.class, () -> new LocalSchemaRepository("example/no-such-file.jsonl"));
    }

    @Test
    public void namedLocalRepositoryIsKeptByName() throws Exception {
        BaseSchemaRepository repository = SchemaRepositoryFactory.initSchemaRepository("local", SCHEMAS, SchemaRepositoryType.LOCAL);
        assertEquals(Integer.valueOf(2), repository.getLatestSchemaMetadata("user").getVersion());
        assertSame(repository, SchemaRepositoryFactory.createSchemaRepository("local"));
        // A name never passed to initSchemaRepository is refused rather than built on demand.
        assertThrows(SchemaRepositoryException.class, () -> SchemaRepositoryFactory.createSchemaRepository("unknown"));
    }
}
