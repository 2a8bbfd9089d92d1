package kd.bos.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.exception.ErrorInfo;

/** Stand-in for the platform's metadata of a form or entity: its id and the errors found while building it. */
public abstract class AbstractMetadata {
	private String id;
	private final List<ErrorInfo> buildErrors = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addError(ErrorInfo error) {
		buildErrors.add(error);
	}

	public List<ErrorInfo> getBuildErrors() {
		return buildErrors;
	}
}
