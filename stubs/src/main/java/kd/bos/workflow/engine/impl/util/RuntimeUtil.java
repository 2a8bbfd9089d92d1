package kd.bos.workflow.engine.impl.util;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the engine's runtime helper: the job types whose failures are handled beyond the dead letter. */
public class RuntimeUtil {
	private static final List<String> NOT_HANDLED = Arrays.asList("async-devops-testmqschedule-job", "donothing");

	public static boolean needHandleException(String jobHandlerType) {
		return jobHandlerType != null && !NOT_HANDLED.contains(jobHandlerType);
	}
}
