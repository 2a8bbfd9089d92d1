/*
 * Counts selected approval-page operations (transfer, circulation, reminders and addsign) using
 * the operation type as the dimension. build turns an operation log entity whose type is in
 * OPERATIONSCOLLECTION into an IndicatorInfo keyed by that type. Every other entity goes to the
 * parent's build. getDimName maps a type back to its localized label through the nested
 * OperationType enum.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.stream.Stream;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.engine.MultiLangEnumBridge;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.operationlog.OperationLogEntityImpl;

/**
 *  审批页面操作使用数据量
 *
 */

public class OperationLogCapture extends AbstractOperationCapture {
	
	public static final String NUMBER = "operationLog";
	
	/**
	 * Entries should match OperationType numbers; a type listed here but missing there would be
	 * collected with an empty display name.
	 */
	public static final String[] OPERATIONSCOLLECTION = {"transfer","circulation","reminders","addsign"};
	
	/**
	 * Exact, case-sensitive match; a null operation returns false.
	 */
	private boolean isNeedCollect(String operate){
		for (int i = 0; i < OPERATIONSCOLLECTION.length; i++) {
			if(OPERATIONSCOLLECTION[i].equals(operate)){
				return true;
			}
		}
		return false;
	}

	@Override
	public IndicatorInfo build(Entity entity) {
		if(entity instanceof OperationLogEntityImpl){
			String operation = ((OperationLogEntityImpl)entity).getType();
			// E.g. type "addsign" yields IndicatorInfo("operationLog", "addsign"), while a type
			// such as "approve" falls through to the parent's build.
			if(isNeedCollect(operation)){
				return new IndicatorInfo(NUMBER, operation);
			}
		}
		return super.build(entity);
	}

	@Override
	public ILocaleString getDimName(String type) {
		OperationType operationType = OperationType.getOperationType(type);
		if(operationType != null && operationType.getName() != null){
			return operationType.getName().toLocaleString();
		}
		// Unknown or null types get an empty LocaleString rather than null.
		return new LocaleString();
	}

	@Override
	public String getDim() {
		return "type";
	}

	enum OperationType {
		
		TRANSFER("transfer", new MultiLangEnumBridge("转交", "OperationLogCapture_1", "bos-wf-devops")), 
		CIRCULATION("circulation", new MultiLangEnumBridge("传阅", "OperationLogCapture_2", "bos-wf-devops")), 
		REMINDERS("reminders", new MultiLangEnumBridge("协办", "OperationLogCapture_3", "bos-wf-devops")),
		ADDSIGN("addsign", new MultiLangEnumBridge("加签", "OperationLogCapture_4", "bos-wf-devops"));

		OperationType(String number, MultiLangEnumBridge name) {
			this.number = number;
			this.name = name;
		}

		String number;

		MultiLangEnumBridge name;

		public String getNumber() {
			return number;
		}

		public MultiLangEnumBridge getName() {
			return name;
		}

		public static OperationType getOperationType(String number) {
			return Stream.of(OperationType.values()).filter(each -> (each.getNumber().equals(number))).findFirst()
					.orElse(null);
		}
	}
}
