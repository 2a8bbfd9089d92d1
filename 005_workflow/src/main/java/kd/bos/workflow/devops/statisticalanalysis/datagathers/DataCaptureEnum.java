/*
 * Catalogue of the collected indicators, giving each its number key, a localized display name and
 * the app numbers (wf, bpm, bec) it belongs to. getDataCaptureEnum maps a number back to its
 * constant. Because of that lookup, these number strings have to match the NUMBER constants of the
 * capture classes, e.g. "businessEventEntityNumber" for BusinessEventSceneCapture.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.stream.Stream;

import kd.bos.workflow.engine.MultiLangEnumBridge;

/**
 * 数据采集类型
 *
 */

public enum DataCaptureEnum {

	APPROVETERMINAL("approveTerminal",
			new MultiLangEnumBridge("审批页面在不同终端审批数量", "DataCaptureEnum_0", "bos-wf-devops"),
			"wf"),

	BILLRELATIONGRAPH("billRelationGraph",
			new MultiLangEnumBridge("单据关系图使用客户", "DataCaptureEnum_1", "bos-wf-devops"), "bpm"),

	// 业务事件数据采集
	BUSINESSEVENTJOBRECORD("businessEventJobRecord", new MultiLangEnumBridge("业务事件触发数量", "DataCaptureEnum_2",
			"bos-wf-devops"), "bec"),

	/**
	 * The constant name and its number differ here; lookups go by the number string, not the
	 * constant name.
	 */
	BUSINESSEVENTSCENE("businessEventEntityNumber", new MultiLangEnumBridge("业务事件触发实体数量", "DataCaptureEnum_3",
			"bos-wf-devops"), "bec"),

	BUSINESSEVENTSUBSCRIPTION("businessEventSubscription", new MultiLangEnumBridge("业务事件订阅数量", "DataCaptureEnum_4",
			"bos-wf-devops"), "bec"),

	/**
	 * Listed under all three apps, matching the wf, bpm and bec dimension values handled by
	 * EffectiveCustomerCapture.
	 */
	EFFECTIVECUSTOMER("effectiveCustomer", new MultiLangEnumBridge("有效客户数", "DataCaptureEnum_5",
																										"bos-wf-devops"), "wf,bpm,bec"),

	HISTORICPROCESSINSTANCE("historicProcessInstance", new MultiLangEnumBridge("历史流程数量", "DataCaptureEnum_6",
			"bos-wf-devops"), "wf"),

	OPERATIONLOG("operationLog", new MultiLangEnumBridge("审批页面操作使用数据量", "DataCaptureEnum_7",
			"bos-wf-devops"), "wf"),

	PROCESSDEFINITION("processDefinition",
							new MultiLangEnumBridge("流程使用情况", "DataCaptureEnum_8", "bos-wf-devops"),
							"wf,bpm"),

	PROCESSINSTANCEALL("processInstanceAll", new MultiLangEnumBridge("流程实例总数数量", "DataCaptureEnum_9",
			"bos-wf-devops"), "wf"),

	PROCESSINSTANCE("processInstance", new MultiLangEnumBridge("流程实例数量", "DataCaptureEnum_10",
			"bos-wf-devops"), "wf,bpm"),

	PROCESSINSTANCEDAILY("processInstanceDaily", new MultiLangEnumBridge("客户每天产生的流程实例数", "DataCaptureEnum_11",
			"bos-wf-devops"), "wf"),

	REJECTBILLS("rejectBills", new MultiLangEnumBridge("被驳回单据", "DataCaptureEnum_12",
			"bos-wf-devops"), "wf");

	private String number;

	private MultiLangEnumBridge name;

	/**
	 * Holds one or more app numbers joined by commas, such as "wf,bpm".
	 */
	private String appNumber;

	DataCaptureEnum(String number, MultiLangEnumBridge name, String appNumber) {
		this.number = number;
		this.name = name;
		this.appNumber = appNumber;
	}

	public MultiLangEnumBridge getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getAppNumber() {
		return appNumber;
	}

	/**
	 * Linear scan with exact, case-sensitive matching; returns null for an unknown or null number,
	 * since equals(null) is false.
	 */
	public static DataCaptureEnum getDataCaptureEnum(String number) {
		return Stream.of(DataCaptureEnum.values()).filter(each -> (each.getNumber().equals(number))).findFirst()
				.orElse(null);
	}
}
