package kd.bos.message.utils;

/** Stand-in for the message centre's event types that a business subscribes to. */
public enum MessageEventType {
	SUBSCRIBESUCCESSRESULT, SUBSCRIBEFAILRESULT
}
