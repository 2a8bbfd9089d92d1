package kd.bos.workflow.engine.impl.concurrent.impl;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.engine.impl.concurrent.ConcurrentData;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataDealResult;
import kd.bos.workflow.engine.impl.concurrent.ConcurrentDataDealService;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryServcie;
import kd.bos.workflow.engine.msg.quantitysum.QuantitySummaryInfo;

/**
 * Plug-in of the message quantity summary: each piece of data is a list of count changes (JSON),
 * folded into the summary; the handled rows are deleted.
 */
public class MessageQSConsurrentDataDealServiceImpl implements ConcurrentDataDealService {

	@Override
	public ConcurrentDataDealResult dealConcurrentDataToBizDB(List<ConcurrentData> concurrentDatas) {
		MessageQuantitySummaryServcie service = MessageServiceUtil.getMessageQuantitySummaryService();
		List<Long> ids = new ArrayList<>();
		for (ConcurrentData data : concurrentDatas) {
			service.addQuantitySummary(JSON.parseArray(data.getData(), QuantitySummaryInfo.class));
			ids.add(data.getId());
		}
		ConcurrentDataDealResult result = new ConcurrentDataDealResult();
		result.setConcurrentDataIds(ids);
		result.setClear(true);
		return result;
	}
}
