package kd.bos.workflow.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.impl.HistoryServiceImpl;
import kd.bos.workflow.engine.impl.RepositoryServiceImpl;
import kd.bos.workflow.engine.impl.RuntimeServiceImpl;
import kd.bos.workflow.engine.impl.TaskServiceImpl;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.service.WorkflowService;

/**
 * Stand-in for the workflow service: hands out the engine's service stand-ins and runs the engine's
 * commands (classes of the part 001_bos, found by name) through the command executor; triggers events;
 * finds form numbers among the saved forms (t_bos_formmeta), rebuilds bill summary configurations
 * (t_wf_billsummarycfg) and prints the operations done on bills that it is told of.
 */
public class WorkflowServiceImpl implements WorkflowService, IWorkflowService {
	private final RepositoryService repositoryService = new RepositoryServiceImpl();
	private final TaskService taskService = new TaskServiceImpl();
	private final HistoryService historyService = new HistoryServiceImpl();
	private final RuntimeService runtimeService = new RuntimeServiceImpl();

	@Override
	public RepositoryService getRepositoryService() {
		return repositoryService;
	}

	@Override
	public TaskService getTaskService() {
		return taskService;
	}

	@Override
	public Map<String, Object> checkMetadataNumberUniqueness(String number) {
		Map<String, Object> result = new HashMap<>();
		result.put("numberHasExit", !DB.query("select fid from t_bos_formmeta where fnumber = ?", number).isEmpty());
		return result;
	}

	@Override
	public void rebuildAllMetadataOfBillSummaryCfg(String formId, Object param) {
		int count = DB.update("update t_wf_billsummarycfg set frebuildtime = current_timestamp where fformid = ?", formId);
		System.out.println("bill summary configurations of form " + formId + " rebuilt: " + count);
	}

	@Override
	public void sendWorkFlowMsg(String entityNumber, String operation, List<Object> businessKeys) {
		System.out.println("workflow engine: " + operation + " done on " + entityNumber + " " + businessKeys);
	}

	@Override
	public Map<String, Object> getWfAssignPersons(String entityNumber, String operation, DynamicObject bill,
			Map<String, Object> variables) {
		return execute("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd", new Class<?>[] { String.class,
				String.class, DynamicObject.class, Map.class }, entityNumber, operation, bill, variables);
	}

	@SuppressWarnings("unchecked")
	private static <T> T execute(String command, Class<?>[] types, Object... args) {
		try {
			return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getCommandExecutor()
					.execute((Command<T>) Class.forName(command).getConstructor(types).newInstance(args));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Triggers the event for its subscribers (the event centre). */
	public void triggerEventSubscribe(String eventNumber, String json) {
		EventServiceHelper.triggerEventSubscribe(eventNumber, json);
	}

	@Override
	public HistoryService getHistoryService() {
		return historyService;
	}

	@Override
	public RuntimeService getRuntimeService() {
		return runtimeService;
	}

	/** The service factory's instance of the registered class. */
	@Override
	public <T> T getService(Class<T> type) {
		return ServiceFactory.getService(type);
	}
}
