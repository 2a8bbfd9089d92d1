/*
 * Base for operation-type indicators, whose counts build up in stored behavior-collector records.
 * capture adds an incoming indicator's addCount to the record for its number and dimension value,
 * or creates the record when none exists. fetch reads those records back and turns each into an
 * IndicatorInfo through build. Subclasses supply the dimension key and the localized dimension
 * names that build uses.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public abstract class AbstractOperationCapture implements IDataCapture {
    public void capture(IndicatorInfo indicatorInfo) {
        // With no dimension value the lookup runs with a null type.
        String type = null;
        if (indicatorInfo.getDimValue() != null) {
            type = (String)indicatorInfo.getDimValue();
        }

        List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(indicatorInfo.getNumber(), type);
        // Only the first matching record is updated, and saveBehaviorInfo is passed true for it.
        // For example, a stored total of 5 with an addCount of 2 is saved as 7.
        if (!entitys.isEmpty()) {
            entitys.get(0).setTotal(entitys.get(0).getTotal() + indicatorInfo.getAddCount());
            DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(entitys.get(0), true);
        } else {
            // No record exists yet, so CaptureUtils builds one in the operation category and it is
            // saved with the flag false.
            BehaviorCollectorEntity entity = CaptureUtils.buildBehaviorCollectorEntity(indicatorInfo, CaptureCategoryEnum.OPERATIONTYPE.getNumber());
            DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(entity, false);
        }
    }

    public List<IndicatorInfo> fetch(String number, String dimValue) {
        List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(number, dimValue);
        // Sized to the result count. An empty lookup returns an empty list.
        List<IndicatorInfo> infos = new ArrayList(entitys.size());
        entitys.forEach(entity -> infos.add(build(entity)));
        return infos;
    }

    /**
     * Maps two entity kinds, and any other entity yields null. A DevopsIndicatorEntity carries its
     * addCount and optional JSON params. A BehaviorCollectorEntity carries its accumulated total.
     */
    public IndicatorInfo build(Entity entity) {
        if ((entity instanceof DevopsIndicatorEntity)) {
            IndicatorInfo info = new IndicatorInfo();
            DevopsIndicatorEntity devopsIndicatorEntity = (DevopsIndicatorEntity)entity;
            info.setNumber(devopsIndicatorEntity.getNumber());
            // Name and app number come from the DataCaptureEnum entry for the indicator number.
            DataCaptureEnum captureEnum = DataCaptureEnum.getDataCaptureEnum(devopsIndicatorEntity.getNumber());
            info.setAppNumber(captureEnum.getAppNumber());
            info.setCategory(CaptureCategoryEnum.OPERATIONTYPE.getNumber());
            info.setName(captureEnum.getName().toLocaleString());
            info.setDimDisplayValue(getDimName(devopsIndicatorEntity.getDimValue()));
            info.setDim(getDim());
            info.setDimValue(devopsIndicatorEntity.getDimValue());
            info.setAddCount(devopsIndicatorEntity.getAddCount());
            // Params are parsed into the special-property map only when present, so a blank string
            // leaves it unset.
            if (StringUtils.isNotBlank(devopsIndicatorEntity.getParams())) {
                info.setSpecialProperty(SerializationUtils.fromJsonString(devopsIndicatorEntity.getParams(), Map.class));
            }
            return info;
        }

        if ((entity instanceof BehaviorCollectorEntity)) {
            IndicatorInfo info = new IndicatorInfo();
            BehaviorCollectorEntity behaviorCollectorEntity = (BehaviorCollectorEntity)entity;
            info.setNumber(behaviorCollectorEntity.getNumber());
            DataCaptureEnum captureEnum = DataCaptureEnum.getDataCaptureEnum(behaviorCollectorEntity.getNumber());
            info.setAppNumber(captureEnum.getAppNumber());
            info.setCategory(CaptureCategoryEnum.OPERATIONTYPE.getNumber());
            info.setName(captureEnum.getName().toLocaleString());
            // Stored records reuse their saved type name for display rather than calling
            // getDimName.
            info.setDimDisplayValue(behaviorCollectorEntity.getTypeName());
            info.setDim(getDim());
            info.setDimValue(behaviorCollectorEntity.getType());
            info.setTotal(behaviorCollectorEntity.getTotal());
            return info;
        }
        return null;
    }

    public abstract ILocaleString getDimName(String dimValue);

    public abstract String getDim();
}
