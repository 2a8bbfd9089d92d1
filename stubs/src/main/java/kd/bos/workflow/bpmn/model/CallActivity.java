package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN call activity (starts a sub-process). */
public class CallActivity extends FlowElement {
	private String calledElement;

	public String getCalledElement() {
		return calledElement;
	}

	public void setCalledElement(String calledElement) {
		this.calledElement = calledElement;
	}

}
