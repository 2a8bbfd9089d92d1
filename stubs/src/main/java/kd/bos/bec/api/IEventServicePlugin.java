package kd.bos.bec.api;

import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

/**
 * Stand-in for the event centre's service plug-in, which a subscription names: it handles the event, and may
 * give the receivers and the link of the event's messages (none when it leaves these out).
 */
public interface IEventServicePlugin {

	Object handleEvent(KDBizEvent evt);

	default List<Long> calcUserIds(KDBizEvent evt) {
		return null;
	}

	default Map<String, List<Long>> calculateUserIds(KDBizEvent evt) {
		return null;
	}

	default String buildUrl(KDBizEvent evt) {
		return null;
	}
}
