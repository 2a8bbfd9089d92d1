/*
 * Decides, during an entity operation, whether the user must first choose the next workflow
 * participants. wfAssignPersons wraps wfAssignPersonsResult in begin and end entries of the
 * operate log. It turns a false outcome into a FacadeResult with code 6 and otherwise returns a
 * new result with its code left as set by FacadeResult's constructor. wfAssignPersonsResult reads
 * flags from the OperateOption variables. If no earlier choice is recorded it asks
 * IWorkflowService; otherwise it derives the answer from that choice and procdefid. When
 * assignment is needed it marks operationResult as failed, either requesting participant selection
 * or, for several entities, adding an error. All inputs come through the constructor, and option
 * and operationResult are changed in place.
 */
package kd.bos.workflow.facade.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.facade.FacadeResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * 处理工作流确定下一步参与节点
 *
 */
public class WfAssignPersonsFacade {

	private OperateLog operateLog;

	private OperateOption option;

	private String operationKey;

	private OperationResult operationResult;

	private DynamicObject[] dataEntities;

	private MainEntityType mainEntityType;

	/**
	 * When true and the first entity has a primary key, the service receives the byIds flag.
	 */
	private boolean invokeByIds;

	/**
	 * Logger.
	 */
	private Log logger = LogFactory.getLog(this.getClass());
	
	/**
	 * Key used twice: in option variables it holds the user's earlier choice, and in the service's
	 * result map it tells whether assignment is needed.
	 */
	private static final String WF_ASSIGN_PERSONS = "wfAssignPersons";
	
	/**
	 * Read from option variables through getVariableValue together with IFMOB, and sent to the
	 * service under MODELTYPE.
	 */
	private static final String MODELTYPEFORWF = "modeltypeforwf"; 
	
	private static final String IFMOB = "ifmob";
	
	private static final String MODELTYPE = "modeltype";

    /**
     * Key of the flag added to the service variables for operations invoked by ids.
     */
    private static final String BYIDS = "byIds";

	/**
	 * 构造WfAssignPersonsFacade对象
	 * 
	 * @param operateLog
	 * @param option
	 * @param operationKey
	 * @param operationResult
	 * @param dataEntities
	 * @param mainEntityType 
	 */
	public WfAssignPersonsFacade(OperateLog operateLog, OperateOption option, String operationKey,
			OperationResult operationResult, DynamicObject[] dataEntities, MainEntityType mainEntityType, boolean invokeByIds) {
		super();
		// 赋值
		this.operateLog = operateLog;
		this.option = option;
		this.operationKey = operationKey;
		this.operationResult = operationResult;
		this.dataEntities = dataEntities;
		this.mainEntityType = mainEntityType;
		this.invokeByIds = invokeByIds;
	}

	/**
	 * 处理工作流，构建并获取下一步参与节点。
	 * 
	 * @return FacadeResult 封装实体生命周期门面返回对象
	 */
	@SuppressWarnings("rawtypes")
	public FacadeResult wfAssignPersons() {
		// Returned unchanged when the check passes; EntityFacadeForWorkflowImpl then rewrites its
		// code to 3.
		FacadeResult facadeResult = new FacadeResult();		
		// 记录当前方法名至操作日志对象
		if (null != operateLog) {
			// The operate log is optional, so every entry is guarded by a null check.
			operateLog.beginMothed("wfAssignPersonsResult()", "GetWfAssignFacade.wfAssignPersonsResult() begin.");
		}

		// 调用wfAssignPersonsResult()方法
		boolean getWfAssignPersonsResult = wfAssignPersonsResult();

		// 记录当前方法名至操作日志对象
		if (null != operateLog) {
			operateLog.endMothed("wfAssignPersonsResult()", "GetWfAssignFacade.wfAssignPersonsResult() end.");
		}

		// 如果执行结论result为false
		if (!getWfAssignPersonsResult) {
			// 记录当前方法名至操作日志对象
			if (null != operateLog) {
				operateLog.endMothed("wfAssignPersons()",
						"GetWfAssignFacade.wfAssignPersons(): wfAssignPersons = false, return");
			}

			// 终结当前门面后续执行
			facadeResult.setCode(6);
		}
		// Code 6 here means the operation must stop; the caller returns it at once as the facade
		// result.
		return facadeResult;
	}

