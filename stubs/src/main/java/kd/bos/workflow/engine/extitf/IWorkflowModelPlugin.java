package kd.bos.workflow.engine.extitf;

import java.util.Map;

/**
 * Stand-in for the engine's model plug-in: what it is told after each action on a process model or its
 * scheme (see WorkflowModelPluginHelper).
 */
public interface IWorkflowModelPlugin {

	void afterPublish(Long procDefId, Map<String, Object> variables);

	void afterSave(Long modelId, String processNumber, Map<String, Object> paramter);

	void afterImport(String processNumber, Map<String, Object> paramter);

	void afterExport(String processNumber, Map<String, Object> paramter);

	void afterSuspend(Long procDefId, Map<String, Object> paramter);

	void afterActivate(Long procDefId, Map<String, Object> paramter);

	void afterImportScheme(Long procDefId, Map<String, Object> paramter);

	void afterExportScheme(Long procDefId, Map<String, Object> paramter);
}
