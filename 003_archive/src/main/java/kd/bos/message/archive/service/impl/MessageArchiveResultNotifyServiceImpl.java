/*
 * Reads each concurrent data row as JSON into an ArchiveResultBody and passes it to the shared
 * archive service in list order, collecting the row ids to report back.
 */
package kd.bos.message.archive.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.archive.task.resultnotify.mq.ArchiveResultBody;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.message.archive.service.MessageArchiveService;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentData;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataDealResult;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataDealService;

/**
 * 消息归档结果通知的并发数据处理：每条数据是一个归档任务结果（JSON），依次交给归档服务解析；处理过的数据删除
 */
public class MessageArchiveResultNotifyServiceImpl implements ConcurrentDataDealService {

    @Override
    public ConcurrentDataDealResult dealConcurrentDataToBizDB(List<ConcurrentData> concurrentDatas) {
        MessageArchiveService archiveService = MessageArchiveService.create();
        List<Long> ids = new ArrayList<>(concurrentDatas.size());
        for (ConcurrentData concurrentData : concurrentDatas) {
            // If parsing or analysing any row throws, the loop exits and no result is returned, so
            // even the rows already handled are not reported.
            archiveService.analysisArchiveTaskResultInfo(
                SerializationUtils.fromJsonString(concurrentData.getData(), ArchiveResultBody.class));
            ids.add(concurrentData.getId());
        }
        ConcurrentDataDealResult result = new ConcurrentDataDealResult();
        result.setConcurrentDataIds(ids);
        result.setClear(true);
        return result;
    }
}
