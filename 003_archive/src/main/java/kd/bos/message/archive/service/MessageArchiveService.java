/*
 * Facade over the archive services. create() returns the same MessageArchiveServiceImpl every
 * time, so all callers share one instance.
 */
package kd.bos.message.archive.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.archive.task.resultnotify.mq.ArchiveResultBody;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.archive.model.EntitySummaryInfo;
import kd.bos.message.archive.service.impl.MessageArchiveServiceImpl;

/**
 * 消息归档服务
 */
public interface MessageArchiveService {

    /**
     * 唯一的服务实例：其构造只注册一次归档结果监听
     */
    static MessageArchiveService create() {
        return Holder.INSTANCE;
    }

    ArchiveApiService getArchiveApiService();

    List<EntitySummaryInfo> getArchiveEntityData(String archiveEntity, Date archiveStartDate, Date archiveEndDate);

    Map<String, Date> getEntityTimeRange(String archiveEntity);

    void saveArchiveScheduleStartInfo(String entityNumber, long taskId, long scheduleId);

    void analysisArchiveTaskResultInfo(ArchiveResultBody archiveResultBody);

    void triggerArchiveService(DynamicObject archiveService);

    /**
     * Holder idiom: INSTANCE is built when create() first touches Holder, and JVM class
     * initialization makes that happen once even if calls arrive concurrently.
     */
    final class Holder {
        private static final MessageArchiveService INSTANCE = new MessageArchiveServiceImpl();

        private Holder() {
        }
    }
}
