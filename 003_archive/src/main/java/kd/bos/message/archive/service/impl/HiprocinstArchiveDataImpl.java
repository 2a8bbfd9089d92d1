/*
 * Counts the workflow history data that an archive run would move for a date range, and reports
 * the oldest and newest end times of archivable process instances. Finished top-level, non-BizFlow
 * process instances are read in batches of up to 1000 ids. Each batch is widened with its finished
 * subprocess instances and counted for the root entity. The same batch then counts rows of every
 * cascaded entity through that entity's join column. Counts from all batches are summed per entity
 * number, so the result holds one entry per entity.
 */
package kd.bos.message.archive.service.impl;

import static kd.bos.message.archive.constants.MessageArchiveConstants.MAXLEVEL;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.archive.model.EntitySummaryInfo;
import kd.bos.message.archive.service.ArchiveEntityData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfUtils;

public class HiprocinstArchiveDataImpl implements ArchiveEntityData {

    private static Log logger = LogFactory.getLog(HiprocinstArchiveDataImpl.class);

    private static final String COUNT = "count";

    private static final String ENDTIME = "endtime";

    public static final String PARENTNUMBER = "parentnumber";

    private static final String NUMBER = "number";


    @Override
    public List<EntitySummaryInfo> getArchiveEntityData(String archiveEntity, Date archiveStartDate, Date archiveEndDate) {
        List<EntitySummaryInfo> entitySummaryInfos = new ArrayList<>();
        // 根实体及其下级级联实体
        QFilter rootFilter = new QFilter(PARENTNUMBER, "=", " ").and("entitynumber", "=", archiveEntity);
        // Together with rootFilter, this loads the root's own cascade row and every row whose
        // parent is the root; a root row matches only if its parentnumber holds a single space.
        QFilter parentFilter = new QFilter(PARENTNUMBER, "=", archiveEntity);
        DynamicObject[] archiveCascades = BusinessDataServiceHelper.load("bos_cbs_archi_cascade"
                , "number,joinfield", new QFilter[]{rootFilter.or(parentFilter)});
        Map<String, DynamicObject> archiveCascadeMapping = new HashMap<>(archiveCascades.length);

        Set<String> entityNumbers = null;
        if (archiveCascades != null && archiveCascades.length > 0) {
            for (DynamicObject archiveCascade : archiveCascades) {
                // The root's own row is left out, so the mapping and entityNumbers hold only
                // cascaded child entities; if a number repeats, the last row wins.
                if (!archiveEntity.equals(archiveCascade.getString(NUMBER))) {
                    archiveCascadeMapping.put(archiveCascade.getString(NUMBER), archiveCascade);
                }
            }
            // entityNumbers is a view of the mapping's keys; it stays null when no cascade rows
            // came back, and later checks treat null like an empty set.
            entityNumbers = archiveCascadeMapping.keySet();
        }

        MainEntityType entityType = EntityMetadataCache.getDataEntityType(archiveEntity);

        String parentEntityTable = entityType.getAlias();
        // Only top-level (FSUPERPROCINSTID = 0), finished, non-BizFlow instances ending in the
        // half-open range [start, end) are read; their subprocesses are added per batch below.
        String archiveSql = String.format(
                "select fid id from %s where fendtime >= ? and fendtime < ? and fendtime is not null and fprocesstype != 'BizFlow' and FSUPERPROCINSTID = 0;", parentEntityTable);

        // 获取根实体数据量
        Object[] params = {archiveStartDate, archiveEndDate};
        logger.info(String.format("archiveSql-%s, date:[%s-%s]", archiveSql, archiveStartDate, archiveEndDate));

        try (DataSet dataSet = DB.queryDataSet("getArchiveEntityData_queryParentEntity", DBRoute.workflow, archiveSql, params)) {
            Iterator<Row> parentRows = dataSet.iterator();
            List<Long> parentEntityIds = new ArrayList<>();
            while (parentRows.hasNext()) {
                Row row = parentRows.next();
                Long parentEntityId = row.getLong("id");
                parentEntityIds.add(parentEntityId);

                // A batch is flushed when it reaches 1000 ids or the last row is read, so 2500
                // rows give batches of 1000, 1000 and 500; the list is cleared after each flush.
                if (parentEntityIds.size() % 1000 != 0 && dataSet.hasNext()) {
                    continue;
                }
                // 查询父流程的子流程
                List<Long> childIds = this.addChildProcinstIds(parentEntityIds, 1);

                if (!childIds.isEmpty()) {
                    // The root entity's count for the batch covers top-level instances plus their
                    // subprocesses, and this widened list also drives the cascaded counts.
                    parentEntityIds.addAll(childIds);
                }
                this.wrapEntitySummaryInfos(entitySummaryInfos, entityType, parentEntityIds.size());

                // 归档实体不为空 并且 归档实体数量大于0 才进行查询
                if (entityNumbers != null && !entityNumbers.isEmpty()) {
                    // parentEntityIds always holds at least the current row here, which keeps the
                    // generated IN list non-empty.
                    this.getChildEntityData(entityNumbers, archiveCascadeMapping, entitySummaryInfos, parentEntityIds);
                }

                parentEntityIds.clear();
            }
        } catch (Exception e) {
            logger.error(String.format("showArchiveDataDetail has error and description %s", WfUtils.getExceptionStacktrace(e)));
        }

        // When nothing was counted, zero entries are still added for the root and each cascaded
        // entity, so callers see every entity listed.
        if (entitySummaryInfos.isEmpty()) {
            logger.info("showArchiveDataDetail query no parentData");
            this.wrapEntitySummaryInfos(entitySummaryInfos, entityType, 0);
            if (entityNumbers != null && !entityNumbers.isEmpty()) {

                for (String entityNumber : entityNumbers) {
                    MainEntityType childEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    this.wrapEntitySummaryInfos(entitySummaryInfos, childEntityType, 0);

                }
            }
        }
        return entitySummaryInfos;
    }