	/**
	 * 处理工作流，构建并获取下一步参与节点。
	 * 
	 * @return boolean 根据执行结果，获取true或者false结论
	 */
	@SuppressWarnings({ "unchecked" })
	private boolean wfAssignPersonsResult() {
		// 如果option对象不存在，就退出当前方法
		if (null == option) {
			// Without an option there are no variables to read, so the operation goes on.
			return true;
		}

		// 取得当前optionVariables是否忽略WF_ASSIGN_PERSONS
		String ignoreAssignPerson = option.getVariables().get("ignoreAssignPerson");
		logger.info("kd.bos.workflow.facade.entity.WfAssignPersonsFacade.wfAssignPersonsResult() optionVariables: " + option.getVariables());
		// 如果指定忽略WF_ASSIGN_PERSONS，在此退出
		if (ignoreAssignPerson != null && !ignoreAssignPerson.trim().isEmpty()  
				&& !"false".equalsIgnoreCase(ignoreAssignPerson)) {
			// Any non-blank value other than "false", ignoring case, skips the check. For example
			// "true" or "1" skip it, while "FALSE" or a blank value do not.
			return true;
		}

		// 如果operationResult对象不存在，就退出当前方法
		if (null == operationResult) {
			// Without an operation result there is nowhere to report the need, so the operation
			// goes on.
			return true;
		}

		// 如果当前optionVariables的wfAssignCallbackFlag不为true
		if (!Boolean.parseBoolean(option.getVariables().get("wfAssignCallbackFlag"))) {
			// 从OperateOption的输入参数中取WF_ASSIGN_PERSONS是否已经存在参数值。
			// 如果用户已经选择了需要动态指定下一步参与人，提交操作整个过程中，WF_ASSIGN_PERSONS已经被设置。
			String isWfAssignPerson = option.getVariables().get(WF_ASSIGN_PERSONS);
			// Starts as an empty map. If the service throws with a blank message, the map stays
			// empty and the operation goes on.
			Map<String, Object> wfAssignResult = new HashMap<String, Object>(16);
			if (StringUtils.isBlank(isWfAssignPerson)) {
				// 如果用户没有选择流程指定下一步参与人，提交操作开始时，用户还没有选择。
				// 需要根据流程设置判断是否需要弹出选择界面。
				IWorkflowService workFlowService = ServiceFactory.getService(IWorkflowService.class);
				// When there are no entities, the service is still called with an empty entity id
				// and a null model.
				String entityId = "";
				DynamicObject model = null;
				Map<String, Object> wfVar = new HashMap<String, Object>();
				if (dataEntities != null && dataEntities.length > 0) {
					// Only the first entity goes to the service; several entities are rejected
					// further down once assignment turns out to be needed.
					model = dataEntities[0];
					if (null != mainEntityType) {
						// 当前实体
						entityId = mainEntityType.getName();
					}
					//如果是根据主键提交的单据，存放byIds变量
					if (invokeByIds && model.getPkValue() != null) {
						// Needs both the invokeByIds flag and a primary key on the first entity.
						wfVar.put(BYIDS, Boolean.TRUE);
                    }
				}
				
				// 设置modeltype参数
				String modeType = option.getVariableValue(MODELTYPEFORWF, IFMOB);
				// The model type is always sent, whether or not entities exist.
				wfVar.put(MODELTYPE, modeType);

				// 取得当前wfAssignResult属性值
				try {
					wfAssignResult =  workFlowService.getWfAssignPersons(entityId,operationKey,model,wfVar);
				} catch (Exception e) {
					String errorMsg = e.getMessage();
					logger.info("kd.bos.workflow.facade.entity.WfAssignPersonsFacade.wfAssignPersonsResult() exceptionMessage: " + errorMsg);
					
					// 如果存在异常信息，操作状态设置为false，异常信息记入OperateResult，不需要弹出选择下一步参与人制定界面
					if (null != errorMsg && errorMsg.trim().length() > 0) {
						// 发生异常后，取消提交操作
						List<OperateErrorInfo> errorInfos = new ArrayList<OperateErrorInfo>();
						// Any exception with a non-blank message replaces all error info with this
						// single error. The method returns false, so the caller gets code 6.
						OperateErrorInfo errorInfo = new OperateErrorInfo();
						errorInfo.setLevel(ErrorLevel.Error);
						errorInfo.setMessage(errorMsg);
						errorInfos.add(errorInfo);
						operationResult.setAllErrorInfo(errorInfos);
						
						// 根据操作日志对象，记录异常信息
						if (null != operateLog) {
							operateLog.error(e);
						}

						return false;
					}
				}
				
				// Unboxes the service's WF_ASSIGN_PERSONS flag. When it is true, every non-null
				// entry is copied into the option variables as a string, so the option then holds
				// WF_ASSIGN_PERSONS as "true".
				if (null != wfAssignResult && !wfAssignResult.isEmpty() && (boolean)wfAssignResult.get(WF_ASSIGN_PERSONS) ) {// 如果参数不为空，考虑存在更新情况，将需要更新的数据更新到option参数内	
					Set<Map.Entry<String, Object>> entrySet = wfAssignResult.entrySet();
					if(null != entrySet){
						Iterator<Map.Entry<String, Object>> ite = entrySet.iterator();
						if(null != ite){
							Map.Entry<String, Object> entry = null;
							Object value = null;
							while(ite.hasNext()){
								entry = ite.next();
								if(null != entry){
									value =  entry.getValue();
									if(null != value){
										option.setVariableValue(entry.getKey(), value.toString());
									}
								}
							}
						}
					}
				}
			} else {
				// 如果用户已经选择了下一步参与人，直接根据选择结果获取wfAssignResult值用于校验
				// 根据用户选择获取wfAssignResult(值为true/false)
				boolean isAllowNextPerson = Boolean.parseBoolean(isWfAssignPerson);
				// 已选择指定参与人且存在流程定义ID时，视为需要指定下一步参与人
				if(isAllowNextPerson){
					// A "true" choice only counts together with a non-blank procdefid. For
					// example, wfAssignPersons="true" without procdefid leaves the map empty, and
					// the operation goes on.
					String procDefId = option.getVariables().get("procdefid");
					if(StringUtils.isNotBlank(procDefId)){
						wfAssignResult = new HashMap<String, Object>();
						wfAssignResult.put(WF_ASSIGN_PERSONS, true);
						
					}
				}
			}
			

			// 如果需要指定下一步参与人
			if (null != wfAssignResult && Boolean.TRUE.equals(wfAssignResult.get(WF_ASSIGN_PERSONS))) {
				// Both branches set success to false. They differ in whether the selection screen
				// is requested and in whether an error is added.
				if (dataEntities != null && dataEntities.length > 1) {
					logger.info(
							"kd.bos.workflow.facade.entity.WfAssignPersonsFacade.wfAssignPersonsResult() wfAssignResult dataEntities needWfAssignPersons false.");

					// 设置操作结果标志，设置单据操作成功(true：操作成功；false：操作失败)
					operationResult.setSuccess(false);
					
					// 多选单据时，不弹出选择下一步参与人界面
					operationResult.setNeedWfAssignPersons(false);
					
					List<OperateErrorInfo> errorInfos = new ArrayList<OperateErrorInfo>();
					OperateErrorInfo errorInfo = new OperateErrorInfo();
					errorInfo.setLevel(ErrorLevel.Error);
					errorInfo.setMessage(ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。", "WfAssignPersonsFacade_0", "bos-wf-facade", new Object[0]));
					errorInfos.add(errorInfo);

					// Replaces any existing error info with the single multi-select error.
					operationResult.setAllErrorInfo(errorInfos);
				} else {
					logger.info(
							"kd.bos.workflow.facade.entity.WfAssignPersonsFacade.wfAssignPersonsResult() wfAssignResult dataEntities needWfAssignPersons true.");

					// 设置操作结果标志，设置单据操作成功(true：操作成功；false：操作失败)
					operationResult.setSuccess(false);

					// 设置needWfAssignPersons的值，表示需要指定下一步参与人
					operationResult.setNeedWfAssignPersons(true);
				}

				// 设置返回退出码，后续执行代码不再执行
				return false;
			}
		}
		
		// Also reached when wfAssignCallbackFlag parses as true (parseBoolean ignores case),
		// because that flag skips every check above.
		logger.info(
				"kd.bos.workflow.facade.entity.WfAssignPersonsFacade.wfAssignPersonsResult() wfAssignResult needWfAssignPersons false.");
		
		// 不需要指定下一步参与人时，返回true，表示继续后续代码
		return true;
	}
}
