/*
 * Consumes devops queue messages and, for the "dataCapture" type, turns a comma-separated list of
 * indicator record ids into captured indicator data. The records are loaded and merged into one
 * IndicatorInfo per number and dim value, with their add counts summed. Each merged group goes to
 * the IDataCapture that DataCaptureFactory returns for its number. A map from group key to record
 * ids is filled during grouping so that the records of captured groups can be deleted afterwards.
 */
package kd.bos.workflow.devops.statisticalanalysis.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.statisticalanalysis.DataCaptureFactory;
import kd.bos.workflow.devops.statisticalanalysis.indicator.WFDevopsDataInfo;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfUtils;

public class WfDevopsConsumer implements MessageConsumer {
	private Log logger = LogFactory.getLog(WfDevopsConsumer.class);

	@Override
	public void onMessage(Object body, String messageId, boolean resend, MessageAcker acker) {
		if (body instanceof WFDevopsDataInfo) {
			WFDevopsDataInfo dataInfo = (WFDevopsDataInfo) body;
			consumeMessage(dataInfo);
		}
		// This runs for every body type, so messages it does not recognise are acknowledged and
		// dropped; an exception thrown out of consumeMessage skips the ack.
		acker.ack(messageId);
	}

	/**
	 * 按消息类型处理运维数据
	 *
	 * @param dataInfo DataInfo
	 */
	private void consumeMessage(WFDevopsDataInfo dataInfo) {
		String type = dataInfo.getType();
		switch (type) {
		case "dataCapture":
			// For this type the payload must be a String of ids; any other payload type fails the
			// cast.
			String ids = (String) dataInfo.getData();
			captureIndicatorInfos(ids);
			break;
		default:
			break;
		}
	}

	/**
	 * 按id读取指标记录，分组收集后删除已收集的记录
	 *
	 * @param ids 逗号分隔的指标id
	 */
	private void captureIndicatorInfos(String ids) {
		String[] idArray = ids.split(",");
		if (WfUtils.isNotEmptyForArrays(idArray)) {
			List<Long> list = new ArrayList<>(idArray.length);
			int len = idArray.length;
			for (int i = 0; i < len; i++) {
				list.add(Long.valueOf(idArray[i]));
			}
			List<DevopsIndicatorEntity> indicatorEntitys = DevopsUtils.getWorkflowDevopsService()
					.getIndicatorEntitysByIds(list);
			Map<String, List<Long>> afterGroupIds = new HashMap<>(indicatorEntitys.size());
			List<IndicatorInfo> indicatorInfos = getIndicatorsGroupByNumberAndType(indicatorEntitys, afterGroupIds);
			List<Long> deleteIds = new ArrayList<>();
			// Ids are queued for deletion only after capture returns, so a group whose lookup or
			// capture throws only logs the stack trace and keeps its records.
			indicatorInfos.forEach(info -> {
				try {
					IDataCapture dataCaptureInterface = DataCaptureFactory.getDataCaptureInterface(info.getNumber());
					dataCaptureInterface.capture(info);
					String key = new StringBuilder(info.getNumber()).append('.').append(info.getDimValue()).toString();
					deleteIds.addAll(afterGroupIds.get(key));
				} catch (Exception e) {
					logger.info("收集数据失败，原因是：" + WfUtils.getExceptionStacktrace(e));
				}
			});
			if (!deleteIds.isEmpty()) {
				DevopsUtils.getWorkflowDevopsService().deleteDevopsIndicatorsByIds(deleteIds);
			}
		}
	}

	/**
	 *
	 * @param indicatorEntitys DevopsIndicatorEntity
	 * @param afterGroupIds 分组后的id
	 * @return IndicatorInfo List
	 */
	private List<IndicatorInfo> getIndicatorsGroupByNumberAndType(List<DevopsIndicatorEntity> indicatorEntitys,
																  Map<String, List<Long>> afterGroupIds) {
		Map<String, IndicatorInfo> map = new HashMap<>(indicatorEntitys.size());
		List<IndicatorInfo> list = new ArrayList<>(indicatorEntitys.size());
		indicatorEntitys.forEach(entity -> {
			// The key joins number and dim value with a dot and must match the key rebuilt in
			// captureIndicatorInfos. For example, two records keyed "A.1" with add counts 2 and 3
			// become one info whose add count is raised by 3, and whose id list holds both ids.
			String key = new StringBuilder(entity.getNumber()).append('.').append(entity.getDimValue()).toString();
			// 合并的初始指标信息对象
			IndicatorInfo mergedInfo = map.get(key);
			if (mergedInfo == null) {
				IDataCapture dataCaptureInterface = DataCaptureFactory.getDataCaptureInterface(entity.getNumber());
				// A record whose number has no capture interface forms no group, so it is neither
				// captured nor deleted.
				if (dataCaptureInterface != null) {
					IndicatorInfo indicatorInfo = dataCaptureInterface.build(entity);
					map.put(key, indicatorInfo);
					List<Long> groupIds = new ArrayList<>(indicatorEntitys.size());
					groupIds.add(entity.getId());
					afterGroupIds.put(key, groupIds);
				}
			} else {
				mergedInfo.setAddCount(entity.getAddCount() + mergedInfo.getAddCount());
				List<Long> ids = afterGroupIds.get(key);
				ids.add(entity.getId());
			}
		});
		// The order follows the HashMap, so groups are captured in no fixed order.
		list.addAll(map.values());
		return list;
	}
}
