package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.IEntityOperateService;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.facade.FacadeResult;
import kd.bos.facade.entity.IEntityLifecycleFacade;
import kd.bos.host.Registry;
import kd.bos.orm.EntityTable;

/**
 * Stand-in for the platform's operation service of a bill operation (save, submit, unsubmit), around the
 * facades registered as service.IEntityLifecycleFacade: they add their validators, the validators run,
 * the facades run on the operation (a code 6 stops it), the operation is done (submit and unsubmit set
 * billstatus B and A; each writes the records) and the facades are called back with the records. What
 * stops the operation is printed.
 */
public class BillOperationService implements IEntityOperateService {

	public static BillOperationService create(String operationKey) {
		return "unsubmit".equals(operationKey) ? new UnSubmit() : new BillOperationService();
	}

	public OperationResult execute(String entity, String operationKey, DynamicObject[] dataEntities,
			OperateOption option, boolean invokeByIds) {
		OperationResult result = new OperationResult(true);
		List<AbstractValidator> validators = new ArrayList<>();
		Map<String, Object> operateMeta = EntityMetadataCache.getDataEntityOperate(entity, operationKey);
		Map<String, Object> params = new HashMap<>();
		params.put("operateLog", new OperateLog());
		params.put("option", option);
		params.put("operationKey", operationKey);
		params.put("operationResult", result);
		params.put("dataEntities", dataEntities);
		params.put("mainEntityType", EntityMetadataCache.getDataEntityType(entity));
		params.put("invokeByIds", invokeByIds);
		params.put("validators", validators);
		params.put("operateMetaMap", operateMeta);
		params.put("owner", this);
		List<IEntityLifecycleFacade> facades = Registry.instances("service.IEntityLifecycleFacade", IEntityLifecycleFacade.class);
		facades.forEach(facade -> facade.addDefaultValidator(params));
		ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
		for (int i = 0; i < extended.length; i++) {
			extended[i] = new ExtendedDataEntity(dataEntities[i]);
		}
		List<OperateErrorInfo> errors = new ArrayList<>();
		for (AbstractValidator validator : validators) {
			validator.initialize(extended, option, operateMeta == null ? operationKey : operateMeta.get("name").toString());
			validator.validate();
			errors.addAll(validator.getErrors());
		}
		if (!errors.isEmpty()) {
			result.setSuccess(false);
			result.setAllErrorInfo(errors);
			return stopped(operationKey, result, option);
		}
		for (IEntityLifecycleFacade facade : facades) {
			FacadeResult facadeResult = facade.doExecute(params);
			if (facadeResult != null && facadeResult.getCode() == 6) {
				result.setSuccess(false);
				return stopped(operationKey, result, option);
			}
		}
		String billStatus = "submit".equals(operationKey) ? "B" : "unsubmit".equals(operationKey) ? "A" : null;
		for (DynamicObject dataEntity : dataEntities) {
			if (billStatus != null) {
				dataEntity.set("billstatus", billStatus);
			}
			result.getSuccessPkIds().add(EntityTable.save(entity, dataEntity));
		}
		params.put("objs", dataEntities);
		facades.forEach(facade -> facade.callOperation(params));
		return result;
	}

	private static OperationResult stopped(String operationKey, OperationResult result, OperateOption option) {
		System.out.println("operation " + operationKey + " stopped" + (result.isNeedWfAssignPersons()
				? ": choose the next participants, variables " + option.getVariables() : ""));
		for (OperateErrorInfo error : result.getAllErrorInfo()) {
			System.out.println("  " + (error.getPkValue() == null ? "" : error.getPkValue() + ": ") + error.getMessage());
		}
		return result;
	}
}
