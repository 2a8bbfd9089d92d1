/*
 * Moves a given archive service into the archiving state and saves it; the ApiService is held only
 * to be handed out.
 */
package kd.bos.message.archive.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.archive.enumeration.MessageArchiveState;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 归档调度：启动归档服务
 */
public class ArchiveScheduleTaskService {

    private final ArchiveApiService archiveApiService;

    public ArchiveScheduleTaskService(ArchiveApiService archiveApiService) {
        this.archiveApiService = archiveApiService;
    }

    /**
     * 归档服务进入归档中，记录开始时间
     */
    public void triggerArchiveService(DynamicObject archiveService) {
        archiveService.set("state", MessageArchiveState.ARCHIVEING.getValue());
        // The start date is set only on the first trigger, so triggering an already started
        // service keeps its first start time.
        if (archiveService.getDate("archservicestartdate") == null) {
            archiveService.set("archservicestartdate", new Date());
        }
        SaveServiceHelper.save(new DynamicObject[] {archiveService});
    }

    public ArchiveApiService getArchiveApiService() {
        return archiveApiService;
    }
}
