/*
 * Provides the workflow's message archive service. The constructor registers an archive
 * result-notify listener and builds the helper services, and the public methods either delegate to
 * those services or resolve archive database routes. Data counts and time ranges come from a
 * plugin that ArchiveDataService supplies for each entity number. Route resolution maps a DB route
 * to an archive route key through ArchiveRoute. The key is found either from archive route indexes
 * matched by property conditions or from archive service settings whose year range covers a date
 * range.
 */
package kd.bos.message.archive.service.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.archive.api.dto.ArchiveDatabase;
import kd.bos.archive.route.index.ArchiveRouteCondition;
import kd.bos.archive.route.index.ArchiveRouteIndex;
import kd.bos.archive.task.resultnotify.mq.ArchiveResultBody;
import kd.bos.archive.task.resultnotify.mq.ArchiveResultNotifyServiceListener;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DBRoute;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.archive.model.EntitySummaryInfo;
import kd.bos.message.archive.service.ArchiveApiService;
import kd.bos.message.archive.service.ArchiveDataService;
import kd.bos.message.archive.service.ArchiveInfofNotifyService;
import kd.bos.message.archive.service.ArchiveScheduleTaskService;
import kd.bos.message.archive.service.MessageArchiveService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;

public class MessageArchiveServiceImpl implements MessageArchiveService {

    private static Log logger = LogFactory.getLog(MessageArchiveServiceImpl.class);

    /**
     * The notify and schedule services are built around this one API instance, and the date-based
     * getArchiveRouteKeys also uses it to list database zones.
     */
    private ArchiveApiService archiveApiService = null;
    private ArchiveDataService archiveDataService = null;
    private ArchiveInfofNotifyService archiveInfoNotifyService = null;
    private ArchiveScheduleTaskService archiveScheduleTaskService = null;

    public MessageArchiveServiceImpl() {
        this.init();
    }

    /**
     * Order matters here: the API service must exist before initServices runs, or the notify and
     * schedule services would receive null. A failed listener registration is only logged, so
     * construction still completes.
     */
    private void init() {
        registerAechiveResultNotifyListener();

        initArchiveApi();

        initServices();

    }

    private void registerAechiveResultNotifyListener() {
        try {
            String appId = "wf";
            String serviceName = "archiveResultNotifyService";
            String factory = "kd.bos.wf.servicehelper.ServiceFactory";
            ArchiveResultNotifyServiceListener.ArchiveResultNotifyListener archiveResultNotifyListener = new ArchiveResultNotifyServiceListener.ArchiveResultNotifyListener(appId, factory, serviceName);
            ArchiveResultNotifyServiceListener.registerArchiveResultNotifyListener(archiveResultNotifyListener);
        } catch (Exception e) {
            logger.error(String.format("MessageArchiveResultNotifier_registerListener has error: %s", WfUtils.getExceptionStacktrace(e)));
        }
    }

    private void initArchiveApi() {
        if (this.archiveApiService == null) {
            this.archiveApiService = new ArchiveApiService();
        }

    }

    /**
     * Each field is created only while it is still null, so a repeated call keeps the existing
     * instances.
     */
    private void initServices() {
        if (this.archiveInfoNotifyService == null) {
            this.archiveInfoNotifyService = new ArchiveInfofNotifyService(archiveApiService);
        }

        if (this.archiveScheduleTaskService == null) {
            this.archiveScheduleTaskService = new ArchiveScheduleTaskService(archiveApiService);
        }

        if (this.archiveDataService == null) {
            this.archiveDataService = new ArchiveDataService();
        }
    }

    @Override
    public void saveArchiveScheduleStartInfo(String entityNumber, long taskId, long scheduleId) {
        archiveInfoNotifyService.saveArchiveScheduleStartInfo(entityNumber, taskId, scheduleId);
    }

    @Override
    public void analysisArchiveTaskResultInfo(ArchiveResultBody archiveResultBody) {
        archiveInfoNotifyService.analysisArchiveTaskResultInfo(archiveResultBody);
    }

    @Override
    public void triggerArchiveService(DynamicObject archiveService) {
        archiveScheduleTaskService.triggerArchiveService(archiveService);
    }

