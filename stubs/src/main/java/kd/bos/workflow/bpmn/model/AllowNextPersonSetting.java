package kd.bos.workflow.bpmn.model;

/** Stand-in for the setting of who may assign the next participants. */
public class AllowNextPersonSetting {
	private Boolean reAssignPerson;
	private String participantScene;
	private String participantWay;
	private String sceneNextNodeAssignValue;

	public Boolean getReAssignPerson() {
		return reAssignPerson;
	}

	public void setReAssignPerson(Boolean reAssignPerson) {
		this.reAssignPerson = reAssignPerson;
	}

	public String getParticipantScene() {
		return participantScene;
	}

	public void setParticipantScene(String participantScene) {
		this.participantScene = participantScene;
	}

	public String getParticipantWay() {
		return participantWay;
	}

	public void setParticipantWay(String participantWay) {
		this.participantWay = participantWay;
	}

	public String getSceneNextNodeAssignValue() {
		return sceneNextNodeAssignValue;
	}

	public void setSceneNextNodeAssignValue(String sceneNextNodeAssignValue) {
		this.sceneNextNodeAssignValue = sceneNextNodeAssignValue;
	}

}
