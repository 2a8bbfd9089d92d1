package kd.bos.mq;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.host.Registry;
import kd.bos.mq.support.partition.PartitionStrategy;

/**
 * Stand-in for the platform's MQ: a published message is printed and handed at once to the consumer
 * registered as mq.&lt;queue&gt;; with no consumer it stays unread.
 */
public class MQFactory {
	private static final MQFactory INSTANCE = new MQFactory();

	public static MQFactory get() {
		return INSTANCE;
	}

	public MessagePublisher createSimplePublisher(String region, String queue) {
		return new Publisher(queue);
	}

	public MessagePublisher createPartitionPublisher(String region, String queue, PartitionStrategy strategy) {
		return new Publisher(queue);
	}

	/** Publishes a message to the queue's consumer. */
	public static void deliver(String queue, Object message, String partitionKey) {
		String messageId = String.valueOf(DB.genGlobalLongId());
		System.out.println("mq " + queue + (partitionKey == null ? "" : " [" + partitionKey + "]") + ": " + message);
		List<MessageConsumer> consumers = Registry.instances("mq." + queue, MessageConsumer.class);
		for (MessageConsumer consumer : consumers) {
			consumer.onMessage(message, messageId, false, new MessageAcker());
		}
	}

	private static class Publisher implements MessagePublisher {
		private final String queue;

		Publisher(String queue) {
			this.queue = queue;
		}

		@Override
		public void publish(Object message) {
			deliver(queue, message, null);
		}

		@Override
		public void publish(Object message, String partitionKey) {
			deliver(queue, message, partitionKey);
		}

		@Override
		public void close() {
		}
	}
}