    /**
     * Adds one count per cascaded entity for the batch. The cascade row's joinfield names a
     * property of the child entity, and that property's alias is used as the SQL column. A failing
     * query for one entity is logged, and the loop moves on.
     */
    private void getChildEntityData(Set<String> entityNumbers, Map<String, DynamicObject> archiveCascadeMapping, List<EntitySummaryInfo> entitySummaryInfos, List<Long> parentEntityIds) {
        for (String entityNumber : entityNumbers) {
            String property = archiveCascadeMapping.get(entityNumber).getString("joinfield");
            MainEntityType childEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            String entityTable = childEntityType.getAlias();
            Map<String, IDataEntityProperty> fields = childEntityType.getFields();
            String entityField = fields.get(property).getAlias();

            StringBuilder archiveSqlChild = new StringBuilder();
            // Ids are written straight into the SQL text; for example, ids 5 and 7 give "... where
            // C in (5,7);".
            archiveSqlChild.append("select count(1) count from ").append(entityTable).append(" where ").append(entityField).append(" in (");
            for (int i = 0; i < parentEntityIds.size(); i++) {
                if (i == parentEntityIds.size() - 1) {
                    archiveSqlChild.append(parentEntityIds.get(i)).append(");");
                } else {
                    archiveSqlChild.append(parentEntityIds.get(i)).append(",");
                }
            }
            try (DataSet childDataset = DB.queryDataSet("getArchiveEntityData_queryChildEntityCount", DBRoute.workflow, archiveSqlChild.toString())) {
                Iterator<Row> iter = childDataset.iterator();
                if (iter.hasNext()) {
                    Row childRow = childDataset.next();
                    int childCount = childRow.getInteger(COUNT);
                    this.wrapEntitySummaryInfos(entitySummaryInfos, childEntityType, childCount);
                }
            } catch (Exception e) {
                logger.error(String.format("showArchiveDataDetail child has error and description %s", WfUtils.getExceptionStacktrace(e)));
            }
        }
    }

    /**
     * Returns the ids of finished subprocess instances below parentIds, listing children before
     * deeper descendants. Called with level 1, it queries only while level is below MAXLEVEL, so
     * it reaches MAXLEVEL - 1 generations. An empty generation ends the recursion early.
     */
    private List<Long> addChildProcinstIds(List<Long> parentIds, int level) {
        List<Long> targetIds = new ArrayList<>();
        if (level >= MAXLEVEL) {
            return targetIds;
        }
        QFilter[] filters = {new QFilter("superprocessinstanceid", "in", parentIds), new QFilter("endtime", "is not null", null)};
        DynamicObject[] entitys = BusinessDataServiceHelper.load("wf_hiprocinst", "id", filters);
        if (entitys != null && entitys.length > 0) {
            List<Long> ids = new ArrayList<>(entitys.length);
            for (DynamicObject entity : entitys) {
                Long id = entity.getLong("id");
                targetIds.add(id);
                ids.add(id);
            }
            List<Long> childIds = this.addChildProcinstIds(ids, level + 1);
            targetIds.addAll(childIds);
        }
        return targetIds;
    }

    /**
     * Adds count to the entry whose number equals the entity name, or appends a new entry with
     * that count and 0 as the last argument; the linear scan keeps one entry per entity.
     */
    private void wrapEntitySummaryInfos(List<EntitySummaryInfo> entitySummaryInfos, MainEntityType entityType, int count) {
        String entityNumber = entityType.getName();
        boolean isEntityExist = Boolean.FALSE;
        for (EntitySummaryInfo entitySummaryInfo : entitySummaryInfos) {
            if (entitySummaryInfo.getNumber().equals(entityNumber)) {
                int summary = entitySummaryInfo.getArchiveSummary() + count;
                entitySummaryInfo.setArchiveSummary(summary);
                isEntityExist = Boolean.TRUE;
                break;
            }
        }
        if (!isEntityExist) {
            entitySummaryInfos.add(new EntitySummaryInfo(entityType.getDisplayName(), entityNumber, count, 0));
        }
    }

    /**
     * Two single-row sorted loads give the latest and the earliest end time of finished top-level
     * non-BizFlow instances. Both keys are set only when both loads return a row; otherwise the
     * map is empty.
     */
    @Override
    public Map<String, Date> getEntityTimeRange() {
        Map<String, Date> timeMap = new HashMap<>();
        QFilter endTimeFilter = new QFilter("endtime", "is not null", null);
        QFilter processTypeFilter = new QFilter("processtype", "!=", "BizFlow");
        QFilter superFilter = new QFilter("superprocessinstanceid", "=", 0L);
        String archiveEntity = "wf_hiprocinst";
        DynamicObject[] proinstEnd = BusinessDataServiceHelper.load(archiveEntity, "endtime", new QFilter[]{endTimeFilter, processTypeFilter, superFilter}, "endtime desc", 1);
        DynamicObject[] proinstStart = BusinessDataServiceHelper.load(archiveEntity, "endtime", new QFilter[]{endTimeFilter, processTypeFilter, superFilter}, "endtime asc", 1);
        if (proinstEnd != null && proinstEnd.length > 0 && proinstStart != null && proinstStart.length > 0) {
            timeMap.put("endDate", proinstEnd[0].getDate(ENDTIME));
            timeMap.put("startDate", proinstStart[0].getDate(ENDTIME));
        }
        return timeMap;
    }
}
