package kd.bos.workflow.design.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/** Stand-in for the workflow designer's helpers: opens a list form with custom parameters. */
public class DesignerPluginUtil {

	/** customParams holds keys and values in turn. */
	public static void openFormListPage(IFormView view, String formId, Object[] customParams) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		for (int i = 0; i + 1 < customParams.length; i += 2) {
			parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
		}
		view.showForm(parameter);
	}
}
