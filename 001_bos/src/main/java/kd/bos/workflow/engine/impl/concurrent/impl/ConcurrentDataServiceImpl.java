/*
 * Records one piece of concurrent data and starts a worker to process it when none is active.
 * gatherConcurrentData raises the type's cache counter, saves a CREATE-state row to
 * wf_concurrentdata, then calls dealConcurrentBizData. That method starts a ConcurrentDataThread
 * unless the cache sign or the type's distributed lock shows one is already active. The worker
 * removes the sign when it finishes, so the next gather can start a new one.
 */
package kd.bos.workflow.engine.impl.concurrent.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentBizType;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataService;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataState;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataThread;

/**
 * @Description: 并发数据处理service实现
 */
public class ConcurrentDataServiceImpl implements ConcurrentDataService {

    private Log logger = LogFactory.getLog(this.getClass());

    @Override
    public void gatherConcurrentData(String data, ConcurrentBizType bizType, Map<String, Object> param) {

        // Empty data or a missing type is dropped without a row, a counter change or a worker
        // start.
        if (WfUtils.isEmpty(data) || bizType == null) {
            return;
        }
        logger.info(String.format("gatherConcurrentData and data[%s]", data));

        // 写入并发数据调整实体
        DynamicObject concurrentData = BusinessDataServiceHelper.newDynamicObject(ConcurrentDataService.ENTITY_CONCURRENTDATA);
        concurrentData.set(ConcurrentDataService.DATA, data);
        concurrentData.set(ConcurrentDataService.TYPE, bizType.getType());
        concurrentData.set(ConcurrentDataService.STATE, ConcurrentDataState.CREATE.getState());
        // 若param为空时，设置数据库字段为空格
        concurrentData.set(ConcurrentDataService.PARAM, WfUtils.isEmptyForMap(param) ? " " : SerializationUtils.toJsonString(param));

        try {

            // 增加计数
            MsgServiceCacheHelper.incConcurrentCounter(bizType.getType());
            // 保存
            SaveServiceHelper.save(new DynamicObject[]{concurrentData});
            dealConcurrentBizData(bizType);
        } catch (Exception e) {
            logger.error("gatherConcurrentData is error " + WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * 处理并发生成的数据流程
     */
    private void dealConcurrentBizData(ConcurrentBizType bizType) {
        try {
            // A non-empty sign means a worker was already started for this type; a cache read
            // failure falls through to the lock check below.
            String concurrentDataSign = MsgServiceCacheHelper.getConcurrentDataSign(bizType.getType());
            if (WfUtils.isNotEmpty(concurrentDataSign)) {
                logger.info("no redis sign and the deal thread exist");
                return;
            }
        } catch (  Exception e ) {
            logger.info("query concurrent sign from redis is error " + WfUtils.getExceptionStacktrace(e));
            // 排除缓存异常情况
        }

        // 利用缓存防止重复提交，无论提交不提交都put
        MsgServiceCacheHelper.putConcurrentDatdSign(bizType.getType());

        //查询当前是否有线程处理
        String key = "wf_dealConcurrentData_" + bizType.getType();
        // The key matches the lock taken in ConcurrentDataThread.run; null lock info is read as no
        // worker holding it, and the same key is passed as the task key to ThreadPools.
        DLockInfo info = DLock.getLockInfo(key);
        if (info == null) {
            ThreadPools.executeOnceIncludeRequestContext(key, new ConcurrentDataThread(bizType));
            logger.info(String.format("dealConcurrentBizData_thread, begine newThread deal data, bizType[%s]", bizType.getType()));
        } else {
            logger.info("find lockinfo and the deal thread exist");
        }
    }


}