    @Override
    public ArchiveApiService getArchiveApiService() {
        return archiveApiService;
    }

    @Override
    public List<EntitySummaryInfo> getArchiveEntityData(String archiveEntity, Date archiveStartDate, Date archiveEndDate) {
        // The entity number selects the plugin through ArchiveDataService, and that plugin's list
        // is returned unchanged.
        return archiveDataService.getPlugin(archiveEntity).getArchiveEntityData(archiveEntity, archiveStartDate, archiveEndDate);
    }

    @Override
    public Map<String, Date> getEntityTimeRange(String archiveEntity) {
        return archiveDataService.getPlugin(archiveEntity).getEntityTimeRange();
    }

    /**
     * Maps routeKey to archiveRouteKey only when that key is non-empty and differs, ignoring case,
     * from both the workflow and WFS route keys. Otherwise the mapping is set to an empty key; for
     * example, passing the workflow route key itself gives an empty mapping.
     */
    private void injectArchiveRouteKey(String routeKey, String archiveRouteKey) {
        if (WfUtils.isNotEmpty(archiveRouteKey) && !DBRoute.workflow.getRouteKey().equalsIgnoreCase(archiveRouteKey) && !WfUtils.WFS.getRouteKey().equalsIgnoreCase(archiveRouteKey)) {
            ArchiveRoute.mapRoute(routeKey, archiveRouteKey);
        } else {
            ArchiveRoute.mapRoute(routeKey, "");
        }
    }

    /**
     * Applies archiveRouteKey to the WFS route only when no archive route is active or its archive
     * route key is empty, so an existing mapping is kept. Errors are logged and swallowed.
     */
    public void injectArchiveRouteInfo(String archiveRouteKey) {
        try {
            ArchiveRoute archiveRoute = ArchiveRoute.get();
            if (archiveRoute == null || WfUtils.isEmpty(archiveRoute.getArchiveRouteKey())) {
                this.injectArchiveRouteKey(WfUtils.WFS.getRouteKey(), archiveRouteKey);
            }
        } catch (Exception e) {
            logger.error(String.format("inject_archiveRouteKey is error, %s", WfUtils.getExceptionStacktrace(e)));
        }
    }

    /**
     * When no route key is set, this resolves keys from the single condition, maps the entity's DB
     * route to the first key and returns that key. Otherwise it returns the current archive route
     * key. It returns null when no key is found or when an error occurs.
     */
    public String injectArchiveRouteInfo(String archiveEntity, ArchiveRouteIndexCondition condition) {
        try {
            ArchiveRoute archiveRoute = ArchiveRoute.get();
            if (archiveRoute == null || WfUtils.isEmpty(archiveRoute.getRouteKey())) {
                List<ArchiveRouteIndexCondition> archiveRouteIndexConditions = new ArrayList<>();
                archiveRouteIndexConditions.add(condition);
                List<String> archiveRouteKeys = this.getArchiveRouteKeys(archiveEntity, archiveRouteIndexConditions);
                if (archiveRouteKeys == null || archiveRouteKeys.isEmpty()) {
                    return null;
                }
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(archiveEntity);
                DBRoute dbRouteKey = DBRoute.of(entityType.getDBRouteKey());
                this.injectArchiveRouteKey(dbRouteKey.getRouteKey(), archiveRouteKeys.get(0));
                return archiveRouteKeys.get(0);
            }
            return archiveRoute.getArchiveRouteKey();
        } catch (Exception e) {
            logger.error(String.format("inject_archiveRouteKey is error, %s", WfUtils.getExceptionStacktrace(e)));
            return null;
        }
    }

