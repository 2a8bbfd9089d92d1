/*
 * Drains pending records of one business type from wf_concurrentdata in batches and hands them to
 * that type's plugin. run takes a distributed lock named after the type so only one worker per
 * type processes at a time. dealBizData then loads up to the plugin's step number of CREATE rows
 * per pass, and dealData converts them for the plugin and deletes or marks done the ids it
 * reports. A cache counter raised by the gatherer tells the loop whether more rows are expected,
 * and the cache sign is cleared in finally whatever happens.
 */
package kd.bos.workflow.engine.impl.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * @Description: 并发数据处理线程
 */
public class ConcurrentDataThread implements Runnable {

    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * Limit on consecutive empty polls while the counter is still positive; with a 50 ms sleep
     * each, that is at least 500 × 50 ms = 25 seconds of waiting.
     */
    private static final int maxEmptyLoopTimes = 500;

    // 并发数据处理service
    private ConcurrentDataDealService concurrentDataDealService = null;

    // 要处理的并发数据类型
    private ConcurrentBizType bizType;

    public ConcurrentDataThread(ConcurrentBizType bizType) {
        this.bizType = bizType;
    }

    @Override
    public void run() {

        try {

            logger.info(String.format("dealConcurrentBizData_thread, ready for start newThread, bizType[%s] ", bizType.getType()));
            // 每种业务类型使用各自的锁
            String key = "wf_dealConcurrentData_" + bizType.getType();
            String description = "use lock and traceId_" + RequestContext.get().getTraceId();
            try (DLock lock = DLock.create(key, description).fastMode()) {
                // Waits up to 60 seconds; if another worker keeps the lock, this run processes
                // nothing and only clears the sign in finally.
                boolean lockSuccess = lock.tryLock(1000 * 60L);
                if (lockSuccess) {
                    logger.info(String.format("dealConcurrentBizData_thread, get lock, bizType[%s] ", bizType.getType()));
                    // 加锁成功，进行数据的处理
                    dealBizData();
                }

            }
        } catch (Exception e) {
            logger.error("dealConcurrentBizData_thread, run thread to deal biz data has error:" + WfUtils.getExceptionStacktrace(e));
        } finally {
            // 移除标志
            MsgServiceCacheHelper.removeConcurrentDataSign(bizType.getType());
        }
    }

    /**
     * 获取数据，合并及批量处理数据
     */
    private void dealBizData() {

        boolean isBreakLoops = Boolean.FALSE;

        int emptyLoopTimes = 0;
        do {
            try {
                // 连续空轮询次数达到上限则退出
                if (emptyLoopTimes >= maxEmptyLoopTimes) {
                    logger.debug("ConcurrentDataThread_emptyLoopTimes_break:");
                    return;
                }

                // 获取对应的数据处理器
                concurrentDataDealService = ConcurrentBizPluginFactory.getPlugin(bizType);

                QFilter typeFilter = new QFilter(ConcurrentDataService.TYPE, "=", bizType.getType());
                QFilter stateFilter = new QFilter(ConcurrentDataService.STATE, "=", ConcurrentDataState.CREATE.getState());
                // Loads at most getDataDealStepNum rows (500 by default) still in CREATE state,
                // oldest createdate first; rows the plugin reports are deleted or set to DEALDONE,
                // so they drop out of later loads.
                DynamicObject[] dataArray = BusinessDataServiceHelper.load(ConcurrentDataService.ENTITY_CONCURRENTDATA, "id,data,param,modifydate,state", new QFilter[]{typeFilter, stateFilter}, ConcurrentDataService.CREATEDATE, concurrentDataDealService.getDataDealStepNum());
                if (null != dataArray && dataArray.length > 0) {
                    // A found batch resets the empty-poll count; after dealData the counter is
                    // lowered by the number of rows loaded.
                    emptyLoopTimes = 0;
                    // 将数据库的数据转换为对象并处理
                    dealData(dataArray);
                    // 减少计数
                    MsgServiceCacheHelper.decrConcurrentCounter(bizType.getType(), dataArray.length);
                } else {

                    Thread.sleep(50);
                    // 计数
                    String concurrentCounter = MsgServiceCacheHelper.getConcurrentCounter(bizType.getType());
                    // An empty load with a positive counter means records were counted but not yet
                    // loadable, e.g. counter "3" and no rows: the poll counts as empty and the
                    // loop retries; a null, zero or negative counter ends the loop.
                    if (null != concurrentCounter && Integer.parseInt(concurrentCounter) > 0) {
                        logger.debug("ConcurrentDataThread_emptyLoopTimes:" + emptyLoopTimes);
                        emptyLoopTimes++;
                    } else
                        isBreakLoops = Boolean.TRUE;

                }
            } catch (Exception e) {
                logger.error("dealConcurrentBizData_thread has error" + WfUtils.getExceptionStacktrace(e));
                // Any failure, such as a counter string that Integer.parseInt rejects or a plugin
                // error, ends the loop, and run then clears the sign.
                isBreakLoops = Boolean.TRUE;
            }
        } while (!isBreakLoops);
    }

