/*
 * Blocks an operation on entities that the workflow reports as not withdrawable, unless the
 * operation was itself started by workflow. validate collects the entities' DynamicObjects and
 * asks WorkflowServiceHelper.canWithdraw once for the whole batch. Primary keys listed under
 * notInProcess, wfCanWithdraw or wfCanWithdrawByAbandonProc are allowed. Every other entity gets
 * an error, using its parsed cause when one exists, or else a generic tip naming the current
 * operation.
 */
package kd.bos.workflow.facade.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * 此类用于实现工作流“流转中或重试时不能撤销”校验逻辑
 * 
 */
public class WfCanWithdrawValidator extends AbstractValidator {

    private static Log log = LogFactory.getLog(WfCanWithdrawValidator.class);

    public static final String WORKFLOWDISTRICT = "workflow";

    @Override
    public void validate() {
        // 操作来自工作流时，不做此校验.
        Map<String, String> variablesMap = this.getOption().getVariables();
        String isFromWf = variablesMap.get("WF");
        // Any non-empty WF variable marks the call as coming from workflow, so the whole batch
        // passes without a query.
        if (isFromWf != null && !isFromWf.isEmpty()) {
            return;
        }
        log.info("执行“工作流撤回”校验");

        if (this.dataEntities == null || this.dataEntities.length == 0) {
            return;
        }

        // 校验对象转换
        DynamicObject[] objs = new DynamicObject[this.dataEntities.length];
        for (int i = 0; i < this.dataEntities.length; i++) {
            objs[i] = this.dataEntities[i].getDataEntity();
        }
        // 验证对象是否为流转中单据
        Map<String,List<String>> notInProcessAndWfCanUnSubmit = WorkflowServiceHelper.canWithdraw(objs);
        // A null or empty reply adds no messages, so every entity passes.
        if(notInProcessAndWfCanUnSubmit == null || notInProcessAndWfCanUnSubmit.isEmpty()){
            return;    
        }
        
        // Keys from the three allowed lists are merged here. An absent list adds nothing, and
        // duplicates do no harm because the list is only searched.
        List<String> pkValues = new ArrayList<String>();
        
        if(notInProcessAndWfCanUnSubmit.get("notInProcess") != null){
            pkValues.addAll(notInProcessAndWfCanUnSubmit.get("notInProcess"));
            
        }
        
        if(notInProcessAndWfCanUnSubmit.get("wfCanWithdraw") != null){
            pkValues.addAll(notInProcessAndWfCanUnSubmit.get("wfCanWithdraw"));
        }
        
        if(notInProcessAndWfCanUnSubmit.get("wfCanWithdrawByAbandonProc") != null){
            pkValues.addAll(notInProcessAndWfCanUnSubmit.get("wfCanWithdrawByAbandonProc"));
        }
        
        List<String> causes = notInProcessAndWfCanUnSubmit.get("notWithdrawCause"); 
        Map<String,String> notWithdrawCause = new HashMap<>(); 
        
        // 原因格式为“主键_原因”
        if(causes != null){
            for (String cause : causes) {
                // Each cause is split on underscores and kept only when it has exactly two parts.
                // For example, 1001_Suspended maps 1001 to Suspended, while 1001_a_b is dropped,
                // and that entity gets the generic tip.
                String[] arr= cause.split("_");
                if(arr.length == 2){
                    notWithdrawCause.put(arr[0], arr[1]);
                }
            }
        }
        
        String tip = String.format(ResManager.loadKDString("单据在流转中或重试时不能撤销；流程已挂起或已结束不能%s。",
                "WfCanWithdrawValidator_0", "bos-wf-facade", new Object[] {}),getOperationName());
        // 不可撤回的单据按原顺序添加错误信息，有具体原因时优先使用
        for (int i = 0; i < this.dataEntities.length; i++) {
            // Keys are compared as strings through toString, so the helper's lists must use the
            // same text form of the primary key. A blank cause falls back to the tip.
            String pkValue = this.dataEntities[i].getDataEntity().getPkValue().toString();
            if (!pkValues.contains(pkValue)) {
                String cause = notWithdrawCause.get(pkValue);
                if(cause != null && cause.trim().length() != 0){
                    this.addMessage(this.dataEntities[i], "", cause, ErrorLevel.Error);                    
                }else{
                    this.addMessage(this.dataEntities[i], "",tip, ErrorLevel.Error);                    
                }
            }
        }
    }
}
