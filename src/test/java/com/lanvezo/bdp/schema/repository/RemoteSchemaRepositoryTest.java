/*
 * Runs RemoteSchemaRepository's four look-ups over HTTP against SchemaRegistryServer, which serves
 * the same file as LocalSchemaRepositoryTest, and expects the same IDs and versions. Failures, an
 * unknown subject or a URL with no listener, must arrive as SchemaRepositoryException, and the
 * factory must keep a remote repository by name.
 */
package com.lanvezo.bdp.schema.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.lanvezo.bdp.schema.SchemaMetadata;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import schemaregistry.SchemaRegistryServer;

// Against the Schema Registry stand-in (stubs/), serving the local repository's example/schemas.jsonl
public class RemoteSchemaRepositoryTest {
    private static HttpServer registry;
    private static String url;

    @BeforeClass
    public static void startRegistry() throws Exception {
        registry = SchemaRegistryServer.start(0, LocalSchemaRepositoryTest.SCHEMAS);
        // Port 0 lets the system choose; the URL uses the port the server actually bound.
        url = "http://127.0.0.1:" + registry.getAddress().getPort();
    }

    @AfterClass
    public static void stopRegistry() {
        registry.stop(0);
    }

    @Test
    public void looksUpByIdLatestVersionAndSchemaOverRest() throws Exception {
        RemoteSchemaRepository repository = new RemoteSchemaRepository(url);
        assertEquals(LocalSchemaRepositoryTest.ORDER, repository.getSchemaMetadataByID(3).getSchema());

        SchemaMetadata latest = repository.getLatestSchemaMetadata("user");
        assertEquals(Integer.valueOf(2), latest.getVersion());
        assertEquals(Integer.valueOf(2), latest.getId());

        SchemaMetadata byVersion = repository.getSchemaMetadataByVersion("user", 1);
        assertEquals(Integer.valueOf(1), byVersion.getId());
        // A repeated look-up returns the very same object rather than a newly built one.
        assertSame(byVersion, repository.getSchemaMetadataByVersion("user", 1));

        SchemaMetadata bySchema = repository.getSchemaMetadataBySchema("order", LocalSchemaRepositoryTest.ORDER);
        assertEquals(Integer.valueOf(3), bySchema.getId());
        // The answer to the schema look-up carries the version too, since the server sends a whole
        // SchemaMetadata.
        assertEquals(Integer.valueOf(1), bySchema.getVersion());
    }

    @Test
    public void unknownSubjectAndUnreachableRegistryAreRefused() {
        assertThrows(SchemaRepositoryException.class, () -> new RemoteSchemaRepository(url).getLatestSchemaMetadata("nobody"));
        // Port 1 on loopback normally has no listener, so the connection fails and the repository
        // must report that failure as SchemaRepositoryException.
        assertThrows(SchemaRepositoryException.class, () -> new RemoteSchemaRepository("http://127.0.0.1:1").getSchemaMetadataByID(1));
    }

    @Test
    public void namedRemoteRepositoryIsKeptByName() throws Exception {
        BaseSchemaRepository repository = SchemaRepositoryFactory.initSchemaRepository("remote", url, SchemaRepositoryType.REMOTE);
        assertEquals(Integer.valueOf(3), repository.getSchemaMetadataByID(3).getId());
        assertSame(repository, SchemaRepositoryFactory.createSchemaRepository("remote"));
    }
}
