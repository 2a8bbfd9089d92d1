package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN sequence flow: the elements it joins. */
public class SequenceFlow extends FlowElement {
	private String sourceRef;
	private String targetRef;

	public String getSourceRef() {
		return sourceRef;
	}

	public void setSourceRef(String sourceRef) {
		this.sourceRef = sourceRef;
	}

	public String getTargetRef() {
		return targetRef;
	}

	public void setTargetRef(String targetRef) {
		this.targetRef = targetRef;
	}
}
