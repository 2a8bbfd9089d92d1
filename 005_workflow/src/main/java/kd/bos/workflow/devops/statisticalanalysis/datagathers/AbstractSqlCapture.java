/*
 * Base for SQL-type indicators, whose values are computed when read rather than accumulated.
 * capture does nothing. fetch gets one total either by running the SQL from getQueryCountSql or
 * from the number getResultCountFromEntity returns. These two package-private hooks default to
 * null and -1, so a subclass overrides at least one of them, plus getDim and getDimName. build
 * converts stored entities, with the shared field setup in build(number, dimValue).
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.api.IDataCapture;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.entity.DevopsIndicatorEntity;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public abstract class AbstractSqlCapture implements IDataCapture {
    /**
     * Deliberately empty: nothing is stored for these indicators, and fetch computes their values
     * on demand.
     */
    public void capture(IndicatorInfo indicatorInfo) {
    }

    /**
     * A DevopsIndicatorEntity is mapped with its count, a stored BehaviorCollectorEntity with its
     * total; any other entity yields null.
     */
    public IndicatorInfo build(Entity entity) {
        IndicatorInfo info = new IndicatorInfo();
        if ((entity instanceof DevopsIndicatorEntity)) {
            DevopsIndicatorEntity devopsIndicatorEntity = (DevopsIndicatorEntity)entity;
            info.setNumber(devopsIndicatorEntity.getNumber());
            DataCaptureEnum captureEnum = DataCaptureEnum.getDataCaptureEnum(devopsIndicatorEntity.getNumber());
            info.setAppNumber(captureEnum.getAppNumber());
            info.setCategory(CaptureCategoryEnum.SQLTYPE.getNumber());
            info.setName(captureEnum.getName().toLocaleString());
            info.setDimDisplayValue(getDimName(devopsIndicatorEntity.getDimValue()));
            info.setDim(getDim());
            info.setDimValue(devopsIndicatorEntity.getDimValue());
            info.setAddCount(devopsIndicatorEntity.getAddCount());
            if (StringUtils.isNotBlank(devopsIndicatorEntity.getParams())) {
                info.setSpecialProperty(SerializationUtils.fromJsonString(devopsIndicatorEntity.getParams(), Map.class));
            }
            return info;
        }
        if ((entity instanceof BehaviorCollectorEntity)) {
            BehaviorCollectorEntity behaviorCollectorEntity = (BehaviorCollectorEntity)entity;
            // Reuses build(number, dimValue), so the display name comes from getDimName, unlike
            // the operation base, which uses the stored type name.
            info = build(behaviorCollectorEntity.getNumber(), behaviorCollectorEntity.getType());
            info.setTotal(behaviorCollectorEntity.getTotal());
            return info;
        }
        return null;
    }

    /**
     * Fills the common fields but neither total nor addCount. Callers set whichever applies.
     */
    protected IndicatorInfo build(String number, String dimValue) {
        IndicatorInfo info = new IndicatorInfo();
        info.setNumber(number);
        DataCaptureEnum captureEnum = DataCaptureEnum.getDataCaptureEnum(number);
        info.setAppNumber(captureEnum.getAppNumber());
        info.setName(captureEnum.getName().toLocaleString());
        info.setCategory(CaptureCategoryEnum.SQLTYPE.getNumber());
        info.setDimValue(dimValue);
        info.setDimDisplayValue(getDimName(dimValue));
        info.setDim(getDim());
        return info;
    }

    public List<IndicatorInfo> fetch(String number, String dimValue) {
        // fetch returns at most one indicator.
        List<IndicatorInfo> list = new ArrayList(1);
        String sql = getQueryCountSql(dimValue);
        // The count hook is evaluated even when SQL exists, but its result is used only when the
        // SQL hook returns null.
        Long count = Long.valueOf(getResultCountFromEntity(dimValue));
        // SQL takes precedence over the entity count.
        if (sql != null) {
            IndicatorInfo indicatorInfo = build(number, dimValue);
            // Runs on the workflow data route. The same query label is used for every subclass.
            // try-with-resources closes the DataSet even if reading fails.
            try (DataSet ds = DB.queryDataSet("workflow_EffectiveCustomerCapture", WfUtils.WFS, sql)) {
                Iterator iter = ds.iterator();
                // Only the first row's "count" column is read. With no rows the total is left at
                // the IndicatorInfo default, but the indicator is still returned.
                if (iter.hasNext()) {
                    indicatorInfo.setTotal(((Row)iter.next()).getLong("count").longValue());
                }
            }
            list.add(indicatorInfo);
        }
        else if (count.longValue() > -1L) {
            IndicatorInfo indicatorInfo = build(number, dimValue);
            indicatorInfo.setTotal(count.longValue());
            list.add(indicatorInfo);
        }
        return list;
    }

    public abstract ILocaleString getDimName(String dimValue);

    public abstract String getDim();

    public String getCollectorType()
    {
        return CaptureCategoryEnum.SQLTYPE.getNumber();
    }

    /**
     * Package-private hook, so only subclasses in this package can override it. null means no SQL
     * is used.
     */
    String getQueryCountSql(String dimValue) {
        return null;
    }

    /**
     * Returns -1 by default, so fetch adds nothing unless a subclass overrides this or the SQL
     * hook.
     */
    Long getResultCountFromEntity(String dimValue) {
        return Long.valueOf(-1L);
    }
}
