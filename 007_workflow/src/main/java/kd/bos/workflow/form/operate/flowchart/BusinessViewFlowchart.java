/*
 * Locates the process instance behind a business key so the flowchart can open on it. It first
 * reads historic process instances newest first, skipping withdrawn ones. If none turns up, it
 * takes the highest instance id from the historic activity table. If that fails too, it inspects
 * pending jobs to set a tip explaining why no flowchart exists. A found instance goes into the
 * form parameter as procInstId and billId with true returned; every other path returns false.
 */
package kd.bos.workflow.form.operate.flowchart;

import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.jobexecutor.JobDAO;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 业务流查看流程图
 */
public class BusinessViewFlowchart extends AbstractViewFlowchart {
	
	private Log log = LogFactory.getLog(getClass());
	
	@Override
	protected boolean setClientParam(FormShowParameter parameter, String value) {
		 // No key means nothing to search; false with no tip gives the default notice.
		 if (WfUtils.isEmpty(value)) {
			return false;
		 }

		 WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);

		 Long procInstId = null;
		 String entityName = getEntityName();
		 QFilter[] hisProcInstfilters = null;
		 // With an entity name the search is narrowed to that entity, since the same key may
		 // belong to bills of several entities.
		 if (WfUtils.isNotEmpty(entityName)) {
			hisProcInstfilters = new QFilter[] { new QFilter("businessKey", "=", value),
					new QFilter("entitynumber", "=", entityName) };
		 } else {
			hisProcInstfilters = new QFilter[] { new QFilter("businessKey", "=", value) }; 
		 }
		 String fields = String.format("%s,%s", "id", "endtype");
		 // Newest first, so the first non-withdrawn row is the latest live or finished instance.
		 String orderBy = String.format("%s desc", "modifyDate");
		 List<HistoricProcessInstanceEntity> hisProcEntities = wfService.getRepositoryService().findEntitiesByFilters(
					"wf_hiprocinst", hisProcInstfilters, fields, orderBy);
		 if (WfUtils.isNotEmptyForCollection(hisProcEntities)) {
			 boolean isAllWithdraw = true;
			 // Takes the first row whose end type is not "20" and stops; for end types [20, 20,
			 // 10] the third row's id is used.
			 for (HistoricProcessInstanceEntity hisProcInstEntity : hisProcEntities) {
				 // "20" is the withdrawn end type
				 if ("20".equals(hisProcInstEntity.getEndType())) {
					continue;
				 }
				 isAllWithdraw = false;
				 if (procInstId == null) {
					 procInstId = hisProcInstEntity.getId();
				 }
				 break;
			 }
			 // Every instance was withdrawn: returns false at once, skipping the activity-table
			 // and job checks.
			 if (isAllWithdraw) {
				 return false;
			 }
		 }
		 
		 if (WfUtils.isEmpty(procInstId)) {
			String entityCondition = "";
			Object[] params = new Object[] {value};		
			if (WfUtils.isNotEmpty(entityName)) {
				params = new Object[] {value, entityName};
				entityCondition = " AND FENTITYNUMBER = ? ";
			}
			 // The entity condition is added only with an entity name, keeping placeholders and
			 // params in step; DESC makes the first row the highest instance id.
			 String sql = String.format("SELECT DISTINCT FPROCINSTID FROM T_WF_HIACTINST WHERE FBUSINESSKEY = ? %s ORDER BY FPROCINSTID DESC",
					entityCondition);
			 try (DataSet ds = DB.queryDataSet("wf.engine.findProcInstIdFromHiactinstAndBusinesskey", WfUtils.WFS, sql, params)) {
				 Iterator<Row> iter = ds.iterator();
				 if (iter.hasNext()) {
					Row row = iter.next();
					procInstId = row.getLong("FPROCINSTID");
				 }
			}
		 }
		 
		 if (WfUtils.isEmpty(procInstId)) {
			 // Without an entity name there is no route key for the job search, so no reason can
			 // be given.
			 if (WfUtils.isEmpty(entityName)) {
				return false;
			 }
			 // dbRouteKey stays null when the entity metadata is not found.
			 MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
			 String dbRouteKey = null;
			 if (entityType != null) {
				dbRouteKey = entityType.getDBRouteKey();
			 }
			 JobDAO jobDao = (JobDAO)TypesContainer.getOrRegisterSingletonInstance(JobDAO.class.getName());
			 List<JobEntity> bizJobEntities = jobDao.findByBusinessKey(value, dbRouteKey);
			 if (!WfUtils.isEmptyForCollection(bizJobEntities)) {
				// Any address-process-event job that is neither completed nor errored means
				// matching is still under way.
				for (JobEntity jobEntity : bizJobEntities) {
					log.info("JobDAO id: " + jobEntity.getId() + " handlertype: " + jobEntity.getJobHandlerType() + " state: " + jobEntity.getState());
					if ("address-process-event".equals(jobEntity.getJobHandlerType())) {
						String jobState = jobEntity.getState();
						if (JobStateEnum.COMPLETED.getNumber().equals(jobState) ||
							JobStateEnum.ERRORED.getNumber().equals(jobState)) {
							continue;
						} else {
							setTip(ResManager.loadKDString("正在寻找匹配的流程，请稍后再试。",
									"BusinessViewFlowchart_1", "bos-wf-formplugin", new Object[0]));
							return false;
						}
					}
				}
			 }
			 QFilter[] filters = { new QFilter("businessKey", "=", value) };
			 List<JobEntity> wfJobEntities = wfService.getRepositoryService().findEntitiesByFilters("wf_job", filters);
			 if (!WfUtils.isEmptyForCollection(wfJobEntities)) {
				// An address-process-event job counts only when COMPLETED; any other state clears
				// the flag and ends the scan, and other job types matter only while EXECUTING.
				boolean isAllCompleteOrError = true;
				for (JobEntity jobEntity : wfJobEntities) {
					log.info("WFJob id: " + jobEntity.getId() + " handlertype: " + jobEntity.getJobHandlerType() + " state: " + jobEntity.getState());
					String jobType = jobEntity.getJobHandlerType();
					String jobState = jobEntity.getState();
					if ("address-process-event".equals(jobType)) {
						if (JobStateEnum.COMPLETED.getNumber().equals(jobState)) {
							continue;
						} else {
							isAllCompleteOrError = false;
							break;
						}
					} else {
						if (JobStateEnum.EXECUTING.getNumber().equals(jobState)) {
							setTip(ResManager.loadKDString("正在寻找匹配的流程，请稍后再试。",
									"BusinessViewFlowchart_1", "bos-wf-formplugin", new Object[0]));
							return false;
						}
					}
				}
				// Reached when no unfinished address job and no executing job was seen, so
				// matching ran and found nothing.
				if (isAllCompleteOrError) {
					setTip(ResManager.loadKDString("该单据没有匹配的流程，请检查启动条件。",
							"BusinessViewFlowchart_0", "bos-wf-formplugin", new Object[0]));
					return false;
				}
			 }
			 // No jobs, or an address job not yet completed: false with no new tip.
			 return false;
		 }
		 
		 // Set as client and custom parameter alike; billId keeps the key as given.
		 parameter.setClientParam(ViewFlowchartConstant.PROCINSTID, String.valueOf(procInstId));
		 parameter.setCustomParam(ViewFlowchartConstant.PROCINSTID, String.valueOf(procInstId));
		 parameter.setCustomParam(ViewFlowchartConstant.BILLID, value);
		return true;
	}

}
