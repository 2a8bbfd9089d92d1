/*
 * Runs compensation for a task: unless the execution was terminated in transit, it calls the
 * external interface of each configured operation whose error code matches the execution's local
 * error-code variable, then continues with the normal task behavior.
 */
package kd.bos.workflow.engine.impl.bpmn.behavior;

import java.util.List;

import kd.bos.workflow.bpmn.model.CompensateOperation;
import kd.bos.workflow.bpmn.model.CompensateTask;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.AutoTaskUtil;
import kd.bos.workflow.engine.impl.util.DynamicFlowUtil;

/**
 * 补偿任务
 */
public class CompensateTaskActivityBehavior extends TaskActivityBehavior
{
    protected CompensateTask compensateTask;
    
    public CompensateTaskActivityBehavior(CompensateTask compensateTask)
    {
        this.compensateTask = compensateTask;
    }
    
    public void execute(DelegateExecution execution)
    {
		// 传递中被终止的，这里不再处理.
        if (!DynamicFlowUtil.isNextNodeTerminateExceptAuditAbort((ExecutionEntity)execution)) {
    		List<CompensateOperation> operations = compensateTask.getOperations();
    		String entityId = compensateTask.getEntityId();
    		// Read from the execution's local scope only; a null or empty code skips all
    		// operations.
    		String errorCode = (String)execution.getVariableLocal("compensationErrorCode");
    		if((operations != null && !operations.isEmpty()) && WfUtils.isNotEmpty(errorCode)){
    			for(CompensateOperation op : operations){
    				// Several operations may share a code; each match runs, in list order.
    				if(op != null && errorCode.equals(op.getErrorCode())){
    					if(WfUtils.isNotEmpty(op.getOperation())){
    						AutoTaskUtil.executeItemExternalInterface(op.getOperation(), entityId, execution, false);
    					}
    				}
    			}
    		}
		}
        // Runs even when compensation was skipped, so the flow still advances.
        super.execute(execution);
    }
}
