/*
 * Shows a process flowchart for a form view, optionally with an open style and a process
 * definition id.
 */
package kd.bos.workflow.form.operate.flowchart;

import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;

/**
 * 查看流程图
 */
public interface IViewFlowchart {

	void showFlowchart(IFormView view);

	void showFlowchart(IFormView view, OpenStyle openStyle);

	void showFlowchart(IFormView view, OpenStyle openStyle, Long procDefId);
}
