/*
 * Keeps a running total of business event triggers in the behavior store, seeding it once from a
 * row count of the job statistics table. capture adds the incoming addCount to the first stored
 * record for NUMBER. When no record exists yet, it takes the SQL baseline from the parent fetch,
 * adds the count and saves the result as a new sql-category record. fetch returns the stored
 * records when there are any and otherwise falls back to the parent's SQL count.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;

/**
 * 业务事件触发数量
 *
 */

public class BusinessEventJobRecordCapture extends AbstractSqlCapture {
	
	public static final String NUMBER = "businessEventJobRecord";

	private static final String QUERYCOUNTSQL = "select count(1) count from t_evt_jobstatistics tej";
	
	@Override
	public void capture(IndicatorInfo indicatorInfo){
		List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(NUMBER);
		if(!entitys.isEmpty()){
			// Only the first matching record is updated; any further records under the same number
			// keep their totals.
			entitys.get(0).setTotal(entitys.get(0).getTotal() + indicatorInfo.getAddCount());
			DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(entitys.get(0), true);
		} else {
			// Calls the parent's fetch directly, bypassing this class's override, so the
			// stored-record lookup is not repeated; e.g. a baseline count of 120 with addCount 3
			// is saved as a new record with total 123.
			List<IndicatorInfo> list = super.fetch(NUMBER, null);
			// If the baseline query yields no row, nothing is saved and this increment is dropped.
			if (list.size() > 0) {
				IndicatorInfo baseline = list.get(0);
				baseline.setTotal(baseline.getTotal() + indicatorInfo.getAddCount());
				DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(CaptureUtils
						.buildBehaviorCollectorEntity(baseline, CaptureCategoryEnum.SQLTYPE.getNumber()), false);
			}
		}
	}
	
	@Override
	public List<IndicatorInfo> fetch(String number, String dimValue) {
		List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(number);
		List<IndicatorInfo> infos = new ArrayList<>(entitys.size());
		if(!entitys.isEmpty()){
			entitys.forEach(entity -> infos.add(build(entity)));
			return infos;
		}
		// Reached only while nothing has been stored for the number.
		return super.fetch(number, dimValue);
	}
	
	@Override
	String getQueryCountSql(String type) {
		return QUERYCOUNTSQL;
	}

	@Override
	public ILocaleString getDimName(String type) {
		return null;
	}

	@Override
	public String getDim() {
		return null;
	}

}
