/*
 * Declares the call that records concurrently produced data into the wf_concurrentdata entity. It
 * also holds the field names shared by the writer and the processing thread, and a factory that
 * returns the singleton implementation by class name.
 */
package kd.bos.workflow.engine.impl.concurrent;

import java.util.Map;

import kd.bos.dataentity.TypesContainer;

/**
 * @Description: 并发数据处理service
 */
public interface ConcurrentDataService {

    //实体标识 流程并发数据调整 wf_concurrentdata
    public static final String ENTITY_CONCURRENTDATA = "wf_concurrentdata";

    public static final String ID = "id";

    public static final String DATA = "data";

    public static final String TYPE = "type";

    public static final String STATE = "state";

    public static final String PARAM = "param";

    public static final String CREATEDATE = "createdate";

    public static final String MODIFYDATE = "modifydate";

    /**
     * 单例模式  获取
     */
    public static ConcurrentDataService create() {
        // The implementation is resolved by name at runtime, so this interface has no compile-time
        // dependency on it.
        String className = "kd.bos.workflow.engine.impl.concurrent.impl.ConcurrentDataServiceImpl";
        return (ConcurrentDataService) TypesContainer.getOrRegisterSingletonInstance(className);
    }

    /**
     * 记录并发产生的数据
     * @param data 并发产生的数据
     * @param bizType 并发数据业务类型
     * @param param  参数，数据的额外附加信息，写入并发数据处理器需要用到的数据，比如并发数据处理器需要使用到某些字段，在此处以参数的方式传进来
     */
    void gatherConcurrentData(String data, ConcurrentBizType bizType, Map<String, Object> param);
}
