package kd.bos.workflow.engine;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the workflow engine's task service, as the parts call it. */
public interface TaskService {

	Map<String, Object> getTCTaskInfoById(Long id, String type);

	Long addressProcess(String operation, DynamicObject bill);
}
