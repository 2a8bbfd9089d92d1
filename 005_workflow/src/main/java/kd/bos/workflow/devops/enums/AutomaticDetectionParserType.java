package kd.bos.workflow.devops.enums;

/**
 * The automatic-detection parsers that AutomaticDetectionAnalyseFactory can create.
 */
public enum AutomaticDetectionParserType {

	MQANDSCHEDULEPARSER("mqAndScheduleParser");

	private final String type;

	AutomaticDetectionParserType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
