/*
 * Decides, for an operation on a business record, whether the workflow should let the submitter
 * choose the participants of the next node, and collects in the returned map what a client needs
 * to show that choice. execute runs a basic check and may reload the record. firstProcStart then
 * queries the record's workflow tasks to tell a first start from a running process. A first start
 * resolves the process definition by addressing; a running process fills procdefId, procInstId and
 * the node map from its active user tasks. getAllowNextPersonSettingModel picks the node whose
 * setting applies and sets nodeIdForCurrent and isInsideTask, and showFinalResult reads those
 * fields to set the flag, run submit-rule checks that may throw, and write the results; the fields
 * are filled in that order and never reset.
 */
package kd.bos.workflow.engine.impl.cmd.startup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.cmd.precomputation.PreComputorHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.participant.ParticipantSceneContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntityManager;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;
import kd.bos.workflow.exception.WFErrorCode;

/**
 * 获取指定人规则
 */
public class GetWfAssignPersonsCmd implements Command<Map<String, Object>> {

    /**
     * Leaves param null, so the record is never reloaded by ids and whetherOpenWindow and isMob
     * treat the caller as a non-mobile client.
     */
    public GetWfAssignPersonsCmd(String formId, String opKey, DynamicObject dataEntity) {
        this.formId = formId;
        this.opKey = opKey;
        this.dataEntity = dataEntity;
    }
    
    /**
     * param may carry "byIds" to force reloading the record from storage and "modeltype" naming
     * the client kind; each key is read only when present.
     */
    public GetWfAssignPersonsCmd(String formId, String opKey, DynamicObject dataEntity,Map<String, Object> param) {
        this.formId = formId;
        this.opKey = opKey;
        this.dataEntity = dataEntity;
        this.param = param;
    }
    
    /**
     * Context attribute set only while AddressProcessCmd runs during a first start, so code
     * reached from it can tell it is running as addressing; it is removed in a finally block.
     */
    public static final String ADDRESSSCENSE  = "ADDRESSSCENSE";

    private Log logger = LogFactory.getLog(this.getClass());
    
    private static final String MODELTYPE = "modeltype";
    
    private static final String MOBILEBASE = "mobilebase";
    private static final String MOBILEBILL = "mobilebill";
    private static final String MOBILEFORM = "mobileform";
    private static final String MOBILELIST = "mobilelist";
    private static final String ACTIVE = "active";
    private static final String USERTASK = "UserTask";
    private static final String CATEGORY = "category";
    private static final String BYIDS = "byIds";
    private static final String WF_TASK = "wf_task";
    private static final String REJECT = "reject";
    
    private String formId;
    private String opKey;
    private DynamicObject dataEntity;
    private Long procdefId;
    private Long procInstId;
    
    /**
     * Maps the task definition key of each active user task of the record to whether that task's
     * handle state is "dismissed"; filled by firstProcStart and left empty on a first start.
     */
    private Map<String, Boolean> dismissedByNodeId = new HashMap<>();
    /**
     * Node whose setting drives the result: the first user task on a first start, otherwise the
     * active node picked by getAllowNextPersonSettingModel; it is then passed to every
     * pre-computation and check.
     */
    private String nodeIdForCurrent = null;
    private CommandContext commandContext;
    private Map<String, Object> param;
    /**
     * Copied from the node setting's reassign flag; when true, a dismissed task or a re-entry
     * closes the window in showFinalResult, and isReEnter only queries history when it is true.
     */
    private Boolean isInsideTask = Boolean.FALSE;
 
    /**
     * Client kinds counted as mobile; a "modeltype" outside this list, or none at all, counts as a
     * PC client.
     */
    private static final String[] mobileType = new String[]{MOBILEBASE, MOBILEBILL, MOBILEFORM, MOBILELIST};
    
    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        this.commandContext = commandContext;
        Map<String, Object> taskInfo = new HashMap<>();
        // Default answer: every early return below hands back only this false flag, plus
        // "procinstid" if firstProcStart already stored one.
        taskInfo.put("wfAssignPersons", false);
        
