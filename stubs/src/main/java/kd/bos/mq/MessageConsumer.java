package kd.bos.mq;

/** Stand-in for the platform's MQ consumer: receives each message published to its queue. */
public interface MessageConsumer {
	void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);
}
