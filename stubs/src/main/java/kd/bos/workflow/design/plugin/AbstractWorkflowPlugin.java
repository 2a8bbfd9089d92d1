package kd.bos.workflow.design.plugin;

import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Stand-in for the workflow forms' plug-in base: a form plug-in that shows forms from its view. */
public class AbstractWorkflowPlugin extends AbstractFormPlugin {

	public void showForm(FormShowParameter parameter) {
		getView().showForm(parameter);
	}
}
