package kd.bos.workflow.devops.api;

import java.util.List;

import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

/**
 * One usage indicator: builds it from an engine entity, folds collected values into its totals
 * and reads the totals back.
 */
public interface IDataCapture {

	void capture(IndicatorInfo indicatorInfo);

	List<IndicatorInfo> fetch(String number, String dimValue);

	IndicatorInfo build(Entity entity);
}
