/*
 * Thin instance wrapper over the static ArchiveDatabaseApi calls for physical databases and
 * archive zones. The notify and schedule services each hold one and hand it out through their
 * getters.
 */
package kd.bos.message.archive.service;

import java.util.List;

import kd.bos.archive.api.ArchiveDatabaseApi;
import kd.bos.archive.api.dto.ArchiveDatabase;
import kd.bos.archive.api.dto.McDatabase;

/**
 * 归档平台接口：物理库、归档库
 */
public class ArchiveApiService {

    public List<McDatabase> getDatabase(String archiveEntity) {
        return ArchiveDatabaseApi.getDatabases(archiveEntity);
    }

    public List<ArchiveDatabase> getAllDatabaseZones() {
        return ArchiveDatabaseApi.getDatabaseZones();
    }

    public ArchiveDatabase addDatabaseZone(String name, String database, String group) {
        return ArchiveDatabaseApi.addDatabaseZone(name, database, group);
    }
}
