package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN user task: its operations (comma-separated) and next-person setting. */
public class UserTask extends FlowElement {
	private String operationStr;
	private AllowNextPersonSettingModel allowNextPersonSettingModel;
	private java.util.List<Long> participants = new java.util.ArrayList<>();

	/** The users the node is assigned to. */
	public java.util.List<Long> getParticipants() {
		return participants;
	}

	public void setParticipants(java.util.List<Long> participants) {
		this.participants = participants;
	}

	public String getOperationStr() {
		return operationStr;
	}

	public void setOperationStr(String operationStr) {
		this.operationStr = operationStr;
	}

	public AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
		return allowNextPersonSettingModel;
	}

	public void setAllowNextPersonSettingModel(AllowNextPersonSettingModel allowNextPersonSettingModel) {
		this.allowNextPersonSettingModel = allowNextPersonSettingModel;
	}

}
