package kd.bos.bec.engine.asyncexecutor;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bec.engine.persistence.job.EvtJobEntity;
import kd.bos.bec.engine.persistence.job.EvtJobEntityImpl;
import kd.bos.bec.engine.persistence.job.EvtJobEntityManager;
import kd.bos.context.RequestContext;
import kd.bos.host.Registry;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.asyncexecutor.schedule.WfJobHandler;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

/**
 * Stand-in for the event centre's job executor, the consumer of its job queues: a job (an entity, or
 * its fields as a map, the configuration as text or object, saved first when new) runs on a new trace, which becomes its rootTraceNo, by the
 * handler registered as job.&lt;type&gt;; the job is saved afterwards with its state. A job whose type has
 * no handler here waits.
 */
public class EvtJobExecutor implements MessageConsumer {

	@Override
	@SuppressWarnings("unchecked")
	public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
		ProcessEngineConfigurationImpl configuration = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
		configuration.getCommandExecutor().execute(commandContext -> {
			EvtJobEntityManager manager = commandContext.getEvtJobEntityManager();
			EvtJobEntity job;
			if (body instanceof EvtJobEntity) {
				job = (EvtJobEntity) body;
			} else {
				Map<String, Object> fields = new java.util.HashMap<>((Map<String, Object>) body);
				if (fields.get("jobHandlerConfiguration") instanceof Map) {
					fields.put("jobHandlerConfiguration", JSON.toJSONString(fields.get("jobHandlerConfiguration")));
				}
				job = JSON.parseObject(JSON.toJSONString(fields), EvtJobEntityImpl.class);
				if (job.getId() == null || manager.findById(job.getId()) == null) {
					manager.insert(job);
					job.setRootJobId(job.getRootJobId() == null ? job.getId() : job.getRootJobId());
				}
			}
			if (Registry.list("job." + job.getJobHandlerType()).isEmpty()) {
				System.out.println("bec job " + job.getId() + " " + job.getJobHandlerType() + " waits: no handler here");
				return null;
			}
			job.setRootTraceNo(RequestContext.get().newTrace());
			try {
				WfJobHandler.runHandler(configuration, job);
				job.setState(JobStateEnum.SUCCESS.getNumber());
				job.setSuccess(true);
			} catch (RuntimeException e) {
				job.setState(JobStateEnum.ERRORED.getNumber());
				job.setSuccess(false);
				job.setExceptionMessage(WfUtils.getExceptionStacktrace(e));
				System.out.println("bec job " + job.getId() + " " + job.getJobHandlerType() + " failed: " + e.getMessage());
			}
			job.setEndTime(WfUtils.now());
			manager.update(job);
			System.out.println("bec job " + job.getId() + " " + job.getJobHandlerType() + " " + job.getState()
					+ (job.getExceptionMessage() == null ? "" : ", message: " + job.getExceptionMessage().split("\n")[0]));
			acker.ack(messageId);
			return null;
		});
	}
}
