package kd.bos.mq;

/** Stand-in for the platform's MQ publisher. */
public interface MessagePublisher {
	void publish(Object message);

	void publish(Object message, String partitionKey);

	void close();
}