    /**
     * Builds one ArchiveRouteCondition per input and then asks the archive route index for
     * matching keys on the entity's table and DB route. Any error yields an empty list, the same
     * result as no match.
     */
    public List<String> getArchiveRouteKeys(String archiveEntity, List<ArchiveRouteIndexCondition> archiveRouteIndexConditions) {
        try {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(archiveEntity);
            List<ArchiveRouteCondition> archiveRouteConditions = new ArrayList<>(archiveRouteIndexConditions.size());
            for (ArchiveRouteIndexCondition condition : archiveRouteIndexConditions) {

                // The index is taken as a property name and replaced by that property's column
                // alias, matched ignoring case, and the last match wins. If no property matches,
                // the index passes through unchanged. LocaleDynamicObjectCollection properties are
                // skipped.
                String propertyDBName = condition.getIndex();
                DataEntityPropertyCollection properties = entityType.getProperties();
                for (IDataEntityProperty property : properties) {
                    if (property.getPropertyType() == LocaleDynamicObjectCollection.class) {
                        continue;
                    }
                    if (property.getName().equalsIgnoreCase(condition.getIndex())) {
                        propertyDBName = property.getAlias();
                    }
                }
                archiveRouteConditions.add(new ArchiveRouteCondition(propertyDBName, condition.getIndexValue()));
            }

            DBRoute dbRouteKey = DBRoute.of(entityType.getDBRouteKey());
            ArchiveRouteCondition[] conditions = archiveRouteConditions.toArray(new ArchiveRouteCondition[0]);
            return ArchiveRouteIndex.getArchiveRoute(dbRouteKey, entityType.getAlias(), Boolean.FALSE, conditions);


        } catch (Exception e) {
            logger.info(String.format("getArchiveRouteKeys by date is error: %s", WfUtils.getExceptionStacktrace(e)));
            return Collections.emptyList();
        }
    }


    /**
     * Resolves route keys from archive service settings. A service qualifies when its year range
     * covers the whole requested range, and its database zone is then matched by number against
     * all zones from the API service. A blank entity, null dates, no services or no covering
     * service each yield an empty list.
     */
    public List<String> getArchiveRouteKeys(String archiveEntity, Date startDate, Date endDate) {
        // 数据校验
        if (WfUtils.isEmpty(archiveEntity) || startDate == null|| endDate == null) {
            return Collections.emptyList();
        }

        QFilter[] filters = new QFilter[]{
                new QFilter("archiveentity", "=", archiveEntity)
        };
        String selectProperties = "archstartdate, archenddate, databasezone";
        DynamicObject[] archiveServices =
                BusinessDataServiceHelper.load("wf_archiveservice", selectProperties, filters);

        if (archiveServices == null || archiveServices.length == 0) {
            return Collections.emptyList();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int targetStartYear = calendar.get(Calendar.YEAR);

        calendar.setTime(endDate);
        // endDate is treated as exclusive: stepping back one day means a range running from
        // mid-year Y to the first day of Y+2 uses years Y to Y+1.
        calendar.add(Calendar.DATE, -1);
        int targetEndYear = calendar.get(Calendar.YEAR);

        Set<String> databaseZones = new HashSet<>();
        // Coverage is inclusive at both ends: a service for years Y to Y+2 qualifies for a range
        // spanning Y+1 to Y+2 but not for Y+1 to Y+3. Repeated zones collapse into one entry in
        // the set.
        for (DynamicObject archiveService : archiveServices) {
            if (targetStartYear >= archiveService.getInt("archstartdate")
                    && targetEndYear <= archiveService.getInt("archenddate")) {
                databaseZones.add(archiveService.getString("databasezone"));
            }
        }

        if (databaseZones.isEmpty()) {
            return Collections.emptyList();
        }

        try {
            List<String> archiveRouteKeys = new ArrayList<>();
            // Each listed zone whose number is in the set contributes its archive route key; zones
            // the API does not list simply add nothing.
            List<ArchiveDatabase> archiveDatabases = this.archiveApiService.getAllDatabaseZones();
            for(ArchiveDatabase archiveDatabase : archiveDatabases) {
                if (databaseZones.contains(archiveDatabase.getNumber())) {
                    archiveRouteKeys.add(archiveDatabase.getArchiveRouteKey());
                }
            }
            return archiveRouteKeys;
        } catch (Exception e) {
            logger.info(String.format("getArchiveRouteKeys by date is error: %s", WfUtils.getExceptionStacktrace(e)));
            return Collections.emptyList();
        }
    }
}
