package kd.bos.mq;

/** Stand-in for the platform's MQ acknowledgement: each answer is printed. */
public class MessageAcker {

	public void ack(String messageId) {
		System.out.println("mq ack " + messageId);
	}

	public void discard(String messageId) {
		System.out.println("mq discard " + messageId);
	}
}
