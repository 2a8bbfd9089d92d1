/*
 * Decides the outcome of a joint audit from process variables rather than from the votes. The vote
 * counts and each voter's user id, result number, decision type and message are only logged. The
 * over and pass flags of the returned result come from the string variables
 * customizedAuditResultOver and customizedAuditResultPass.
 */
package kd.bos.workflow.testing;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.dynprocess.CustomizedAuditResult;
import kd.bos.workflow.engine.dynprocess.JointAuditInfo;
import kd.bos.workflow.engine.dynprocess.JointResultInfo;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class CustomizedBusinessModeTest implements IWorkflowPlugin {

	protected Log log = LogFactory.getLog(this.getClass());
	
    @Override
    public CustomizedAuditResult getJointAuditResult(AgentExecution execution, JointResultInfo customizedAuditResultInfo) {
    	List <JointAuditInfo> aduitInfos = customizedAuditResultInfo.getAduitInfo();
    	int allVoteNumbers = customizedAuditResultInfo.getAllVoteNumbers();
    	int completedVoteNumbers = customizedAuditResultInfo.getCompletedVoteNumbers();
    	int uncompletedVoteNumbers = customizedAuditResultInfo.getUncompletedVoteNumbers();
    	log.info(String.format("CustomizedBusinessModeTest:allVoteNumbers为：%s; completedVoteNumbers为：%s; uncompletedVoteNumbers为：%s",allVoteNumbers,completedVoteNumbers,uncompletedVoteNumbers));
    	// The list may be null or empty; in either case nothing is logged per voter, and the
    	// result still comes from the variables.
    	if(aduitInfos!=null && !aduitInfos.isEmpty())
        {
            for(JointAuditInfo jointAuditInfo:aduitInfos){
            	log.info(String.format("CustomizedBusinessModeTest:userId为：%s; resultNumber为：%s; desicisionType为：%s; message为：%s"
            			,jointAuditInfo.getUserId(),jointAuditInfo.getResultNumber(),jointAuditInfo.getDesicisionType(),jointAuditInfo.getMessage()));
            }
        }
    	
        // 会审结果由流程变量决定
        CustomizedAuditResult customizedAuditResult = new CustomizedAuditResult();
        // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent
        // variable or any other text gives false; the variable must hold a String or be absent, or
        // the cast throws.
        customizedAuditResult.setOver(Boolean.parseBoolean((String)execution.getVariable("customizedAuditResultOver")));
        customizedAuditResult.setPass(Boolean.parseBoolean((String)execution.getVariable("customizedAuditResultPass")));
        return customizedAuditResult;
    }
}
