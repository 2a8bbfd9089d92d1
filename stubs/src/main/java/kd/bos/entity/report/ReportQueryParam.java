package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's report query parameter: the filter panel's values and column head
 * filters, the user's sort, and the custom parameters the report was opened with.
 */
public class ReportQueryParam {
	private final FilterInfo filter = new FilterInfo();
	private String sortInfo;
	private Map<String, Object> customParam = new HashMap<>();

	public FilterInfo getFilter() {
		return filter;
	}

	/** The user's sort as SQL (field and direction), or null. */
	public String getSortInfo() {
		return sortInfo;
	}

	public void setSortInfo(String sortInfo) {
		this.sortInfo = sortInfo;
	}

	public Map<String, Object> getCustomParam() {
		return customParam;
	}

	public void setCustomParam(Map<String, Object> customParam) {
		this.customParam = customParam;
	}
}
