package kd.bos.workflow.bpmn.model;

/** Stand-in for a BPMN audit task: its participant strategy and decision options. */
public class AuditTask extends UserTask {
	private ParticipantStrategy participantStrategy;
	private java.util.List<DecisionOption> decisionOptions;

	public ParticipantStrategy getParticipantStrategy() {
		return participantStrategy;
	}

	public void setParticipantStrategy(ParticipantStrategy participantStrategy) {
		this.participantStrategy = participantStrategy;
	}

	public java.util.List<DecisionOption> getDecisionOptions() {
		return decisionOptions;
	}

	public void setDecisionOptions(java.util.List<DecisionOption> decisionOptions) {
		this.decisionOptions = decisionOptions;
	}

}
