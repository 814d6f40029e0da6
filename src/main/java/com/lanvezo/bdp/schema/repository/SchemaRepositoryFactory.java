/*
 * Keeps a static, process-wide registry of schema repositories keyed by name. initSchemaRepository
 * creates and registers a repository, while createSchemaRepository only fetches one already
 * registered, so init must run first.
 */
package com.lanvezo.bdp.schema.repository;

import java.util.HashMap;
import java.util.Map;

public class SchemaRepositoryFactory {
    private static Map<String, BaseSchemaRepository> schemaRepositoryMap = new HashMap<>();

    public static BaseSchemaRepository initSchemaRepository(String repositoryName,
                                                            String repositoryURL,
                                                            SchemaRepositoryType schemaRepositoryType)
            throws SchemaRepositoryException {
        // An existing name returns the registered repository even when the URL or type passed now
        // differ, so the first registration wins.
        if (schemaRepositoryMap.containsKey(repositoryName)) {
            return schemaRepositoryMap.get(repositoryName);
        }

        BaseSchemaRepository baseSchemaRepository = null;
        if (schemaRepositoryType.equals(SchemaRepositoryType.LOCAL)) {
            baseSchemaRepository = new LocalSchemaRepository(repositoryURL);
        } else if (schemaRepositoryType.equals(SchemaRepositoryType.REMOTE)) {
            baseSchemaRepository = new RemoteSchemaRepository(repositoryURL);
        } else {
            throw new SchemaRepositoryException(repositoryURL + " not support");
        }

        // Registration happens only after construction succeeds, so a failed init, such as an
        // unreadable local file, registers nothing and can be retried.
        schemaRepositoryMap.put(repositoryName, baseSchemaRepository);

        return baseSchemaRepository;
    }

    public static BaseSchemaRepository createSchemaRepository(String repositoryName) throws SchemaRepositoryException {
        if (schemaRepositoryMap.containsKey(repositoryName)) {
            return schemaRepositoryMap.get(repositoryName);
        }
        throw new SchemaRepositoryException("repository " + repositoryName + " not found");
    }
}
