/*
 * Picks the finished process-instance history rows that the next archive run should move, and
 * records them on a pending archive log. queryEntityIds finds an archive service for wf_hiprocinst
 * that is archiving or has failed, and turns its start and end values into a date range. It hands
 * that range to getArchiveEntityDate, which moves the start forward to the latest recorded target
 * date and gathers top-level instances plus two nested levels of sub-instances through
 * getHiprocinsts. It then either stamps the pending log with the latest top-level end time and the
 * ids, or deletes that log when nothing was found. Any exception yields an empty iterator.
 */
package kd.bos.message.archive.archiveplugin;

import static kd.bos.message.archive.constants.MessageArchiveConstants.ENTITY_ARCHIVELOG;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ENTITY_HIPROCINST;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ID;
import static kd.bos.message.archive.constants.MessageArchiveConstants.INITLEVEL;
import static kd.bos.message.archive.constants.MessageArchiveConstants.MAXLEVEL;
import static kd.bos.message.archive.constants.MessageArchiveConstants.SCHEDULEID;
import static kd.bos.message.archive.constants.MessageArchiveConstants.SCHENDDATE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.TARGETDATE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.TASKID;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.archive.enumeration.MessageArchiveState;
import kd.bos.message.archive.utils.MessageArchiveUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 流程实例归档实现类
 *
 */
public class HiprocinstArchiveImpl extends EntityArchiveImpl {

    private Log logger = LogFactory.getLog(HiprocinstArchiveImpl.class);

    @Override
    public Iterator<Long> queryEntityIds() {
        // Nothing is selected until the historic data repair reports done, and an empty iterator
        // is returned instead of an error.
        if (!MessageArchiveUtil.isHistoricDataRepairDone()) {
            logger.info("EntityArchiveImpl_into queryEntityIds historic data not repaired");
            return new ArrayList<Long>().iterator();
        }
        try {
            logger.info("HiprocinstArchiveImpl_into queryEntityId");
            //状态
            QFilter f1 = new QFilter("state", "=", MessageArchiveState.ARCHIVEING.getValue());
            // Services still archiving and services whose last run failed are both picked up, so a
            // failed run is taken again; the two state filters are or-ed, then and-ed with the
            // entity filter.
            QFilter f2 = new QFilter("state", "=", MessageArchiveState.ARCHIVEFAIL.getValue());
            //归档实体
            QFilter f3 = new QFilter("archiveentity", "=", "wf_hiprocinst");
            //查询字段
            String selectProperties = "id,number,schedulesize,archstartdate,archenddate";
            DynamicObject[] archiveServices = BusinessDataServiceHelper.load("wf_archiveservice", selectProperties,
                new QFilter[] {f1.or(f2), f3});
            DynamicObject targetService = null;
            if (archiveServices == null || archiveServices.length == 0) {
                return new ArrayList<Long>().iterator();
            } else {
                // Only the first matching service is used, and the load applies no sort.
                targetService = archiveServices[0];
            }

            // archstartdate and archenddate are int values; MessageArchiveUtil.getArchiveDates
            // turns them into dates under the keys startDate and endDate.
            int startYear = targetService.getInt("archstartdate");
            int endYear = targetService.getInt("archenddate");
            Map<String, Date> archiveDates = MessageArchiveUtil.getArchiveDates(startYear, endYear);
            Date startDate = archiveDates.get("startDate");
            Date endDate = archiveDates.get("endDate");
            // schedulesize caps how many top-level instances one run loads.
            int scheduleSize = targetService.getInt("schedulesize");
            Long archiveServiceId = targetService.getLong("id");

            List<Long> entityIds = getArchiveEntityDate(archiveServiceId, startDate, endDate, scheduleSize);
            logger.info(String.format("HiprocinstArchiveImpl_entityIdSeize[%s]", entityIds.size()));
            return entityIds.iterator();
        } catch (Exception e) {
            logger.error(String.format("HiprocinstArchiveImpl_queryEntityIds has error: %s",
                WfUtils.getExceptionStacktrace(e)));
            return new ArrayList<Long>().iterator();
        }
    }

