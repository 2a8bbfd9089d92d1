package kd.bos.workflow.service;

import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;

/** Stand-in for the workflow service, as the parts call it. */
public interface WorkflowService {

	RepositoryService getRepositoryService();

	TaskService getTaskService();
}
