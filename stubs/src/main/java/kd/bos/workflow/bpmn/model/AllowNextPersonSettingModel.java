package kd.bos.workflow.bpmn.model;

/** Stand-in for the next-person setting model of a process or node. */
public class AllowNextPersonSettingModel {
	private boolean allowNextPersonWhenMatch;
	private AllowNextPersonSetting allowNextPersonSetting;

	public boolean isAllowNextPersonWhenMatch() {
		return allowNextPersonWhenMatch;
	}

	public void setAllowNextPersonWhenMatch(boolean allowNextPersonWhenMatch) {
		this.allowNextPersonWhenMatch = allowNextPersonWhenMatch;
	}

	public AllowNextPersonSetting getAllowNextPersonSetting() {
		return allowNextPersonSetting;
	}

	public void setAllowNextPersonSetting(AllowNextPersonSetting allowNextPersonSetting) {
		this.allowNextPersonSetting = allowNextPersonSetting;
	}

}
