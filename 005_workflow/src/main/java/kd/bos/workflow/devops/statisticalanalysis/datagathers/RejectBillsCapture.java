/*
 * Records approval rejections, both per bill and per entity type. build turns a reject comment
 * into an indicator with an addCount of 1, carrying the bill's business key, bill number, entity
 * number and entity name in its special property. capture reads that property. On a bill's first
 * rejection it stores a reject-bill row and raises the entity's behavior total. Later rejections
 * of the same bill only raise that bill's reject count. fetch returns the entity's total and, when
 * the dimension value carries the "_#billno#_" marker, attaches each stored bill number with its
 * reject count.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.entity.DevopsRejectBillEntity;
import kd.bos.workflow.devops.entity.DevopsRejectBillEntityImpl;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntity;

/**
 * @Description 工作流引擎使用统计，审批驳回时记录驳回单据信息
 */
public class RejectBillsCapture extends AbstractOperationCapture {
    private Log logger =  LogFactory.getLog(RejectBillsCapture.class);

    public static final String NUMBER = "rejectBills";

    private static final String BUSINESSKEY = "businesskey";

    private static final String BILLNO = "billno";

    private static final String ENTITYNAME = "entityname";

    private static final String ENTITYNUMBER = "entitynumber";


    @Override
    public void capture(IndicatorInfo indicatorInfo) {
        Map<String, Object> specialProperty = indicatorInfo.getSpecialProperty();
        // Without a special property there is no bill to record, so the call only logs and
        // returns.
        if (WfUtils.isEmptyForMap(specialProperty)) {
            logger.info("RejectBillsCapture_capture：缺少必要的参数，玩不了，请自行检查下");
            return;
        }
        // Blank values become null; the entity number and business key together are the lookup key
        // for the reject-bill row.
        String businessKey = StringUtils.isNotBlank(specialProperty.get(BUSINESSKEY)) ? (String) specialProperty.get(BUSINESSKEY) : null;
        String billno = StringUtils.isNotBlank(specialProperty.get(BILLNO)) ? (String) specialProperty.get(BILLNO) : null;
        String entityNumber = StringUtils.isNotBlank(specialProperty.get(ENTITYNUMBER)) ?
                (String) specialProperty.get(ENTITYNUMBER) : null;
        ILocaleString entityName;
        // A non-empty name map from the comment is preferred; otherwise the name is looked up by
        // entity number.
        if(specialProperty.get(ENTITYNAME) != null && WfUtils.isNotEmptyForMap((Map<String, Object>) specialProperty.get(ENTITYNAME))){
            entityName = LocaleString.fromMap((Map<String, Object>)  specialProperty.get(ENTITYNAME));
        } else {
            entityName = WfUtils.getEntityNameByNumber(entityNumber);
        }
        List<DevopsRejectBillEntity> devopsRejectBillEntitys = DevopsUtils.getWorkflowDevopsService()
                .getDevopsRejectBillInfo(entityNumber, businessKey);
        // No row exists for this entity number and business key, so this is the bill's first
        // recorded rejection.
        if (devopsRejectBillEntitys.isEmpty()) {
            DevopsUtils.getWorkflowDevopsService().saveDevopsRejectBillInfo(new DevopsRejectBillEntityImpl(businessKey,
                    billno, entityNumber, indicatorInfo.getAddCount(), entityName), false);

            // The entity total moves only here, on a bill's first rejection, so it counts rejected
            // bills rather than rejections. For example, one bill rejected three times adds 1 to
            // the entity total and 3 to its own reject count.
            List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(NUMBER, entityNumber);
            if (entitys.isEmpty()) {
                // A new entity row starts at the addCount, uses the entity name as its display
                // value, and is saved under the operation category.
                indicatorInfo.setTotal((long) indicatorInfo.getAddCount());
                indicatorInfo.setDimDisplayValue(entityName);
                DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(CaptureUtils.buildBehaviorCollectorEntity(indicatorInfo,
                        CaptureCategoryEnum.OPERATIONTYPE.getNumber()), false);
            } else {
                BehaviorCollectorEntity behaviorCollectorEntity = entitys.get(0);
                // Existing entity row: the addCount is added to its total, and it is saved with
                // the update flag set.
                behaviorCollectorEntity.setTotal(behaviorCollectorEntity.getTotal() + indicatorInfo.getAddCount());
                DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(behaviorCollectorEntity, true);
            }
        } else {
            // Repeat rejection: only this bill's count grows, for example 2 plus an addCount of 1
            // saves 3.
            DevopsRejectBillEntity devopsRejectBillEntity = devopsRejectBillEntitys.get(0);
            devopsRejectBillEntity.setRejectTimes(devopsRejectBillEntity.getRejectTimes() + indicatorInfo.getAddCount());
            DevopsUtils.getWorkflowDevopsService().saveDevopsRejectBillInfo(devopsRejectBillEntity, true);
        }
    }

