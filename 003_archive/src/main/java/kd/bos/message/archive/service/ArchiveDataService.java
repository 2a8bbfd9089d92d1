/*
 * Chooses the statistics plugin by archive entity number. wf_hiprocinst gets a new
 * HiprocinstArchiveDataImpl on each call, and any other value, null included, ends in a
 * KDBizException with a localized message.
 */
package kd.bos.message.archive.service;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.message.archive.service.impl.HiprocinstArchiveDataImpl;

/**
 * 按实体取数据统计插件（wf_hiprocinst：HiprocinstArchiveDataImpl）
 */
public class ArchiveDataService {

    private static final String HIPROCINST = "wf_hiprocinst";

    public ArchiveEntityData getPlugin(String archiveEntity) {
        if (HIPROCINST.equals(archiveEntity)) {
            return new HiprocinstArchiveDataImpl();
        }
        throw new KDBizException(ResManager.loadKDString("归档实体没有数据统计插件。", "ArchiveDataService_0", "bos-wf-archive"));
    }
}
