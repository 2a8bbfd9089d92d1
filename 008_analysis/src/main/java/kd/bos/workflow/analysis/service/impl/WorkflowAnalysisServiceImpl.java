/*
 * Serves analysis report data sets by handing the query parameters to the node, process or person
 * manager chosen by report type. The three managers are built once per service object and share
 * one engine configuration.
 */
package kd.bos.workflow.analysis.service.impl;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.workflow.analysis.entity.NodeAnalysisEntityManager;
import kd.bos.workflow.analysis.entity.NodeAnalysisEntityManagerImpl;
import kd.bos.workflow.analysis.entity.PersonAnalysisEntityManager;
import kd.bos.workflow.analysis.entity.PersonAnalysisEntityManagerImpl;
import kd.bos.workflow.analysis.entity.ProcAnalysisEntityManager;
import kd.bos.workflow.analysis.entity.ProcAnalysisEntityManagerImpl;
import kd.bos.workflow.analysis.enumeration.WorkflowReportType;
import kd.bos.workflow.analysis.service.WorkflowAnalysisService;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;

/**
 * 流程分析服务：按报表类型交给节点、流程、人员分析的实体管理类
 */
public class WorkflowAnalysisServiceImpl implements WorkflowAnalysisService {
	private final NodeAnalysisEntityManager nodeAnalysisEntityManager;
	private final ProcAnalysisEntityManager procAnalysisEntityManager;
	private final PersonAnalysisEntityManager personAnalysisEntityManager;

	public WorkflowAnalysisServiceImpl() {
		// A single configuration object is passed to all three managers.
		ProcessEngineConfigurationImpl configuration = new ProcessEngineConfigurationImpl();
		nodeAnalysisEntityManager = new NodeAnalysisEntityManagerImpl(configuration);
		procAnalysisEntityManager = new ProcAnalysisEntityManagerImpl(configuration);
		personAnalysisEntityManager = new PersonAnalysisEntityManagerImpl(configuration);
	}

	@Override
	public DataSet getAnalysisReportDataSet(WorkflowReportType reportType, ReportQueryParam queryParam) {
		// A null report type throws NullPointerException from the switch. Any type other than NODE
		// and PROCESS, which leaves PERSON, goes to the person manager.
		switch (reportType) {
			case NODE:
				return nodeAnalysisEntityManager.getAnalysisReportDataSet(queryParam);
			case PROCESS:
				return procAnalysisEntityManager.getAnalysisReportDataSet(queryParam);
			default:
				return personAnalysisEntityManager.getAnalysisReportDataSet(queryParam);
		}
	}
}
