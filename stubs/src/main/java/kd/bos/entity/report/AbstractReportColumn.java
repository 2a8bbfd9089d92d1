package kd.bos.entity.report;

/** Stand-in for the platform's report column: the field that the column shows. */
public abstract class AbstractReportColumn {
	private final String fieldKey;

	protected AbstractReportColumn(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldKey() {
		return fieldKey;
	}
}
