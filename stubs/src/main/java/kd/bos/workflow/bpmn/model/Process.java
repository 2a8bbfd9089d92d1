package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN process: its number, elements (in order) and next-person setting. */
public class Process extends FlowElement {
	private String number;
	private java.util.List<FlowElement> flowElements = new java.util.ArrayList<>();
	private AllowNextPersonSettingModel allowNextPersonSettingModel;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public java.util.List<FlowElement> getFlowElements() {
		return flowElements;
	}

	public void setFlowElements(java.util.List<FlowElement> flowElements) {
		this.flowElements = flowElements;
	}

	public AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
		return allowNextPersonSettingModel;
	}

	public void setAllowNextPersonSettingModel(AllowNextPersonSettingModel allowNextPersonSettingModel) {
		this.allowNextPersonSettingModel = allowNextPersonSettingModel;
	}

	public FlowElement getFlowElement(String id) {
		for (FlowElement element : flowElements) {
			if (element.getId().equals(id)) {
				return element;
			}
		}
		return null;
	}

}
