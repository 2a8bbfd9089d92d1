/*
 * Static helpers for message archiving: a check that two repair tasks have finished, conversion of
 * a year range to dates, a size and duration estimate, a null-tolerant regex match, and rebuilding
 * the single schedule that runs the archive job. The estimate counts every entity's rows but times
 * only the root entity's rows, because each schedule moves a batch of root rows.
 */
package kd.bos.message.archive.utils;

import static kd.bos.message.archive.constants.MessageArchiveConstants.ARCHIVESCHEDULE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ARCHIVESCHEDULEENDDATE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ARCHIVESCHEDULESTARTDATE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ENTITY_ARCHIVESERVICE;
import static kd.bos.message.archive.constants.MessageArchiveConstants.ENTITY_REPAIRTASK;
import static kd.bos.message.archive.constants.MessageArchiveConstants.MESSAGEARCHIVEJOBID;
import static kd.bos.message.archive.constants.MessageArchiveConstants.MESSAGEARCHIVEPLANID;
import static kd.bos.message.archive.constants.MessageArchiveConstants.REPAIR_HIPARTICIPANT;
import static kd.bos.message.archive.constants.MessageArchiveConstants.REPAIR_RTRELATION;
import static kd.bos.message.archive.constants.MessageArchiveConstants.SCHEDULETIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.archive.enumeration.MessageArchiveState;
import kd.bos.message.archive.model.EntitySummaryInfo;
import kd.bos.message.archive.model.PredictArchiveInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 消息归档工具
 */
public class MessageArchiveUtil {

    /**
     * 历史数据修复（参与人、规则任务关系）均已完成
     */
    public static boolean isHistoricDataRepairDone() {
        QFilter[] filters = {new QFilter("number", "in", Arrays.asList(REPAIR_HIPARTICIPANT, REPAIR_RTRELATION)),
            new QFilter("state", "=", "FINISHED")};
        // Returns true only when the query finds exactly two rows, one finished row per repair
        // number; a missing or unfinished task gives fewer.
        return QueryServiceHelper.query(ENTITY_REPAIRTASK, "number", filters).size() == 2;
    }

    /**
     * 年份范围转为日期范围：起始年1月1日至结束年次年1月1日（不含）
     */
    public static Map<String, Date> getArchiveDates(int startYear, int endYear) {
        Map<String, Date> dates = new HashMap<>(2);
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields and milliseconds, so both dates fall exactly at midnight
        // rather than at the current time of day.
        calendar.clear();
        calendar.set(startYear, Calendar.JANUARY, 1);
        dates.put("startDate", calendar.getTime());
        // For example, 2020 to 2020 gives 2020-01-01 and 2021-01-01, a whole year with an
        // exclusive end.
        calendar.set(endYear + 1, Calendar.JANUARY, 1);
        dates.put("endDate", calendar.getTime());
        return dates;
    }

    /**
     * 数据总数为各实体之和；每次调度归档 scheduleSize 条根实体数据，每次调度间隔 SCHEDULETIME 分钟
     */
    public static PredictArchiveInfo getPredictArchiveData(List<EntitySummaryInfo> entitySummaryInfos, String archiveEntity,
        int scheduleSize) {
        double summary = 0;
        double rootSummary = 0;
        for (EntitySummaryInfo info : entitySummaryInfos) {
            summary += info.getArchiveSummary();
            // If several entries share the root number, the last one sets rootSummary.
            if (info.getNumber().equals(archiveEntity)) {
                rootSummary = info.getArchiveSummary();
            }
        }
        // For example, 3 root rows with scheduleSize 2 give ceil(1.5) = 2 schedules, which is 2 ×
        // SCHEDULETIME minutes. A size of zero or less predicts no time, while the summary still
        // totals all entities.
        double schedules = scheduleSize > 0 ? Math.ceil(rootSummary / scheduleSize) : 0;
        return new PredictArchiveInfo(summary, schedules * SCHEDULETIME);
    }

    public static boolean matchPattern(String regex, String value) {
        // Pattern.matches requires the whole value to match, and a null value returns false
        // instead of throwing.
        return value != null && Pattern.matches(regex, value);
    }

    /**
     * 重建归档调度计划：从最早的计划开始时间起每 SCHEDULETIME 分钟执行归档作业，有未完成的归档服务时启用
     */
    public static void operateScheduleJob() {
        QFilter state = new QFilter("state", "!=", MessageArchiveState.ARCHIVEOK.getValue());
        // At most one row is loaded: the earliest plan start among services that have not
        // finished, which becomes the schedule's start.
        DynamicObject[] services = BusinessDataServiceHelper.load(ENTITY_ARCHIVESERVICE, "archplanstartdate",
            new QFilter[] {state, new QFilter("archplanstartdate", "is not null", null)}, "archplanstartdate asc", 1);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // With no such service, the schedule starts at the constant date and is saved
            // disabled; any pending service enables it.
            Date start = services.length > 0 ? services[0].getDate("archplanstartdate") : format.parse(ARCHIVESCHEDULESTARTDATE);
            ScheduleService.saveSchedule(MESSAGEARCHIVEPLANID, ARCHIVESCHEDULE, MESSAGEARCHIVEJOBID, start,
                format.parse(ARCHIVESCHEDULEENDDATE), SCHEDULETIME, services.length > 0);
        } catch (ParseException e) {
            // Only the two constant dates are parsed, so a ParseException means a malformed
            // constant and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
