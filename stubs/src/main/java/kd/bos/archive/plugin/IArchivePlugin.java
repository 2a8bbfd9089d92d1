package kd.bos.archive.plugin;

import java.util.Iterator;

/** Stand-in for the archive platform's plug-in contract: the ids of the entity's next batch to archive. */
public interface IArchivePlugin {

	Iterator<Long> queryEntityIds();
}
