/*
 * Static converters between IndicatorInfo and its two persisted forms, DevopsIndicatorEntity and
 * BehaviorCollectorEntity, copying number, dimension, count and parameter fields. The
 * indicator-entity pair carries special properties through a JSON string in the params field.
 */
package kd.bos.workflow.devops.statisticalanalysis.utils;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntityImpl;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntityImpl;
import kd.bos.workflow.engine.WfUtils;

public class CaptureUtils {
	
	private static Log logger = LogFactory.getLog(CaptureUtils.class);
	
	public static IndicatorInfo buildIndicatorInfoFromIndicatorEntity(IndicatorInfo indicatorInfo, DevopsIndicatorEntity entity) {
		indicatorInfo.setDimValue(entity.getDimValue());
		indicatorInfo.setDimDisplayValue(entity.getDimDisplayValue());
		// Params are parsed only when they are non-empty; a parse failure is logged, and the
		// special property is then left as it was.
		if (WfUtils.isNotEmpty(entity.getParams())) {
			try {
				Map<String, Object> params = SerializationUtils.fromJsonString(entity.getParams(), Map.class);
				indicatorInfo.setSpecialProperty(params);
			} catch (Exception e) {
				logger.info("序列化参数字段失败，详情：" + WfUtils.getExceptionStacktrace(e));
			}

		}
		indicatorInfo.setAddCount(entity.getAddCount());
		return indicatorInfo;
	}
	
	public static DevopsIndicatorEntity buildDevopsIndicatorEntity(IndicatorInfo indicatorInfo) {
		DevopsIndicatorEntity entity = new DevopsIndicatorEntityImpl();
		entity.setNumber(indicatorInfo.getNumber());
		entity.setDimDisplayValue(indicatorInfo.getDimDisplayValue());
		// The dim value is stored in its string form, so reading the entity back yields a String
		// dim value.
		entity.setDimValue(indicatorInfo.getDimValue().toString());
		// The creation date is the time of this conversion.
		entity.setCreateDate(new Date());
		// Without special properties, params is not set at all rather than holding empty JSON.
		if (indicatorInfo.getSpecialProperty() != null) {
			entity.setParams(SerializationUtils.toJsonString(indicatorInfo.getSpecialProperty()));
		}
		entity.setAddCount(indicatorInfo.getAddCount());
		return entity;
	}

	public static IndicatorInfo buildIndicatorInfoFromBehaviorCollectorEntity(IndicatorInfo indicatorInfo, BehaviorCollectorEntity entity) {
		// The collector's type and type name become the dim value and display value, and its total
		// is copied unchanged.
		indicatorInfo.setDimValue(entity.getType());
		indicatorInfo.setDimDisplayValue(entity.getTypeName());
		indicatorInfo.setTotal(entity.getTotal());
		indicatorInfo.setDimValue(entity.getType());
		indicatorInfo.setDimDisplayValue(entity.getTypeName());
		return indicatorInfo;
	}

	public static BehaviorCollectorEntity buildBehaviorCollectorEntity(IndicatorInfo indicatorInfo, String category) {
		BehaviorCollectorEntity entity = new BehaviorCollectorEntityImpl();
		entity.setAppNumber(indicatorInfo.getAppNumber());
		entity.setCreateDate(new Date());
		entity.setModifyDate(new Date());
		entity.setName(indicatorInfo.getName());
		entity.setNumber(indicatorInfo.getNumber());
		// A positive total is used; otherwise the add count is stored, so total 0 with add count 3
		// stores 3.
		if (indicatorInfo.getTotal() > 0)
			entity.setTotal(indicatorInfo.getTotal());
		else
			entity.setTotal((long) indicatorInfo.getAddCount());
		// A null dim value stays null instead of being turned into a string.
		entity.setType(indicatorInfo.getDimValue() != null ? indicatorInfo.getDimValue().toString() : null);
		entity.setTypeName(indicatorInfo.getDimDisplayValue());
		entity.setDim(indicatorInfo.getDim());
		entity.setCategory(category);
		return entity;
	}
}
