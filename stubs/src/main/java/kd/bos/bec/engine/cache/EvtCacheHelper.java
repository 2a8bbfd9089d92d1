package kd.bos.bec.engine.cache;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.workflow.engine.WfConfigurationUtil;

/** Stand-in for the event centre's cache: the count of event jobs sent to MQ directly in this run. */
public class EvtCacheHelper {
	private static final AtomicInteger SENT = new AtomicInteger();

	public static boolean ifCanSendEventMqDirectly() {
		return SENT.get() < WfConfigurationUtil.getSendEvtMqThreshold();
	}

	public static void incSentEventMqDirectlyDayAmount(int amount) {
		SENT.addAndGet(amount);
	}
}
