package kd.bos.workflow.engine.impl.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;

/** Stand-in for the engine's flowchart opener: shows wf_viewflowchart with the parameter, in a new tab unless a style is given. */
public class ViewFlowchartUtil {

	public static void showFlowchart(IFormView view, FormShowParameter parameter, OpenStyle openStyle) {
		parameter.setFormId("wf_viewflowchart");
		parameter.getOpenStyle().setShowType(openStyle == null ? ShowType.NewTabPage : openStyle.getShowType());
		parameter.getOpenStyle().setTargetKey(openStyle == null ? null : openStyle.getTargetKey());
		view.showForm(parameter);
	}
}
