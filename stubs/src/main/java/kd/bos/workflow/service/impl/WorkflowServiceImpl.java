package kd.bos.workflow.service.impl;

import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.impl.RepositoryServiceImpl;
import kd.bos.workflow.engine.impl.TaskServiceImpl;
import kd.bos.workflow.service.WorkflowService;

/** Stand-in for the workflow service: hands out the engine's service stand-ins. */
public class WorkflowServiceImpl implements WorkflowService {
	private final RepositoryService repositoryService = new RepositoryServiceImpl();
	private final TaskService taskService = new TaskServiceImpl();

	@Override
	public RepositoryService getRepositoryService() {
		return repositoryService;
	}

	@Override
	public TaskService getTaskService() {
		return taskService;
	}
}
