package kd.bos.archive.task.resultnotify.mq;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the archive platform's registry of result-notify listeners: the services (app, service
 * factory class, service name) told of archive task results. A listener registered again is kept once.
 */
public class ArchiveResultNotifyServiceListener {
	private static final Map<String, ArchiveResultNotifyListener> LISTENERS = new LinkedHashMap<>();

	public static synchronized void registerArchiveResultNotifyListener(ArchiveResultNotifyListener listener) {
		if (LISTENERS.put(listener.appId + "/" + listener.factoryClass + "/" + listener.serviceName, listener) == null) {
			System.out.println("archive result listener registered: " + listener.appId + " " + listener.serviceName);
		}
	}

	/** A listener: the service that the app's service factory gives under the name. */
	public static class ArchiveResultNotifyListener {
		private final String appId;
		private final String factoryClass;
		private final String serviceName;

		public ArchiveResultNotifyListener(String appId, String factoryClass, String serviceName) {
			this.appId = appId;
			this.factoryClass = factoryClass;
			this.serviceName = serviceName;
		}
	}
}
