/*
 * Operation indicator recording whether customers use the bill relation graph, split into a
 * general type and a BOTP-only type. capture only makes sure a record exists for the incoming
 * type, with total 1, and never increments it. fetch reads all records for the number, ignoring
 * the requested dimension value. It always reports the BOTP entry with total 0, and if only a BOTP
 * record exists it also creates a zero "billRelation" entry.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.devops.entity.BehaviorCollectorEntity;
import kd.bos.workflow.devops.statisticalanalysis.utils.CaptureUtils;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.MultiLangEnumBridge;

public class BillRelationCapture extends AbstractOperationCapture
{
    public static final String NUMBER = "billRelationGraph";

    /**
     * Overrides the accumulating base behavior: repeated captures of the same type leave the
     * stored total at 1.
     */
    public void capture(IndicatorInfo indicatorInfo)
    {
        String type = null;
        if (StringUtils.isNotBlank(indicatorInfo.getDimValue())) {
            type = indicatorInfo.getDimValue().toString();
        }
        List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(indicatorInfo.getNumber(), type);
        if (entitys.isEmpty()) {
            BehaviorCollectorEntity entity = CaptureUtils.buildBehaviorCollectorEntity(indicatorInfo, CaptureCategoryEnum.OPERATIONTYPE.getNumber());
            // The total is fixed at 1 whatever the incoming addCount, so the record marks presence
            // rather than a count.
            entity.setTotal(1L);
            DevopsUtils.getWorkflowDevopsService().saveBehaviorInfo(entity, false);
        }
    }

    public List<IndicatorInfo> fetch(String number, String dimValue)
    {
        // The lookup uses the number only, so the dimValue argument plays no part in the result.
        List<BehaviorCollectorEntity> entitys = DevopsUtils.getWorkflowDevopsService().findBehaviorInfoByNumberAndType(number);
        List<IndicatorInfo> infos = new ArrayList(entitys.size());
        if (!entitys.isEmpty()) {
            IndicatorInfo billRelation = null;
            IndicatorInfo billBOTPRelation = null;
            int len = entitys.size();
            for (int i = 0; i < len; i++) {
                // Any type other than "billRelation" counts as the BOTP entry. If several such
                // records exist, the last one read wins.
                if (BILLRELATIONTYPE.BILLRELATIONTYPE.getNumber().equals(entitys.get(i).getType()))
                    billRelation = build(entitys.get(i));
                else {
                    billBOTPRelation = build(entitys.get(i));
                }
            }
            // When a "billRelation" record exists it is listed first with its stored total. A BOTP
            // entry follows with total 0.
            if (billRelation != null) {
                infos.add(billRelation);
                if (billBOTPRelation != null) {
                    billBOTPRelation.setTotal(0L);
                    infos.add(billBOTPRelation);
                }
            } else if (billBOTPRelation != null) {
                billBOTPRelation.setTotal(0L);
                infos.add(billBOTPRelation);
                // The clone is relabelled, so setting its dimension fields leaves the BOTP entry
                // already added unchanged.
                billRelation = billBOTPRelation.clone();
                billRelation.setDimValue(BILLRELATIONTYPE.BILLRELATIONTYPE.getNumber());
                billRelation.setDimDisplayValue(BILLRELATIONTYPE.BILLRELATIONTYPE.getName().toLocaleString());
                billRelation.setTotal(0L);
                infos.add(billRelation);
            }
        }
        return infos;
    }

    public ILocaleString getDimName(String type)
    {
        // Only the BOTP code gets the BOTP label. Every other value, including null, gets the
        // general bill-relation label.
        return BILLRELATIONTYPE.BILLBOTPRELATIONTYPE
            .getNumber()
            .equals(type) ? BILLRELATIONTYPE.BILLBOTPRELATIONTYPE
            .getName()
            .toLocaleString() : BILLRELATIONTYPE.BILLRELATIONTYPE
            .getName()
            .toLocaleString();
    }

    public String getDim()
    {
        return "type";
    }

    /**
     * Pairs each stored type code with its multi-language display label. The getNumber values are
     * what capture and fetch compare against the stored types.
     */
    static enum BILLRELATIONTYPE
    {
        BILLBOTPRELATIONTYPE("billBOTPRelation", new MultiLangEnumBridge("仅使用单据关系图功能的客户数", "BillRelationCapture_1", "bos-wf-devops")), BILLRELATIONTYPE("billRelation", new MultiLangEnumBridge("使用单据关系图功能的客户数", "BillRelationCapture_2", "bos-wf-devops"));

        String number;
        MultiLangEnumBridge name;

        private BILLRELATIONTYPE(String number, MultiLangEnumBridge name) { this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return this.number;
        }

        public MultiLangEnumBridge getName()
        {
            return this.name;
        }
    }
}