    /**
     * 组装从数据库获取的数据
     *
     * @param dataArray 从数据库加载的并发数据
     */
    private void dealData(DynamicObject[] dataArray) {
        List<ConcurrentData> concurrentDatas = new ArrayList<>(dataArray.length);
        for (DynamicObject dataObject : dataArray) {
            ConcurrentData data = new ConcurrentData();
            data.setId(dataObject.getLong(ConcurrentDataService.ID));
            data.setData(dataObject.getString(ConcurrentDataService.DATA));

            // params stays null unless the stored text is non-empty by WfUtils.isNotEmpty;
            // otherwise it is parsed from JSON into a map.
            Map<String, Object> params = null;
            String param = dataObject.getString(ConcurrentDataService.PARAM);
            if (WfUtils.isNotEmpty(param)) {
                params = SerializationUtils.fromJsonString(param, Map.class);
            }
            data.setParam(params);
            concurrentDatas.add(data);
        }

        // 并发数据处理
        ConcurrentDataDealResult dealResult= concurrentDataDealService.dealConcurrentDataToBizDB(concurrentDatas);
        // The plugin decides what is finished: a null result or an empty id list leaves every
        // loaded row in CREATE state.
        if (null == dealResult)  return;

        List<Long> concurrentDataIds = dealResult.getConcurrentDataIds();
        if (null == concurrentDataIds || concurrentDataIds.isEmpty()) return;

        boolean isClear = dealResult.isClear();
        if (isClear) {
            // 直接删除
            QFilter[] filters = new QFilter[]{
                    new QFilter(ConcurrentDataService.ID, "in", concurrentDataIds)
            };
            DeleteServiceHelper.delete(ConcurrentDataService.ENTITY_CONCURRENTDATA, filters);

        } else {
            // 不需要删除，更新为处理完成
            List<DynamicObject> updateDynamicObjects = new ArrayList<>(concurrentDataIds.size());

            // Only rows that are both in this batch and reported by the plugin are marked and
            // saved, reusing the loaded objects instead of reloading them.
            for (DynamicObject dataObject : dataArray) {
                if (concurrentDataIds.contains(dataObject.getLong(ConcurrentDataService.ID))) {
                    dataObject.set(ConcurrentDataService.STATE, ConcurrentDataState.DEALDONE.getState());
                    dataObject.set(ConcurrentDataService.MODIFYDATE, WfUtils.now());
                    updateDynamicObjects.add(dataObject);
                }
            }

            if (!updateDynamicObjects.isEmpty()) {
                DynamicObject[] data = new DynamicObject[updateDynamicObjects.size()];
                SaveServiceHelper.save((updateDynamicObjects.toArray(data)));
            }
        }

    }

}
