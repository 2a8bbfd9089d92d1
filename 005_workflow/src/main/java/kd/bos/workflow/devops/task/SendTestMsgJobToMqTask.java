/*
 * Scheduled task that asks the devops service to test MQ and schedule state, optionally sends the
 * job that repairs process instances in system error, and then sends indicators to MQ.
 */
package kd.bos.workflow.devops.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

public class SendTestMsgJobToMqTask extends AbstractTask {

	private Log logger = LogFactory.getLog(SendTestMsgJobToMqTask.class);

	@Override
    public void execute(RequestContext requestContext, Map<String, Object> map) {
		WFDevopsService wFDevopsService = DevopsUtils.getWorkflowDevopsService();
		wFDevopsService.testingMqAndScheduleState();
		logger.info("SendTestMsgJobToMqTask_isenable:"
				+ WfConfigurationUtil.isAutoRepairSysErrorProcessInstances()
				+ "SendTestMsgJobToMqTask_haskey"
				+ WfCacheHelper.getAutoRecoverSysErrorProcsSign());
		// The repair job is sent only when auto repair is enabled in configuration and the cache
		// also holds a non-blank sign; neither condition is enough alone.
		if (WfConfigurationUtil.isAutoRepairSysErrorProcessInstances()
				&& StringUtils.isNotBlank(WfCacheHelper.getAutoRecoverSysErrorProcsSign())) {
			logger.info("SendTestMsgJobToMqTask start execute RecoverProcess");
			// 发送定时修复错误流程实例任务
			wFDevopsService.sendRecoverSysErrorProcessInstanceJob();
		}
        // This runs whether or not the repair job was sent.
        wFDevopsService.sendIndicatorsToMq();
		logger.info("SendTestMsgJobToMqTask executeCollectJob successful");
	}
}
