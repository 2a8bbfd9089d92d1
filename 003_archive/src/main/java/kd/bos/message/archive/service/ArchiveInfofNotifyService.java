/*
 * Keeps an archive service record and its archive logs in step with task events. A task start
 * writes a log tied to the entity's running service. A task result finds that log by task and
 * schedule id, stamps its end date on success, and then sets the service's state, failure reason
 * or progress. Progress is recomputed from every finished log against the root entity count in the
 * service's archive detail. A successful result with no matching log is read as the end of
 * archiving.
 */
package kd.bos.message.archive.service;

import static kd.bos.message.archive.constants.MessageArchiveConstants.ARCHIVESERVICEID;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ENTITY_ARCHIVELOG;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ENTITY_ARCHIVESERVICE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.PARENTENTITY;
import static kd.bos.message.archive.constants.MessageArchiveConstants.SCHEDULEID;
import static kd.bos.message.archive.constants.MessageArchiveConstants.SCHENDDATE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.SCHSTARTDATE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.TASKID;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.archive.task.resultnotify.mq.ArchiveResultBody;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.message.archive.enumeration.MessageArchiveState;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 归档任务的开始与结果：归档日志、归档服务的状态和进度
 */
public class ArchiveInfofNotifyService {

    private final ArchiveApiService archiveApiService;

    public ArchiveInfofNotifyService(ArchiveApiService archiveApiService) {
        this.archiveApiService = archiveApiService;
    }

    public ArchiveApiService getArchiveApiService() {
        return archiveApiService;
    }

    /**
     * 归档任务开始：为该实体正在归档（或失败待重试）的服务写一条待执行的归档日志
     */
    public void saveArchiveScheduleStartInfo(String entityNumber, long taskId, long scheduleId) {
        // With no archiving or failed service for the entity, no log is written, so a later result
        // for this task finds no log.
        DynamicObject archiveService = loadRunningService(entityNumber);
        if (archiveService == null) {
            return;
        }
        DynamicObject archiveLog = BusinessDataServiceHelper.newDynamicObject(ENTITY_ARCHIVELOG);
        archiveLog.set(ARCHIVESERVICEID, archiveService.getLong("id"));
        archiveLog.set(PARENTENTITY, entityNumber);
        archiveLog.set(TASKID, taskId);
        archiveLog.set(SCHEDULEID, scheduleId);
        archiveLog.set(SCHSTARTDATE, new Date());
        SaveServiceHelper.save(new DynamicObject[] {archiveLog});
    }

    /**
     * 归档任务结果：成功时结束该任务的日志，失败时服务置为归档失败；日志已因无数据删除时服务归档完成；否则按已归档数据更新进度
     */
    public void analysisArchiveTaskResultInfo(ArchiveResultBody archiveResultBody) {
        // Task id and schedule id together select the log, and only the first match is used.
        DynamicObject[] archiveLogs = BusinessDataServiceHelper.load(ENTITY_ARCHIVELOG, "archiveserviceid,schenddate",
            new QFilter[] {new QFilter(TASKID, "=", archiveResultBody.getTaskId()),
                new QFilter(SCHEDULEID, "=", archiveResultBody.getScheduleId())});
        DynamicObject archiveService;
        if (archiveLogs.length > 0) {
            // A failed task leaves the end date empty, so its ids stay out of the finished logs
            // that progress counts.
            if (archiveResultBody.isSuccess()) {
                archiveLogs[0].set(SCHENDDATE, new Date());
                SaveServiceHelper.save(archiveLogs);
            }
            DynamicObject[] services = BusinessDataServiceHelper.load(ENTITY_ARCHIVESERVICE, "id",
                new QFilter[] {new QFilter("id", "=", archiveLogs[0].getLong(ARCHIVESERVICEID))});
            archiveService = services.length > 0 ? services[0] : null;
        } else {
            // No log means the start step wrote none, so the service is found by entity, and a
            // successful result then marks archiving complete.
            archiveService = loadRunningService(archiveResultBody.getEntityNumber());
        }
        if (archiveService == null) {
            return;
        }
        // Failure takes precedence whether or not a log exists. The service becomes archive-failed
        // with the result message as its reason, and that state still matches loadRunningService
        // for a retry.
        if (!archiveResultBody.isSuccess()) {
            archiveService.set("state", MessageArchiveState.ARCHIVEFAIL.getValue());
            archiveService.set("failreason", archiveResultBody.getMessage());
        } else if (archiveLogs.length == 0) {
            archiveService.set("state", MessageArchiveState.ARCHIVEOK.getValue());
            archiveService.set("progress", "100");
            archiveService.set("archserviceenddate", new Date());
        } else {
            archiveService.set("state", MessageArchiveState.ARCHIVEING.getValue());
            archiveService.set("progress", progress(archiveService));
        }
        SaveServiceHelper.save(new DynamicObject[] {archiveService});
    }

    /**
     * 已结束（成功）日志的数据（每个id计一次）占归档实体扫描数量（归档详情中该实体的行）的百分比
     */
    private String progress(DynamicObject archiveService) {
        DynamicObject[] doneLogs = BusinessDataServiceHelper.load(ENTITY_ARCHIVELOG, "resourceids",
            new QFilter[] {new QFilter(ARCHIVESERVICEID, "=", archiveService.getLong("id")),
                new QFilter(SCHENDDATE, "is not null", null)});
        // The set unions the resource ids of all finished logs, so an id that appears in two logs
        // counts once.
        Set<Object> archived = new HashSet<>();
        for (DynamicObject doneLog : doneLogs) {
            String ids = doneLog.getString("resourceids");
            if (WfUtils.isNotEmpty(ids)) {
                archived.addAll(SerializationUtils.fromJsonString(ids, List.class));
            }
        }
        // The full service is reloaded because both callers load it with only the id field, which
        // lacks the archive detail and the archive entity.
        DynamicObject service = BusinessDataServiceHelper.loadSingle(archiveService.getPkValue(), ENTITY_ARCHIVESERVICE);
        double total = 0;
        for (DynamicObject detail : service.getDynamicObjectCollection("archivedetail")) {
            // Only detail rows for the service's own archive entity count. If several match, the
            // last one wins; if none matches, total stays 0.
            if (service.getString("archiveentity").equals(detail.getString("entitynumber"))) {
                total = detail.getInt("entityarchivesum");
            }
        }
        // A total of zero or less returns "0" and avoids dividing by zero. Otherwise 1 archived id
        // out of 3 gives round(33.3) = 33, and the cap keeps extra ids from going past 100.
        return total <= 0 ? "0" : String.valueOf(Math.min(100, Math.round(archived.size() * 100 / total)));
    }

    private DynamicObject loadRunningService(String entityNumber) {
        // Running here means archiving or archive-failed; if several services match, the first one
        // loaded is used.
        QFilter state = new QFilter("state", "=", MessageArchiveState.ARCHIVEING.getValue())
            .or(new QFilter("state", "=", MessageArchiveState.ARCHIVEFAIL.getValue()));
        DynamicObject[] services = BusinessDataServiceHelper.load(ENTITY_ARCHIVESERVICE, "id",
            new QFilter[] {state, new QFilter("archiveentity", "=", entityNumber)});
        return services.length > 0 ? services[0] : null;
    }
}
