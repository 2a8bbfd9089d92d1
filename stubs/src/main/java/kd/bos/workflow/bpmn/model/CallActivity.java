package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN call activity (starts a sub-process). */
public class CallActivity extends FlowElement {
}