    /**
     * <pre>
     1. 查询归档方案所有的执行时间为归档实体相对应的日志
     2. 根据上面查到的日志归档方案的最新结束时间获取最新的归档时间
     3. 获取最新归档时间结束到定时任务设置终结时间的父类流程数据集合
     4. 获取由上个集合的父类流程id查询得到的子流程集合 如果父类流程有子流程
     5. 取顶层流程中最晚的结束时间作为目标时刻，写入未执行的归档日志；没有数据时删除该日志
     * </pre>
     */
    private List<Long> getArchiveEntityDate(Long archiveServiceId, Date startDate, Date endDate, int scheduleSize) {
        // Only this service's logs whose parent entity is wf_hiprocinst are read, sorted by
        // targetdate descending.
        QFilter fl1 = new QFilter("archiveserviceid", "=", archiveServiceId);
        QFilter fl2 = new QFilter("parententity", "=", ENTITY_HIPROCINST);
        DynamicObject[] archiveLogs = BusinessDataServiceHelper.load(ENTITY_ARCHIVELOG,
            "id,targetdate,schenddate,resourceids", new QFilter[] {fl1, fl2}, "targetdate desc");

        // With no log row at all, nothing is queried or written and no ids are returned.
        if (archiveLogs == null || archiveLogs.length == 0) {
            return new ArrayList<>();
        }
        DynamicObject LastTimeArchiveLog = null;
        // In descending order, the first log that has a target date holds the latest one, where
        // the previous run stopped.
        for (int i = 0; i < archiveLogs.length; i++) {
            DynamicObject archiveLog = archiveLogs[i];
            if (archiveLog.getDate("targetdate") != null) {
                LastTimeArchiveLog = archiveLog;
                break;
            }
        }
        if (LastTimeArchiveLog != null) {
            // Resuming from the previous target skips older instances; the end-time filter uses
            // >=, so an instance ending exactly at the target is loaded again.
            startDate = LastTimeArchiveLog.getDate("targetdate");
            logger.info(String.format("HiprocinstArchiveImpl_startDate[%s]", startDate.toString()));
        }
        List<DynamicObject> entitys = getHiprocinsts(startDate, endDate, scheduleSize, null, INITLEVEL);
        List<Long> entityIds = new ArrayList<>();
        Date targetDate = null;

        // targetDate cannot stay null here: the first load returns only top-level rows with a
        // non-null end time, and they come first in the list.
        if (!entitys.isEmpty()) {
            for (DynamicObject entity : entitys) {
                entityIds.add(entity.getLong(ID));
                Date endTime = entity.getDate("endtime");
                long superProcinstId = entity.getLong("superprocessinstanceid");
                // Only top-level instances set the target. For example, top-level end times of
                // 10:00 and 12:00 and a child ending at 13:00 give a target of 12:00.
                if (superProcinstId == 0) {
                    if (targetDate == null) {
                        targetDate = endTime;
                    } else if (targetDate.before(endTime)) {
                        targetDate = endTime;
                    }
                }
            }
            saveArchiveLog(archiveLogs, targetDate, entityIds);
        } else {
            // An empty result removes the pending log instead of leaving one with no resources.
            deleteArchiveLog(archiveLogs);
        }
        return entityIds;
    }

    /**
     * 删除归档日志
     */
    private void deleteArchiveLog(DynamicObject[] archiveLogs) {
        DynamicObject targetArchiveLog = null;
        for (DynamicObject archiveLog : archiveLogs) {
            // A pending log has neither targetdate nor schenddate, and only the first one found is
            // removed.
            if (archiveLog.getDate(TARGETDATE) == null && archiveLog.getDate(SCHENDDATE) == null) {
                targetArchiveLog = archiveLog;
                break;
            }
        }
        if (targetArchiveLog != null) {
            QFilter[] fitlers = new QFilter[] {new QFilter(ID, "=", targetArchiveLog.getLong(ID))};
            DeleteServiceHelper.delete(ENTITY_ARCHIVELOG, fitlers);
            logger.error(String.format("entityId empty and delete log [%s-%s]",
                targetArchiveLog.getLong(SCHEDULEID), targetArchiveLog.getLong(TASKID)));
        }
    }

