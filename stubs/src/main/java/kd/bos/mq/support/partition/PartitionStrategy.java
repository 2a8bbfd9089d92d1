package kd.bos.mq.support.partition;

/** Stand-in for the platform's MQ partition strategies. */
public enum PartitionStrategy {
	APP_ID
}
