package kd.bos.message.archive.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.host.Registry;

/**
 * 按实体取数据统计插件（注册为 archivedata.&lt;实体&gt;）
 */
public class ArchiveDataService {

    public ArchiveEntityData getPlugin(String archiveEntity) {
        List<ArchiveEntityData> plugins = Registry.instances("archivedata." + archiveEntity, ArchiveEntityData.class);
        if (plugins.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("归档实体没有数据统计插件。", "ArchiveDataService_0", "bos-wf-archive"));
        }
        return plugins.get(0);
    }
}
