package kd.bos.workflow.engine.impl.interceptor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.engine.asyncexecutor.EvtJobManager;
import kd.bos.bec.engine.persistence.job.EvtJobEntityManager;
import kd.bos.workflow.engine.delegate.event.ActivitiEventDispatcher;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityManager;

/**
 * Stand-in for the engine's command context: attributes of the running command and the engine's
 * managers. An entity manager is found by its type: an interface X is served by the class XImpl,
 * created once per context with the engine configuration. Managers whose types are the parts' own
 * classes are asked for by class name.
 */
public class CommandContext {
	private final ProcessEngineConfigurationImpl processEngineConfiguration;
	private final Map<String, Object> attributes = new HashMap<>();
	private final Map<String, Object> managers = new HashMap<>();

	public CommandContext(ProcessEngineConfigurationImpl processEngineConfiguration) {
		this.processEngineConfiguration = processEngineConfiguration;
	}

	public ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
		return processEngineConfiguration;
	}

	public void addAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public Object getEntityManager(Class<?> type) {
		return getEntityManager(type.getName());
	}

	@SuppressWarnings("unchecked")
	public <T> T getEntityManager(String typeName) {
		return (T) managers.computeIfAbsent(typeName, name -> {
			try {
				Class<?> type = Class.forName(name);
				Class<?> impl = type.isInterface() ? Class.forName(name + "Impl") : type;
				return impl.getConstructor(ProcessEngineConfigurationImpl.class).newInstance(processEngineConfiguration);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("no entity manager " + name, e);
			}
		});
	}

	public EvtJobEntityManager getEvtJobEntityManager() {
		return (EvtJobEntityManager) getEntityManager(EvtJobEntityManager.class);
	}

	public EvtJobManager getEvtJobManager() {
		return processEngineConfiguration.getEvtJobManager();
	}

	public ExecutionEntityManager getExecutionEntityManager() {
		return (ExecutionEntityManager) getEntityManager(ExecutionEntityManager.class);
	}

	public DeadLetterJobEntityManager getDeadLetterJobEntityManager() {
		return (DeadLetterJobEntityManager) getEntityManager(DeadLetterJobEntityManager.class);
	}

	public <T> T getHistoricActivityInstanceEntityManager() {
		return getEntityManager("kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntityManager");
	}

	/** The failed-job command factory of the engine (the project's own class). */
	public <T> T getFailedJobCommandFactory() {
		return getEntityManager("kd.bos.workflow.engine.impl.jobexecutor.FailedJobCommandFactory");
	}

	public JobManager getJobManager() {
		return processEngineConfiguration.getJobManager();
	}

	public ActivitiEventDispatcher getEventDispatcher() {
		return processEngineConfiguration.getEventDispatcher();
	}
}
