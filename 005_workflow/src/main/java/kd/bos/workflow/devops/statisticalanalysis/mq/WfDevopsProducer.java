/*
 * Publishes one devops data message to the "kd.workflow.wf.devops_task_queue" queue of the
 * "workflow" region, creating a new publisher for each call and closing it in finally.
 */
package kd.bos.workflow.devops.statisticalanalysis.mq;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.workflow.devops.statisticalanalysis.indicator.WFDevopsDataInfo;
import kd.bos.workflow.engine.WfUtils;

public class WfDevopsProducer {

    private static Log logger = LogFactory.getLog(WfDevopsProducer.class);

    public static void publish(WFDevopsDataInfo info) throws Exception {
		MessagePublisher publisher = null;
		try {
			publisher = MQFactory.get().createSimplePublisher("workflow","kd.workflow.wf.devops_task_queue");
			publisher.publish(info);
		} catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
		} finally {
			if (publisher != null) {
				publisher.close();
			}
		}
	}
}