        boolean isThroughBasicCheck = AssignPersonUtil.basicCheck(formId, opKey);
        logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) isThroughBasicCheck: " + isThroughBasicCheck);
        if (!isThroughBasicCheck) {
            return taskInfo;
        }
        logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) param: " + param);
        // Reload only when asked through "byIds" and the record has a key; a failed or empty
        // lookup keeps the record passed in.
        if (param != null && param.get(BYIDS) != null 
                && dataEntity != null && dataEntity.getPkValue() != null) {
            try {
                String entityId = dataEntity.getDataEntityType().getName();
                //从数据库重新加载业务对象
                DynamicObject businessObject = WfUtils.findBusinessObject(dataEntity.getPkValue().toString(), entityId);
                if (businessObject != null) {
                    dataEntity = businessObject;
                }
            } catch (Exception ex) {//获取不到也没影响，继续执行
                logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) get wfmsg:" + WfUtils.getExceptionStacktrace(ex));
            }
        }
        String businessKey = null;
        // A null record or key leaves businessKey null, which firstProcStart treats as a first
        // start.
        if (null != dataEntity && dataEntity.getPkValue() != null) {
            businessKey = String.valueOf(dataEntity.getPkValue());
        }
        logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) businessKey: " + businessKey);
        boolean isFirstProcStart = firstProcStart(businessKey, taskInfo);
        logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) isFirstProcStart: " + isFirstProcStart + "; procdefId: " + procdefId);
        // Tasks exist but none is an active user task, so no definition id was taken from them and
        // there is nothing to decide.
        if (!isFirstProcStart && WfUtils.isEmpty(procdefId)) {
            return taskInfo;
        }
        
        if (isFirstProcStart) {
            try {
                //标记寻址场景
                commandContext.addAttribute(ADDRESSSCENSE, "TRUE");
                AddressProcessCmd addressProcessCmd = new AddressProcessCmd(opKey, dataEntity);
                procdefId = addressProcessCmd.execute(commandContext);
            } finally {
                commandContext.removeAttribute(ADDRESSSCENSE);
            }
            
            logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) isFirstProcStart procdefId: " + procdefId);
            // Addressing found no process for this operation, so the flag stays false.
            if (WfUtils.isEmpty(procdefId)) {
                return taskInfo;
            }
        }
        logger.info(String.format("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) procdefId is [%s]!",
                procdefId));
        // Also sets nodeIdForCurrent and, for a running process, isInsideTask, which
        // showFinalResult reads; a null model means no node qualified and the map keeps its
        // defaults.
        AllowNextPersonSettingModel allowNextPersonSettingModel = getAllowNextPersonSettingModel(isFirstProcStart);//获取图元实例配置面
        if (allowNextPersonSettingModel != null) {
            showFinalResult(allowNextPersonSettingModel, taskInfo);
        }
        
        logger.info(String.format(
                "the value of isAllowNextParticipant from cache [taskInfo wfAssignPersons] [formId] [opKey] is [%s][%s][%s]!",
                taskInfo.get("wfAssignPersons"), formId, opKey));
        logger.info(String.format("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.execute(CommandContext) [taskInfo] [formId] [opKey] is [%s][%s][%s]",
                SerializationUtils.toJsonString(taskInfo), formId, opKey));
        return taskInfo;
    }
    
    /**
     * Returns false only for a mobile client in the "assign" scene; every other pair may open the
     * window. Example: modeltype "mobilebill" with scene "only" gives true, with scene "assign"
     * gives false.
     */
    private Boolean whetherOpenWindow(String personScene) {
        //移动端相关场景不支持指定人场景
        String modelType = param == null ? null : (String)param.get(MODELTYPE);//端类型(移动端： MOBILEBASE=mobilebase,MOBILEBILL=mobilebill,MOBILEFORM=mobileform,MOBILELIST=mobilelist;pc端：其他)
        List<String> mobileTypeList = Arrays.asList(mobileType);
        if (mobileTypeList.contains(modelType) && ("assign").equals(personScene)) {
            return Boolean.FALSE;
        }
        
        return Boolean.TRUE;
    }
    
    /**
     * Same test as whetherOpenWindow without the scene; used to decide whether a node name is sent
     * when several next nodes exist.
     */
    private Boolean isMob() {
        //是否为移动端
        String modelType = param == null ? null : (String)param.get(MODELTYPE);//端类型(移动端： MOBILEBASE=mobilebase,MOBILEBILL=mobilebill,MOBILEFORM=mobileform,MOBILELIST=mobilelist;pc端：其他)
        List<String> mobileTypeList = Arrays.asList(mobileType);
        if (mobileTypeList.contains(modelType)) {
            return Boolean.TRUE;
        }
        
        return Boolean.FALSE;
    }
    
    /**
     * Turns the node setting into the flag and fills taskInfo; any failed submit rule throws
     * KDBizException, so the operation is blocked rather than answered.
     */
    private void showFinalResult(AllowNextPersonSettingModel allowNextPersonSettingModel, Map<String, Object> taskInfo) {

        Boolean dismissed = Boolean.FALSE;
        // A node missing from the map, which is every node on a first start, counts as not
        // dismissed.
        if(dismissedByNodeId != null && dismissedByNodeId.get(nodeIdForCurrent) != null) {
            logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.showFinalResult(AllowNextPersonSettingModel, Map<String, Object>) nodeIdType: " + dismissedByNodeId);
            dismissed = dismissedByNodeId.get(nodeIdForCurrent);
        }
        Boolean isWfAssignPersons = false;//是否开启指定人
        String allowNextPersonScene = null;//允许指定人场景
        String allowNextPersonWayAssign = null;//指定人方式
        String sceneNextNodeAssignValue = null;//下一节点指定值
        
        //根据图元实例是否配置 的上一个节点指定人，来决定是否开启指定人
        AllowNextPersonSetting allowNextPersonSetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
        // Only a setting with matching enabled can turn the flag on; otherwise the only work is
        // the form-level stop-submit check in the else branch.
        if (allowNextPersonSetting != null && allowNextPersonSettingModel.isAllowNextPersonWhenMatch()) {//开启多场景指定下级参与者

            ParticipantSceneContext participantSceneContext = new ParticipantSceneContext(allowNextPersonSetting);//工作流多场景context

            allowNextPersonScene = participantSceneContext.getParticipantScene();//允许指定人场景
            // False here means a mobile client in the "assign" scene: the window is skipped, but
            // the next nodes are still computed and checked in the outer else branch.
            Boolean whetherOpenWindow=whetherOpenWindow(allowNextPersonScene);
            logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.showFinalResult(AllowNextPersonSettingModel, Map<String, Object>) whetherOpenWindow: " + whetherOpenWindow);
            if(whetherOpenWindow){
                sceneNextNodeAssignValue = participantSceneContext.getSceneNextNodeAssignValue();//下一节点指定值
                logger.info("GetWfAssignPersonsCmd.showFinalResult allowNextPersonScene：" + allowNextPersonScene + "，sceneNextNodeAssignValue：" + sceneNextNodeAssignValue + "，allowNextPersonWayAssign：" + allowNextPersonWayAssign);
                
                boolean reEnter = isReEnter();//是否为重新提交至首节点
                //当前节点指定人标识 && (驳回退回的任务 || 重新提交至首节点)，则不打开指定人窗口
                if(procInstId != null && isInsideTask != null && isInsideTask && (dismissed || reEnter)) {
                    whetherOpenWindow = false;
                    logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.showFinalResult(AllowNextPersonSettingModel, Map<String, Object>) whetherOpenWindow judge: " + whetherOpenWindow);
                } else {
                    // Otherwise the scene context decides from the instance, definition, current
                    // node and record.
                    whetherOpenWindow = participantSceneContext.getIsAllowOpenWinow(procInstId, procdefId, nodeIdForCurrent, dataEntity, this.commandContext,null);
                    logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.showFinalResult(AllowNextPersonSettingModel, Map<String, Object>) whetherOpenWindow calculate: " + whetherOpenWindow);
                }
                
                if (whetherOpenWindow){
                    allowNextPersonWayAssign = participantSceneContext.getParticipantWay();//指定人方式
                    
                    if (("assign").equals(allowNextPersonScene)){
                        // The "assign" scene needs a configured choice of next nodes; a blank
                        // value blocks the submit with an error.
                        if (StringUtils.isBlank(sceneNextNodeAssignValue)) {
                            //没有选择即将执行的节点，将禁止提交
                            throw new KDBizException(WFErrorCode.stopProcessWhenAfterPersonStrategyNotNodes());
                        }
                        
                        // Copies each node id and name from the parsed JSON in its iteration
                        // order; example: {"n1":"Review"} is sent back as the string
                        // {"n1":"Review"} under "nodeassignvalues".
                        Map<String,String> selectNodeInfo = new LinkedHashMap<>();
                        if (StringUtils.isNotBlank(sceneNextNodeAssignValue)){
                            @SuppressWarnings("unchecked")
                            Map<String, String> nextNodeObject = (Map<String, String>) SerializationUtils.fromJsonString(sceneNextNodeAssignValue, Map.class);
                            for (Map.Entry<String, String> entry : nextNodeObject.entrySet()) {
                                String selectNodeId = entry.getKey();
                                String selectNodeName = entry.getValue();
                                selectNodeInfo.put(selectNodeId,selectNodeName);
                            }
                            
                            String keyListValue = SerializationUtils.toJsonString(selectNodeInfo);
                            taskInfo.put("nodeassignvalues",keyListValue);
                        }
                        
                    }else if (("only").equals(allowNextPersonScene)){

                        // In the "only" scene the pre-computed next nodes decide what is sent: one
                        // node gives its name, id and the list; several give the first node's id
                        // and the whole list, with the name only for mobile clients; none turns
                        // the window off.
                        List<IPreComputorRecordItem> preComputorRecordItemList = participantSceneContext.getPreComputorRecordItemList();

                        if (preComputorRecordItemList.size() == 1){
                            IPreComputorRecordItem iPreComputorRecordItem = preComputorRecordItemList.get(0);
                            String nextNodeName = iPreComputorRecordItem.getNodeName().getLocaleValue();
                            taskInfo.put("nextnodename",nextNodeName);
                            taskInfo.put("nextNodeId", iPreComputorRecordItem.getNodeId());
                            taskInfo.put("nextNodes",SerializationUtils.toJsonString(preComputorRecordItemList));
                        }else if (preComputorRecordItemList.size() > 1){
                            IPreComputorRecordItem iPreComputorRecordItem = preComputorRecordItemList.get(0);
                            if(isMob()) {
                                String nextNodeName = iPreComputorRecordItem.getNodeName().getLocaleValue();
                                taskInfo.put("nextnodename",nextNodeName);
                            }
                            taskInfo.put("nextNodeId", iPreComputorRecordItem.getNodeId());
                            taskInfo.put("nextNodes",SerializationUtils.toJsonString(preComputorRecordItemList));
                        }else if (preComputorRecordItemList.size() == 0){//没有下一节点
                            whetherOpenWindow = Boolean.FALSE;
                            logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.showFinalResult(AllowNextPersonSettingModel, Map<String, Object>) whetherOpenWindow false because of preComputorRecordItemList is empty.");
                        }
                        
                    }
                }else {
                    // When the window stays closed the next nodes may not be computed yet, so they
                    // are computed here before the rules read them.
                    if(participantSceneContext.getPreComputorRecordItemList().size() == 0) {
                        participantSceneContext.setPreComputorRecordItemList(procInstId, procdefId, nodeIdForCurrent, dataEntity, this.commandContext,null);
                    }
                    checkSubmitRuls(participantSceneContext, allowNextPersonScene);
                }
            }else {
                // Mobile "assign" path: the next nodes come straight from the pre-computation
                // helper, and its "afternodes" list is checked in place of the context's own list.
                Map<String,Object> afterPreComputorRecordItem = PreComputorHelper.getNextPreComputorRecordItem(procInstId, procdefId, dataEntity, this.commandContext, nodeIdForCurrent);
                @SuppressWarnings("unchecked")
                List<IPreComputorRecordItem> filterPreComputorRecordItemList = (List<IPreComputorRecordItem>) afterPreComputorRecordItem.get("afternodes");
                checkSubmitRuls(participantSceneContext, allowNextPersonScene, filterPreComputorRecordItemList);
            }
            // Whichever branch ran, the final window decision becomes the flag.
            isWfAssignPersons = whetherOpenWindow;
        }else {//图元实例配置面没有配置允许下一参与者，判断流程配置是否配置下一节点处理人不存在时，阻止提交
            // Without a matching setting, the form's workflow configuration alone decides whether
            // an empty next approver blocks the submit.
            boolean isStopSubmit = WfConfigurationUtil.isStopSubmitWhenNextPersonEmpty(formId);//下一节点处理人不存在时，阻止提交
            if (isStopSubmit){
                try {
                    stopProcessWhenNextPersonEmpty();
                } catch (Exception exception) {
                    // Logged and rethrown unchanged, so the business error still reaches the
                    // caller.
                    logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.showFinalResult(AllowNextPersonSettingModel, Map<String, Object>) Exception :" + exception.getMessage());
                    throw exception;
                }
            }
        }
        //获取流程方案号
        VariableScope variableScope = new BusinessModelVariableScope(dataEntity);
        // The scheme is chosen for this definition using the record's values as variables.
        Long schemeId = BpmnModelUtil.filterSchemeByProcdefId(this.commandContext, procdefId, variableScope);
        
        // Written on every call that gets here, replacing any "procinstid" stored earlier;
        // "participantscene" is null when no setting matched, and "participantway" is null unless
        // the window opened.
        taskInfo.put("schemeid", schemeId);
        taskInfo.put("wfAssignPersons", isWfAssignPersons);//是否开启指定人
        taskInfo.put("procdefid", procdefId);//流程定义ID
        taskInfo.put("nodeId", nodeIdForCurrent);//当前节点ID
        taskInfo.put("procinstid", procInstId);//流程实例ID
        
        taskInfo.put("participantscene", allowNextPersonScene);//允许指定节点人场景
        taskInfo.put("participantway", allowNextPersonWayAssign);//指定人方式
    }
    
	/**
     * 是否为重新提交至首节点
     * @return
     */
	private boolean isReEnter() {
		// True only for a running process with a current node and the reassign flag on, when that
		// node already has a finished activity in this instance or is the process's first user
		// task. Example: a record sent back and submitted again from its first node.
		boolean isReEnter = false;
		if(WfUtils.isNotEmpty(procInstId) && WfUtils.isNotEmpty(nodeIdForCurrent)) {
			
			if(isInsideTask != null && isInsideTask) {
				HistoricActivityInstanceEntityManager hiActInstEntityManager = this.commandContext.getHistoricActivityInstanceEntityManager();
	    		// Together these select finished runs of the current node in this instance; any
	    		// hit means the node was completed before and is being reached again.
	    		QFilter processInstanceFilter = new QFilter("processInstanceId", "=", procInstId);
	    		QFilter activityFilter = new QFilter("activityId", "=", nodeIdForCurrent);
	    		QFilter endTimeFilter = new QFilter("endTime", "is not null", null);
	    		
				List<HistoricActivityInstanceEntity> hiActInstEntities = hiActInstEntityManager.findByQueryFilters(new QFilter[] {processInstanceFilter,activityFilter, endTimeFilter});
	    		if(hiActInstEntities != null && hiActInstEntities.size() > 0) {
	    			isReEnter = true;
	    		}
	    		
	    		// The process model is loaded only when history found no finished run.
	    		if(!isReEnter) {
	    			//提交至首节点即为重新提交
					kd.bos.workflow.bpmn.model.Process process = ProcessDefinitionUtil.getProcessByProcInstId(procInstId);
	                UserTask firstUserTask = BpmnModelUtil.getFirstUserTask(process);
	                if(firstUserTask != null && WfUtils.isNotEmpty(nodeIdForCurrent) && nodeIdForCurrent.equals(firstUserTask.getId())) {
	                	isReEnter = true;
	                }
	    		}
			}
		}
		
		return isReEnter;
	}
    
    /**
     * 检测下个节点处理人不存在时，阻止提交
     */
    private void stopProcessWhenNextPersonEmpty() {
        // Checks every pre-computed next node, not just the first, and throws on the first
        // approval-type node with no assignees; nodes with assignees or of other types pass.
        Map<String,Object> afterPreComputorRecordItem = PreComputorHelper.getNextPreComputorRecordItem(procInstId, procdefId, dataEntity, this.commandContext, nodeIdForCurrent);
        @SuppressWarnings("unchecked")
        List<IPreComputorRecordItem> preComputorRecordItemList = (List<IPreComputorRecordItem>) afterPreComputorRecordItem.get("afternodes");
        if (preComputorRecordItemList != null && preComputorRecordItemList.size() > 0){
            for (IPreComputorRecordItem preComputorRecordItem : preComputorRecordItemList) {
                List<Long> assigneeList = preComputorRecordItem.getAssignee();
                if (assigneeList.size() > 0) {
                    continue;
                }
                String nodeType = preComputorRecordItem.getNodeType();
                String nodeName = preComputorRecordItem.getNodeName().getLocaleValue();
                if (WfUtils.isEmptyForCollection(assigneeList) && WfUtils.isAuditTypeNode(nodeType)) {//下一节点人为空并且下一节点类型是审批类节点
                    throwEmptyException(nodeName);
                }
            }
        }
    }
    
    /**
     * 抛出处理人为空异常。
     *
     * @param nodeName 节点名称。
     */
    private void throwEmptyException(String nodeName) {
        // The process number only feeds the error message; it stays null when the model or main
        // process cannot be loaded, and the exception is thrown either way.
        String procDefKey = null;
        BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(procdefId, procInstId);
        if (null != bpmnModel) {
            kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
            if (null != process) {
                procDefKey = process.getNumber();
            }
        }
        throw new KDBizException(WFErrorCode.stopProcessWhenNextPersonEmptyError(), procDefKey, nodeName);
    }
    
   
   

    /**
     * 检测下个节点是否符合提交规则
     * @param participantSceneContext
     * @param allowNextPersonScene
     */
    public void checkSubmitRuls(ParticipantSceneContext participantSceneContext,String allowNextPersonScene){
        // Checks the list already held by the scene context.
        checkSubmitRuls(participantSceneContext, allowNextPersonScene, null);
    }
    
    /**
     * A passed list replaces the context's list; this is how the mobile "assign" path supplies its
     * freshly computed nodes.
     */
    public void checkSubmitRuls(ParticipantSceneContext participantSceneContext,String allowNextPersonScene,List<IPreComputorRecordItem> preComputorRecordItemList){
        
        if (preComputorRecordItemList == null){
            preComputorRecordItemList = participantSceneContext.getPreComputorRecordItemList();
        }
        
        // Only the first next node meets the configuration rule, and only when it has no
        // assignees.
        if (preComputorRecordItemList.size() > 0){
            IPreComputorRecordItem iPreComputorRecordItem = preComputorRecordItemList.get(0);
            String nextNodeName = iPreComputorRecordItem.getNodeName().getLocaleValue();
            String nextNodeType = iPreComputorRecordItem.getNodeType();
            List<Long> nextAssignList = iPreComputorRecordItem.getAssignee();
            if (nextAssignList.size() == 0){
                checkWFConfigRul(allowNextPersonScene, nextNodeType, nextNodeName);
            }
        }
        // The strategy rules run in every case, also when the list is empty.
        checkAssignPersonRul(preComputorRecordItemList);
    }

    /**
     * 检测流程配置规则
     * @param allowNextPersonScene 允许指定人场景
     * @param nextNodeType 节点类型
     * @param emptyParticipantNodeName 人员为空的节点名称
     */
    private void checkWFConfigRul(String allowNextPersonScene, String nextNodeType, String emptyParticipantNodeName){
        //阻止提交：下一节点处理人不存在
        boolean isStopSubmit = WfConfigurationUtil.isStopSubmitWhenNextPersonEmpty(formId);//下一节点处理人不存在时，阻止提交
        // Both must hold: an empty node that is not an approval type, or a form not set to stop,
        // lets the submit go on.
        if (WfUtils.isAuditTypeNode(nextNodeType) && isStopSubmit){//下一节点人为空并且下一节点类型是审批类节点
            throwEmptyException(emptyParticipantNodeName);
        }

    }


    /**
     * 检测指定人的流程配置规则
     * @param preComputorRecordItemList
     */
    private void checkAssignPersonRul(List<IPreComputorRecordItem> preComputorRecordItemList){

        // Defaults for an empty list: an empty node id and no assignees.
        String nextNodeId = "";
        List<Long> assignList = new ArrayList<>();
        if (preComputorRecordItemList != null && preComputorRecordItemList.size() > 0){
            IPreComputorRecordItem iPreComputorRecordItem = preComputorRecordItemList.get(0);
            assignList = iPreComputorRecordItem.getAssignee();
            nextNodeId = iPreComputorRecordItem.getNodeId();
        }

        BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(procdefId, procInstId);
        FlowElement flowElement = bpmnModel.getFlowElement(nextNodeId);
        // Only approval tasks carry a participant strategy; other node types skip these rules.
        if (flowElement instanceof AuditTask) {
            AuditTask auditTask = (AuditTask) flowElement;
            ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();//参与者人员策略
            if(participantStrategy != null) {
                Boolean isSinglePersonAssign = participantStrategy.isSingleParticipant();//策略：仅能指定一个人
                Boolean isEmptyparticipant = participantStrategy.isEmptyParticipant();//策略：指定人为空

                // Example: a single-participant strategy with assignees [11, 12] throws the
                // not-single error; an empty-participant strategy with [] throws the empty error;
                // with one assignee neither throws.
                if (isSinglePersonAssign != null && isSinglePersonAssign || isEmptyparticipant != null && isEmptyparticipant){
                    if (isSinglePersonAssign != null && isSinglePersonAssign && assignList != null && assignList.size() > 1){
                        throw new KDBizException(WFErrorCode.stopProcessWhenAfterPersonStrategyNotSingle());
                    }

                    if (isEmptyparticipant != null && isEmptyparticipant && assignList != null && assignList.size() == 0){
                        throw new KDBizException(WFErrorCode.stopProcessWhenAfterPersonStrategyIsEmpty());
                    }

                }

            }

        }
    }
    
    /**
     * On a first start returns the process-level setting and takes the first user task as the
     * node; for a running process it walks the active nodes and returns the first user task
     * setting whose operations include opKey and whose matching is on, or null.
     */
    private AllowNextPersonSettingModel getAllowNextPersonSettingModel(boolean isFirstProcStart){
        
        AllowNextPersonSettingModel allowNextPersonSettingModel = null;
        
        BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(procdefId, procInstId);
        if (null != bpmnModel) {
            kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
            // Outside a first start the setting comes from the node of an active task. dismissedByNodeId
            // is a HashMap, so when several active nodes allow opKey the node that wins depends on
            // iteration order. The first one whose setting has matching enabled returns at once
            // and sets isInsideTask.
            if (!isFirstProcStart || null == process) {//按当前任务节点取配置
                // No active user task, so no node setting can apply.
                if (WfUtils.isEmptyForMap(dismissedByNodeId)) {
                    return allowNextPersonSettingModel;
                }
                // A first start whose model has no main process also lands here, and since its map
                // is empty it returns null above.
                Set<String> set = dismissedByNodeId.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    // Set on every pass and not reset, so when no node qualifies it holds the last
                    // node visited.
                    nodeIdForCurrent = iterator.next();
                    FlowElement element = bpmnModel.getFlowElement(nodeIdForCurrent);
                    if (element instanceof UserTask && null != element) {
                        UserTask userTask = (UserTask) element;
                        String operation = userTask.getOperationStr();
                        List<String> operationList = new ArrayList<>(4);
                        // The operation string is a comma list of operation keys; example:
                        // "submit,audit" gives [submit, audit], while "submit" alone becomes a
                        // single entry.
                        if (operation != null && operation.contains(",")) {
                            String[] operations = operation.split(",");
                            operationList = Arrays.asList(operations);
                        }else {
                            operationList.add(operation);
                        }
                        
                        // Nodes whose operations lack opKey, or whose setting has matching off,
                        // are skipped and the loop goes on.
                        if (WfUtils.isNotEmpty(operation) && operationList.contains(opKey)) {

                            allowNextPersonSettingModel = userTask.getAllowNextPersonSettingModel();//图元实例配置面

                            if (null != allowNextPersonSettingModel) {
                                if (allowNextPersonSettingModel.isAllowNextPersonWhenMatch()) {
                                    AllowNextPersonSetting allowNextPersonSetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
                                    if(allowNextPersonSetting != null) {
                                        Boolean reAssignPerson = allowNextPersonSetting.getReAssignPerson();//当执行人是干系人时（驳回退回和逆向流程）重新打开指定人窗口
                                        // A missing flag counts as off.
                                        isInsideTask = reAssignPerson == null ? Boolean.FALSE : reAssignPerson;
                                    }
                                    return allowNextPersonSettingModel;
                                }
                            }
                        }
                    }
                }
            } else {//首次发起流程，取流程配置及首个用户任务节点
                // First start: the setting is the process-level one and isInsideTask stays false.
                allowNextPersonSettingModel = process.getAllowNextPersonSettingModel();
                UserTask userTask = BpmnModelUtil.getFirstUserTask(bpmnModel.getMainProcess());
                if(null != userTask) {
                    nodeIdForCurrent = userTask.getId();
                }
            }
        }
        
        // Null when the model cannot be loaded or no active node matched.
        return allowNextPersonSettingModel;
    }
   
    /**
	 * 查询业务单据的任务，没有任务时为第一次发起流程
	 * 
	 * @param businessKey
	 * @param taskInfo
	 * @return
	 */
    private boolean firstProcStart(String businessKey, Map<String, Object> taskInfo) {
    	boolean isProcStart = true;
    	// A blank key or "0" counts as a first start without querying tasks.
    	if(StringUtils.isBlank(businessKey) || "0".equalsIgnoreCase(businessKey)) {
            return isProcStart;
    	}
        QFilter q1 = new QFilter("businesskey", "=", businessKey);
        QFilter[] filters = {q1};
        // Every task of the record is loaded; any task at all, active or not, means a process was
        // already started.
        DynamicObject[] tasks = BusinessDataServiceHelper.load(
        		WF_TASK, 
        		"handlestate,taskdefinitionkey,processinstanceid,processdefinitionid,category,active", filters);
        if(null == tasks || 0 == tasks.length) {
            return isProcStart;
        }
        
        logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.firstProcStart(String, Map<String, Object>) tasks:" + SerializationUtils.toJsonString(tasks));
        
        // From here the result is false even when no task is active; execute then stops if
        // procdefId stayed empty.
        isProcStart = false;//已发起流程
        String taskKey = null;
        for (DynamicObject task : tasks) {
        	logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.firstProcStart(String, Map<String, Object>) task:" + task);
            if(null != task) {//存在任务
                if(task.getBoolean(ACTIVE) && USERTASK.equals(task.get(CATEGORY))) {//正在执行且是人工待办
                    // Definition and instance ids come from the first active user task in load
                    // order; later ones only add their node to the map.
                    if(WfUtils.isEmpty(procdefId)) {
                        procdefId = task.getLong("processdefinitionid");//流程定义ID
                    }
                    if(WfUtils.isEmpty(procInstId)) {
                    	procInstId = task.getLong("processinstanceid");//流程实例ID
                    	taskInfo.put("procinstid", procInstId);
                    }
                    taskKey= task.getString("taskdefinitionkey");
                    // A node key repeated across tasks keeps the dismissed state of the last such
                    // task loaded.
                    dismissedByNodeId.put(taskKey, "dismissed".equals(task.getString("handlestate")));
                }                
            }
        }
        logger.info("kd.bos.workflow.engine.impl.cmd.startup.GetWfAssignPersonsCmd.firstProcStart(String, Map<String, Object>) isProcStart:" + isProcStart + "; nodeIdType:" + dismissedByNodeId);
        return isProcStart;
    }
}
