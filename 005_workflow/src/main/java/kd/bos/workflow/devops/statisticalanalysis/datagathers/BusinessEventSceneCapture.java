/*
 * Counts business event triggers per entity number, storing each entity as its own behavior
 * record, with "other" used when no dimension value is given. capture increments or creates the
 * record for that entity. It then forwards the same IndicatorInfo to the capture registered under
 * BusinessEventJobRecordCapture.NUMBER, so the overall trigger total grows by the same addCount.
 * getDimName turns a stored key back into a display name.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.statisticalanalysis.DataCaptureFactory;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * 业务事件触发业务场景
 *
 */

public class BusinessEventSceneCapture extends AbstractOperationCapture {
	
	public static final String NUMBER = "businessEventEntityNumber";
	
	private static final String OTHER = "other";

	@Override
	public void capture(IndicatorInfo indicatorInfo){
		// Blank dimension values share the OTHER bucket, so two triggers without an entity, each
		// with addCount 1, add up to 2 in one record.
		String type = StringUtils.isNotBlank(indicatorInfo.getDimValue()) ? indicatorInfo.getDimValue().toString() : OTHER;
		List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(indicatorInfo.getNumber(), type);
		if(entitys.isEmpty()){
			// A new record starts at this call's addCount; the total set here is on the incoming
			// info object, which is also what gets forwarded below.
			indicatorInfo.setTotal((long) indicatorInfo.getAddCount());
			DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(CaptureUtils
					.buildBehaviorCollectorEntity(indicatorInfo, CaptureCategoryEnum.OPERATIONTYPE.getNumber()), false);
		} else {
			BehaviorCollectorEntity entity = entitys.get(0);
			entity.setTotal(entity.getTotal() + indicatorInfo.getAddCount());
			DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(entity, true);
		}
		
		// Runs after either branch has saved, so every scene trigger also feeds the overall count
		// kept under businessEventJobRecord.
		IDataCapture dataCaptureInterface = DataCaptureFactory.getDataCaptureInterface(BusinessEventJobRecordCapture.NUMBER);
		dataCaptureInterface.capture(indicatorInfo);
	}

	@Override
	public ILocaleString getDimName(String type) {
		// Blank or OTHER keys get the localized "other" label; any other key is treated as an
		// entity number and resolved to that entity's name.
		if (StringUtils.isBlank(type) || (OTHER.equals(type))) {
			return ResManager.getLocaleString("其它", "BusinessEventSceneCapture_0", "bos-wf-devops");
		}
		return WfUtils.getEntityNameByNumber(type);
	}

	@Override
	public String getDim() {
		return "entityNumber";
	}


}
