package kd.bos.workflow.bpmn.model;

/** Stand-in for an audit node's participant strategy. */
public class ParticipantStrategy {
	private Boolean singleParticipant;
	private Boolean emptyParticipant;

	public Boolean isSingleParticipant() {
		return singleParticipant;
	}

	public void setSingleParticipant(Boolean singleParticipant) {
		this.singleParticipant = singleParticipant;
	}

	public Boolean isEmptyParticipant() {
		return emptyParticipant;
	}

	public void setEmptyParticipant(Boolean emptyParticipant) {
		this.emptyParticipant = emptyParticipant;
	}

}
