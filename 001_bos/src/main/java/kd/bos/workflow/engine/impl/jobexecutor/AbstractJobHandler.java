package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/**
 * Base of the job handlers: the job executor finds a handler by its type (registered as job.&lt;type&gt;)
 * and runs it with the job and its configuration.
 */
public abstract class AbstractJobHandler {
	protected Log log = LogFactory.getLog(getClass());

	public abstract String getType();

	public abstract void execute(EvtJobEntity job, String configuration, ExecutionEntity execution,
			CommandContext commandContext);

	/** The job's configuration (JSON) as a map; an empty configuration gives an empty map. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> restoreContext(String configuration) {
		return WfUtils.isEmpty(configuration) ? new HashMap<>() : JSON.parseObject(configuration, Map.class);
	}
}
