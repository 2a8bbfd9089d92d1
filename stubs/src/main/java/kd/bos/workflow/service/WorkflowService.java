package kd.bos.workflow.service;

import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;

/** Stand-in for the workflow service, as the parts call it. */
public interface WorkflowService {

	RepositoryService getRepositoryService();

	TaskService getTaskService();

	HistoryService getHistoryService();

	RuntimeService getRuntimeService();

	/** The engine service registered as service.&lt;interface's simple name&gt;. */
	<T> T getService(Class<T> type);
}
