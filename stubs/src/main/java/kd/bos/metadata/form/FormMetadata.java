package kd.bos.metadata.form;

import kd.bos.metadata.AbstractMetadata;

/** Stand-in for a form's metadata: its root element and the path of the templates it inherits ("/id/id"). */
public class FormMetadata extends AbstractMetadata {
	private FormAp rootAp;
	private String inheritPath;

	public FormAp getRootAp() {
		return rootAp;
	}

	public void setRootAp(FormAp rootAp) {
		this.rootAp = rootAp;
	}

	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}
}
