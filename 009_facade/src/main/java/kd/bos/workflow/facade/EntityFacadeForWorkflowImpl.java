/*
 * Routes entity lifecycle hook calls to workflow helpers. Each public entry point first unpacks
 * the parameter map into the instance fields through initDataSucess, and returns null when that
 * map is null or empty. It then hands some of those fields to one helper. doExecute runs the
 * sensitive-change helper and then the assign-persons helper, callOperation runs the message
 * sender, and addDefaultValidator runs the withdraw validator only for an UnSubmit owner. Every
 * call overwrites the fields, so they only hold the parameters of the latest call.
 */
package kd.bos.workflow.facade;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.IEntityOperateService;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.facade.FacadeResult;
import kd.bos.facade.entity.IEntityLifecycleFacade;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.UnSubmit;
import kd.bos.workflow.facade.entity.SendWorkFlowMsgFacade;
import kd.bos.workflow.facade.entity.WfAssignPersonsFacade;
import kd.bos.workflow.facade.entity.WfCanWithdrawValidatorFacade;
import kd.bos.workflow.facade.entity.WfSensitiveChangeFacade;

/**
 * 工作流标识实体生命周期门面实现类
 */
public class EntityFacadeForWorkflowImpl implements IEntityLifecycleFacade {

	/**
	 * Logger.
	 */
	private static Log logger = LogFactory.getLog(EntityFacadeForWorkflowImpl.class);

	private OperateLog operateLog;

	private OperateOption option;

	private String operationKey;

	private OperationResult operationResult;

	private DynamicObject[] dataEntities;

	private MainEntityType mainEntityType;

	/**
	 * Stays false when the map has no invokeByIds entry; passed on to both doExecute helpers.
	 */
	private boolean invokeByIds;

	private List<AbstractValidator> validators;

	private Map<String, Object> operateMetaMap;

	/**
	 * Filled from the map's "owner" entry; addDefaultValidator only acts when it is an UnSubmit.
	 */
	private IEntityOperateService entityOperateService;
	
	/**
	 * 初始化标识，记录数据初始化是否成功
	 */
	private boolean isInitDataSucess;

	/**
	 * 初始化内置数据
	 * 
	 * @param params：参数Map
	 * @return 初始化结果：true - 成功，false - 不成功
	 */
	private boolean initDataSucess(Map<String, Object> params) {
		// A null or empty map makes every public entry point return null without running any
		// helper.
		if (null == params || params.isEmpty()) {
			return false;
		}

		// Each value is read under a fixed key, and a missing key leaves its field null. A value
		// of another type fails the cast with ClassCastException.
		operateLog = (OperateLog) params.get("operateLog");
		option = (OperateOption) params.get("option");
		operationKey = (String) params.get("operationKey");
        operationResult = (OperationResult) params.get("operationResult");
		dataEntities = (DynamicObject[]) params.get("dataEntities");
		mainEntityType = (MainEntityType) params.get("mainEntityType");

		// 初始化invokeByIds形参
		invokeByIds = false;
		Object invokeByIdsObj = params.get("invokeByIds");
		if (null != invokeByIdsObj) {
			// Unboxed only after the null check, so a missing entry keeps the false default.
			invokeByIds = (Boolean) invokeByIdsObj;
		}
		
		// 初始化validators形参
		validators = (List<AbstractValidator>) params.get("validators");
		// 初始化operateMetaMap形参
		operateMetaMap = (Map<String, Object>) params.get("operateMetaMap");
		// 初始化IEntityOperateService实例形参
		entityOperateService = (IEntityOperateService) params.get("owner");

		logger.info(
				"kd.bos.facade.EntityFacadeForWorkflowImpl.initDataSucess(Map<String, Object>) params(operationKey):"
						+ operationKey + "; params(mainEntityType):" + mainEntityType + "; params(operateMetaMap):"
						+ operateMetaMap + "; params(invokeByIdsObj):" + invokeByIdsObj + "; params(validators):"
						+ validators);

		return true;
	}

	@SuppressWarnings("rawtypes")
	/**
	 * 标识实体门面实现
	 * 
	 * @param params 参数信息：Map
	 * @return FacadeResult null：初始化失败；否则为门面执行结果
	 */
	public FacadeResult doExecute(Map<String, Object> params) {
		// 初始化内置数据
		isInitDataSucess = initDataSucess(params);
		if (!isInitDataSucess) {
			return null;
		}

		FacadeResult result = null;

		// 执行WfSensitiveChangeFacade，处理单据变更敏感
		WfSensitiveChangeFacade wfSensitiveChangeFacade = new WfSensitiveChangeFacade(operateLog, option, operationKey,
				operationResult, dataEntities, mainEntityType, invokeByIds);
		result = wfSensitiveChangeFacade.wfSensitiveChange();
		// A code of 6 from the sensitive-change step ends the chain, marked successful, and the
		// assign-persons step is skipped. Any other result, including null, falls through.
		if (null != result && result.getCode() == 6) {
			result.setSuccess(true);
			return result;
		}
		
		// 执行WfAssignPersonsFacade，处理下一步参与人	
		WfAssignPersonsFacade wfAssignPersonsFacade = new WfAssignPersonsFacade(operateLog, option, operationKey,
				operationResult, dataEntities, mainEntityType, invokeByIds);
		result = wfAssignPersonsFacade.wfAssignPersons();
		// The assign-persons helper sets code 6 when it has stopped the operation. That code is
		// kept, and any other code is rewritten to 3, both marked successful.
		if (null != result) {
			result.setSuccess(true);
			if(result.getCode() != 6) {
				result.setCode(3);
			}
		}

		return result;
	}
	
	/**
	 * 标识实体生命周期回调门面实现
	 * 
	 * @param params 参数信息：Map
	 * @return FacadeResult null：初始化失败；否则完成策略执行
	 */
	public FacadeResult callOperation(Map<String, Object> params) {
		// 初始化内置数据
		isInitDataSucess = initDataSucess(params);
		if (!isInitDataSucess) {
			return null;
		}
		
		// objs is read straight from the map rather than through initDataSucess, so callers must
		// supply it beside the shared keys.
		DynamicObject[] objs = (DynamicObject[]) params.get("objs");
		SendWorkFlowMsgFacade facade = new SendWorkFlowMsgFacade(operateLog, objs, operationKey, option);
		return facade.callOperation();
	}
	
	/**
	 * 添加验证器门面方法
	 * @param params 参数信息：Map
	 * @return FacadeResult null：初始化失败或非撤销提交服务；否则完成策略执行
	 */
	@SuppressWarnings("unused")
	public FacadeResult addDefaultValidator(Map<String, Object> params) {
		// 初始化内置数据
		isInitDataSucess = initDataSucess(params);
		if (!isInitDataSucess) {
			return null;
		}
		
		// 判断是否为撤销提交服务
		if (entityOperateService instanceof UnSubmit) {
			// Only the fields for logging, operation key, entity type, validator list and
			// operation metadata are passed; the validator list comes from the caller's map.
			WfCanWithdrawValidatorFacade facade = new WfCanWithdrawValidatorFacade(operateLog, operationKey, mainEntityType, validators, operateMetaMap);
			return facade.addWfCanWithdrawValidator();
		}
		
		// For any other kind of owner service no validator is added.
		return null;
	}
}