    @Override
    public IndicatorInfo build(Entity entity) {
        if (entity instanceof CommentEntity) {
            CommentEntity comment = (CommentEntity) entity;
            // Only comments of type "comment" with decision "reject" count; each one yields one
            // rejection keyed by entity number, and other entities fall through to the inherited
            // build.
            if ("comment".equals(comment.getType()) && "reject".equals(comment.getDecisionType())) {
                IndicatorInfo indicatorInfo = new IndicatorInfo(NUMBER, comment.getEntityNumber(), 1);
                Map<String, Object> params = new HashMap<>(3);
                params.put(BUSINESSKEY, comment.getBusinessKey());
                params.put(ENTITYNUMBER, comment.getEntityNumber());
                params.put(ENTITYNAME, comment.getEntityName());
                params.put(BILLNO, comment.getBillNo());
                indicatorInfo.setSpecialProperty(params);
                return indicatorInfo;
            }
        }
        return super.build(entity);
    }

    @Override
    public ILocaleString getDimName(String type) {
        // Entity-number dimensions get an empty display name here; capture sets the real name when
        // it creates the row.
        return new LocaleString();
    }

    @Override
    public String getDim() {
        return "entityNumber";
    }

    @Override
    public List<IndicatorInfo> fetch(String number, String dimValue) {
        String entityNumber = dimValue;
        boolean isNeedBillInfo = false;
        // The marker asks for per-bill detail; removing it leaves the entity number, so a value of
        // the form X_#billno#_ becomes X.
        if (StringUtils.isNotBlank(dimValue) && dimValue.contains("_#billno#_")) {
            entityNumber = dimValue.replace("_#billno#_","");
            isNeedBillInfo = true;
        }
        List<IndicatorInfo> infos = new ArrayList<>(1);
        List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService()
                .findBehaviorInfoByNumberAndType(number, entityNumber);
        // At most one indicator comes back, built from the first stored row. When no row exists
        // the list is empty, and there is no fallback to the inherited fetch.
        if (!entitys.isEmpty()) {
            IndicatorInfo indicatorInfo = build(entitys.get(0));
            if (isNeedBillInfo) {
                Map<String, Object> specialProperty = new HashMap<>(1);
                List<Map<String, Object>> rejectBills = new ArrayList<>();
                specialProperty.put("rejectBills", rejectBills);
                List<DevopsRejectBillEntity> devopsRejectBillEntitys = DevopsUtils.getWorkflowDevopsService()
                        .getDevopsRejectBillInfo(entityNumber, null);
                devopsRejectBillEntitys.forEach(entity -> {
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("billno", entity.getBillno());
                    map.put("rejectTimes", entity.getRejectTimes());
                    rejectBills.add(map);
                });
                // This replaces any special property that build set on the indicator.
                indicatorInfo.setSpecialProperty(specialProperty);
            }
            infos.add(indicatorInfo);
        }
        return infos;
    }
}
