/*
 * Abstract base that leaves queryEntityIds unimplemented, so each concrete archive plugin supplies
 * its own id iterator.
 */
package kd.bos.message.archive.archiveplugin;

import java.util.Iterator;

import kd.bos.archive.plugin.IArchivePlugin;

/**
 * 实体归档插件基类：归档任务按实体调用 queryEntityIds，取下一批要归档的数据id
 */
public abstract class EntityArchiveImpl implements IArchivePlugin {

    @Override
    public abstract Iterator<Long> queryEntityIds();
}
