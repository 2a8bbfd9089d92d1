package kd.bos.archive.task;

import java.util.ArrayList;
import java.util.List;

import kd.bos.archive.plugin.IArchivePlugin;
import kd.bos.host.Registry;

/**
 * Stand-in for the archive platform's task runner: it asks the plug-in registered for an entity
 * (archive.&lt;entity&gt;) for the next batch of ids. Moving the rows to the archive database is the
 * platform's and is not done here.
 */
public class ArchiveTaskRunner {

	public static List<Long> nextBatch(String entity) {
		List<Long> ids = new ArrayList<>();
		for (IArchivePlugin plugin : Registry.instances("archive." + entity, IArchivePlugin.class)) {
			plugin.queryEntityIds().forEachRemaining(ids::add);
		}
		System.out.println("archive batch " + entity + ": " + ids);
		return ids;
	}
}
