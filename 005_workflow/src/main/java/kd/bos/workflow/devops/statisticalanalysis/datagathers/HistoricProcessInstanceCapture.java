/*
 * Reports the historic process instance count by overriding getResultCountFromEntity to ask the
 * history service instead of running a SQL query. The type argument is ignored, and no dimension
 * is defined.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devops.util.DevopsUtils;

/**
 * 采集历史流程数据
 * 
 * 
 *
 */
public class HistoricProcessInstanceCapture extends AbstractSqlCapture {

	public static final String NUMBER = "historicProcessInstance";

	@Override
	Long getResultCountFromEntity(String type) {

		return DevopsUtils.getWorkflowService().getHistoryService().getHistoricalProcessesDataCount(null, null, new ArrayList<>(), true); 
	}

	@Override
	public ILocaleString getDimName(String type) {
		return null;
	}

	@Override
	public String getDim() {
		return null;
	}
}
