package kd.bos.servicehelper.workflow;

/** Stand-in for the event centre's trigger service: each event triggered is printed. */
public class EventServiceHelper {

	public static void triggerEventSubscribe(String eventNumber, String json) {
		System.out.println("event " + eventNumber + ": " + json);
	}
}
