package kd.bos.workflow.engine.impl.asyncexecutor.schedule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.host.Registry;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.MessageInfo;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.runtime.ExecuteJob;
import kd.bos.workflow.service.WfTraceType;

/**
 * Stand-in for the engine's schedule handler: rebuilds the job from the message (the engine's
 * JobUtil.extraToJobEntity), runs the handler registered as job.&lt;type&gt; in a command context on a new
 * trace, and hands a failure to JobUtil.handleFailedJob. A job type with no handler fails.
 */
public class WfJobHandler {
	private static final String JOB_UTIL = "kd.bos.workflow.engine.impl.jobexecutor.JobUtil";
	private final ProcessEngineConfigurationImpl configuration;

	public WfJobHandler(ProcessEngineConfigurationImpl configuration) {
		this.configuration = configuration;
	}

	public void execute(RequestContext context, MessageInfo message, JobInfo jobInfo) {
		ExecuteJob job = (ExecuteJob) invoke(JOB_UTIL, "extraToJobEntity", new Class<?>[] { Map.class },
				message.fetchJobInfo().getParams().get("job"));
		context.newTrace();
		WfTraceType.get().getJobInfo().setCurrentJobId(job.getId());
		System.out.println("job " + job.getId() + " " + job.getJobHandlerType() + " runs: " + job);
		try {
			runHandler(configuration, job);
		} catch (RuntimeException e) {
			invoke(JOB_UTIL, "handleFailedJob", new Class<?>[] { ProcessEngineConfigurationImpl.class, ExecuteJob.class,
					Throwable.class }, configuration, job, e);
		} finally {
			WfTraceType.get().getJobInfo().setCurrentJobId(null);
		}
	}

	/** Runs the handler registered for the job's type: execute(job, configuration, execution, commandContext). */
	public static void runHandler(ProcessEngineConfigurationImpl configuration, ExecuteJob job) {
		List<Object> handlers = Registry.instances("job." + job.getJobHandlerType(), Object.class);
		if (handlers.isEmpty()) {
			throw new IllegalStateException("no handler for job type " + job.getJobHandlerType());
		}
		Object handler = handlers.get(0);
		for (Method method : handler.getClass().getMethods()) {
			if ("execute".equals(method.getName()) && method.getParameterCount() == 4
					&& method.getParameterTypes()[0].isInstance(job)) {
				configuration.getCommandExecutor().execute((Command<Void>) commandContext -> {
					call(method, handler, job, job.getJobHandlerConfiguration(), null, commandContext);
					return null;
				});
				return;
			}
		}
		throw new IllegalStateException("handler " + handler.getClass().getName() + " cannot run job " + job.getId());
	}

	private static Object invoke(String className, String methodName, Class<?>[] types, Object... args) {
		try {
			return call(Class.forName(className).getMethod(methodName, types), null, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object call(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
