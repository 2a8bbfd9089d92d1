package kd.bos.message.archive.service;

import java.util.List;

import kd.bos.host.Registry;

/**
 * 按实体取数据统计插件（注册为 archivedata.&lt;实体&gt;）
 */
public class ArchiveDataService {

    public ArchiveEntityData getPlugin(String archiveEntity) {
        List<ArchiveEntityData> plugins = Registry.instances("archivedata." + archiveEntity, ArchiveEntityData.class);
        if (plugins.isEmpty()) {
            throw new IllegalArgumentException("no archive data plug-in for " + archiveEntity);
        }
        return plugins.get(0);
    }
}
