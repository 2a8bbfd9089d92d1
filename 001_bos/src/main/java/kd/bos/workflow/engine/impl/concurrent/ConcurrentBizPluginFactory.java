/*
 * Maps each concurrent business type to the class name of its data-handling plugin and returns a
 * singleton instance of that class, registered on first request.
 */
package kd.bos.workflow.engine.impl.concurrent;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

/**
 * @Description: 并发数据处理插件工厂
 */
public class ConcurrentBizPluginFactory {

    /**
     * Filled once by the static block below; a type with no entry here makes getPlugin throw
     * instead of returning null.
     */
    private static Map<String, String> bizPlugins = new HashMap<>();

    static {
        //数据统计高并发数据处理
        bizPlugins.put(ConcurrentBizType.MESSAGEQUANTITYSUMMARY.getType(),
                "kd.bos.workflow.engine.impl.concurrent.impl.MessageQSConsurrentDataDealServiceImpl");
        //消息归档通知更新数据处理
        bizPlugins.put(ConcurrentBizType.MESSAGEARCHIVERESULTNOTIFY.getType(),
                "kd.bos.message.archive.service.impl.MessageArchiveResultNotifyServiceImpl");
    }

    /**
     * 根据数据类型，获取对应的并发数据处理插件
     */
    public static ConcurrentDataDealService getPlugin(ConcurrentBizType concurrentBizType) {
        String bizType = concurrentBizType.getType();
        String className = bizPlugins.get(bizType);
        if (className == null)
            throw new RuntimeException(String.format("%s plugin not find", bizType));
        // The plugin is created from the class name, so all callers asking for the same type share
        // one instance.
        return (ConcurrentDataDealService)TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
