/*
 * Stops an operation when a bill in a running process would change a sensitive field. Bills with
 * an open process instance are collected with their saved copies, both sets go through
 * EnterSensitiveFieldChangeCmd to get one map of sensitive field values per bill, and the maps are
 * compared entry by entry. Each bill with a differing field gets an error naming those fields; if
 * any exist, the operation result is marked failed and code 6 is returned, otherwise null.
 */
package kd.bos.workflow.facade.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.facade.FacadeResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cmd.startup.EnterSensitiveFieldChangeCmd;

/**
 * 处理流程中单据的敏感字段变更：流程中的单据，本次操作修改了敏感字段时终止操作
 */
public class WfSensitiveChangeFacade {

	private String operationKey;

	private OperationResult operationResult;

	private DynamicObject[] dataEntities;

	private MainEntityType mainEntityType;

	public WfSensitiveChangeFacade(OperateLog operateLog, OperateOption option, String operationKey,
			OperationResult operationResult, DynamicObject[] dataEntities, MainEntityType mainEntityType, boolean invokeByIds) {
		this.operationKey = operationKey;
		this.operationResult = operationResult;
		this.dataEntities = dataEntities;
		this.mainEntityType = mainEntityType;
	}

	/**
	 * 比较流程中单据的敏感字段在本次操作中的值与已保存的值
	 * 
	 * @return FacadeResult null：没有流程中的单据修改敏感字段；否则code为6，终止操作
	 */
	public FacadeResult wfSensitiveChange() {
		// With no bills, entity type or result there is nothing to check or report into, so the
		// operation goes on.
		if (null == dataEntities || null == mainEntityType || null == operationResult) {
			return null;
		}
		String entityNumber = mainEntityType.getName();
		List<DynamicObject> bills = new ArrayList<>();
		List<DynamicObject> savedBills = new ArrayList<>();
		for (DynamicObject bill : dataEntities) {
			// 只处理流程中（流程实例未结束）的单据
			if (null != bill.getPkValue() && QueryServiceHelper.exists("wf_hiprocinst", new QFilter[] {
					new QFilter("businesskey", "=", bill.getPkValue().toString()), new QFilter("endtime", "is null", null) })) {
				// A bill is open when a history instance has its key as text and no end time; a
				// bill with no key yet is new and skipped. Its saved copy is added at the same
				// index, which the comparison below relies on.
				bills.add(bill);
				savedBills.add(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entityNumber));
			}
		}
		if (bills.isEmpty()) {
			return null;
		}
		List<Map<String, Object>> changed = sensitiveFieldInfos(entityNumber, bills);
		// Both lists pass through the same command, so entry i of changed and entry i of saved
		// belong to bills.get(i).
		List<Map<String, Object>> saved = sensitiveFieldInfos(entityNumber, savedBills);
		List<OperateErrorInfo> errorInfos = new ArrayList<>();
		for (int i = 0; i < changed.size(); i++) {
			List<String> fields = new ArrayList<>();
			for (Map.Entry<String, Object> field : changed.get(i).entrySet()) {
				// A field missing from the saved map compares as null, which matches only a null
				// current value.
				if (!sameValue(field.getValue(), saved.get(i).get(field.getKey()))) {
					fields.add(field.getKey());
				}
			}
			if (!fields.isEmpty()) {
				OperateErrorInfo errorInfo = new OperateErrorInfo();
				errorInfo.setLevel(ErrorLevel.Error);
				errorInfo.setPkValue(bills.get(i).getPkValue());
				// The field list prints in brackets; for example, amount alone gives [amount].
				errorInfo.setMessage(String.format(ResManager.loadKDString("单据在流程中，不能修改敏感字段%s。",
						"WfSensitiveChangeFacade_0", "bos-wf-facade", new Object[0]), fields));
				errorInfos.add(errorInfo);
			}
		}
		if (errorInfos.isEmpty()) {
			return null;
		}
		// The collected errors replace the result's error list.
		operationResult.setSuccess(false);
		operationResult.setAllErrorInfo(errorInfos);
		FacadeResult facadeResult = new FacadeResult();
		facadeResult.setCode(6);
		return facadeResult;
	}

	/** 数值按大小比较（100与100.00相同），其它按文本比较 */
	private static boolean sameValue(Object value, Object savedValue) {
		if (value instanceof Number && savedValue instanceof Number) {
			// BigDecimal compareTo ignores scale, so 100 and 100.00 count as equal where equals
			// would not.
			return new BigDecimal(value.toString()).compareTo(new BigDecimal(savedValue.toString())) == 0;
		}
		// String.valueOf turns null into "null", so two nulls are equal.
		return String.valueOf(value).equals(String.valueOf(savedValue));
	}

	/**
	 * The command runs through the default engine's command executor and returns the values as a
	 * JSON string under sensitiveFieldInfos; when that key is absent an empty list comes back, so
	 * the caller finds no differences.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> sensitiveFieldInfos(String entityNumber, List<DynamicObject> bills) {
		Map<String, Object> result = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration()
				.getCommandExecutor().execute(new EnterSensitiveFieldChangeCmd(entityNumber,
						bills.toArray(new DynamicObject[0]), operationKey, null, null, false));
		String infos = (String) result.get("sensitiveFieldInfos");
		return null == infos ? new ArrayList<>() : SerializationUtils.fromJsonString(infos, List.class);
	}
}
