/*
 * Names the business types of concurrent data; each type's string is stored in the record's type
 * column and keys the plugin lookup, lock and cache entries.
 */
package kd.bos.workflow.engine.impl.concurrent;

/**
 * @Description: 并发数据业务类型
 */
public enum ConcurrentBizType {

    //数据统计高并发数据处理
    MESSAGEQUANTITYSUMMARY("messageQuantitySummary"),

    //消息归档通知更新数据处理 kd.bos.message.archive.service.impl.MessageArchiveResultNotifyServiceImpl
    MESSAGEARCHIVERESULTNOTIFY("messageArchiveResultNotify");

    private String type;

    private ConcurrentBizType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
