package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN model: its main process. */
public class BpmnModel {
	private Process mainProcess;

	public Process getMainProcess() {
		return mainProcess;
	}

	public void setMainProcess(Process mainProcess) {
		this.mainProcess = mainProcess;
	}

	/** The element with the id, in the main process. */
	public FlowElement getFlowElement(String id) {
		return mainProcess == null ? null : mainProcess.getFlowElement(id);
	}

}
