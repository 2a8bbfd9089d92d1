/*
 * Contract for plugins that apply a batch of gathered records; the step number caps each batch,
 * 500 by default.
 */
package kd.bos.workflow.engine.impl.concurrent;

import java.util.List;

/**
 * @Description: 并发数据处理service
 */
public interface ConcurrentDataDealService {

    default int getDataDealStepNum(){
        return 500;
    }

    /**
     * 处理并发的数据到业务库
     */
    ConcurrentDataDealResult dealConcurrentDataToBizDB(List<ConcurrentData> concurrentDatas);
}