    /**
     * 查询流程实例集合
     *
     * @param level        不查三层以下
     */
    private List<DynamicObject> getHiprocinsts(Date startDate, Date endDate, int scheduleSize, Set<Long> parentIds,
        int level) {
        List<DynamicObject> hiprocinstEntitys = new ArrayList<>();
        // With INITLEVEL 0 and MAXLEVEL 3, levels 0, 1 and 2 are loaded: top-level instances,
        // their children and their grandchildren.
        if (level >= MAXLEVEL) {
            return hiprocinstEntitys;
        }

        DynamicObject[] entitys = null;
        // Only the first call is bounded. It takes ended top-level non-BizFlow instances with end
        // time in [startDate, endDate), oldest first, at most scheduleSize rows.
        if (parentIds == null && level == INITLEVEL) {
            QFilter f1 = new QFilter("endtime", "is not null", null);
            QFilter f2 = new QFilter("endtime", ">=", startDate);
            QFilter f3 = new QFilter("endtime", "<", endDate);
            QFilter f4 = new QFilter("superprocessinstanceid", "=", 0L);
            QFilter f5 = new QFilter("processtype", "!=", "BizFlow");

            entitys = BusinessDataServiceHelper.load("wf_hiprocinst", "id,endtime,superprocessinstanceid",
                new QFilter[] {f1, f2, f3, f4, f5}, "endtime asc", scheduleSize);
        } else {
            // Deeper calls take every ended child of the given parents, with no date window or row
            // limit, so the total can exceed scheduleSize.
            QFilter[] filters = new QFilter[2];
            filters[0] = new QFilter("superprocessinstanceid", "in", parentIds);
            filters[1] = new QFilter("endtime", "is not null", null);
            entitys = BusinessDataServiceHelper.load("wf_hiprocinst", "id,endtime,superprocessinstanceid", filters);
        }
        if (entitys != null && entitys.length > 0) {
            Set<Long> ids = new HashSet<>(entitys.length);
            for (DynamicObject entity : entitys) {
                hiprocinstEntitys.add(entity);
                ids.add(entity.getLong(ID));
            }
            // The method recurses only when this level found rows, so parentIds is never empty in
            // deeper calls, and parents precede their children in the result.
            List<DynamicObject> childHiprocinsts = getHiprocinsts(startDate, endDate, scheduleSize, ids, level + 1);

            hiprocinstEntitys.addAll(childHiprocinsts);
        }
        return hiprocinstEntitys;
    }

    /**
     * 保存归档日志
     */
    private void saveArchiveLog(DynamicObject[] archiveLogs, Date targetDate, List<Long> entityIds) {
        DynamicObject targetArchiveLog = null;
        for (DynamicObject archiveLog : archiveLogs) {
            // This is the same pending-log rule as in deleteArchiveLog: the first log without
            // targetdate and schenddate.
            if (archiveLog.getDate(TARGETDATE) == null && archiveLog.getDate(SCHENDDATE) == null) {
                targetArchiveLog = archiveLog;
                break;
            }
        }

        // Only the pending log's target date and JSON id list change, but the whole array is
        // saved. With no pending log nothing is stored, though the caller still returns the ids.
        if (targetArchiveLog != null) {
            targetArchiveLog.set("targetdate", targetDate);
            targetArchiveLog.set("resourceids", SerializationUtils.toJsonString(entityIds));
            SaveServiceHelper.save(archiveLogs);
        }
    }
}
