/*
 * Contract for per-entity statistics: row counts per entity inside a date window, and the entity's
 * own data time range under the keys startDate and endDate.
 */
package kd.bos.message.archive.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.message.archive.model.EntitySummaryInfo;

/**
 * 归档实体的数据统计插件
 */
public interface ArchiveEntityData {

    List<EntitySummaryInfo> getArchiveEntityData(String archiveEntity, Date archiveStartDate, Date archiveEndDate);

    /**
     * 数据时间范围：startDate、endDate
     */
    Map<String, Date> getEntityTimeRange();
}
