package kd.bos.message.utils.personalSetting;

import kd.bos.mq.MQFactory;

/** Stand-in for the message centre's business MQ publisher: its queue's consumer is registered as mq.&lt;QUEUE&gt;. */
public class MessageBussinessPublishUtil {
	public static final String QUEUE = "kd.bos.workflow.message.business_queue";

	public static void publishBizMessage(MessageBussinessInfo info) {
		MQFactory.get().createSimplePublisher("wf", QUEUE).publish(info);
	}
}
