/*
 * Plug-in of the process-template designer form. Each overridden hook passes its arguments to a
 * ProcTemplateDesigner and returns its result, so that designer decides new data, the designer's
 * init data, verification permission, saving, node-config show parameters and cell removal.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;

/**
 * The process-template designer form's plug-in: hands the designer's events to ProcTemplateDesigner.
 */
public class ProcTemplateDesignerPlugin extends WorkflowDesignerIDEPlugin {
	/**
	 * One designer per plug-in instance, built with this plug-in. The tests reach
	 * getDesignerInitData through this plug-in and get flowType and graph_xml back.
	 */
	private final ProcTemplateDesigner designer = new ProcTemplateDesigner(this);

	@Override
	public void afterCreateNewData(EventObject e) {
		designer.afterCreateNewData(e);
	}

	@Override
	protected Map<String, Object> getDesignerInitData(Map<String, Object> params) {
		return designer.getDesignerInitData(params);
	}

	@Override
	protected boolean checkVerificationPermission() {
		return designer.checkVerificationPermission();
	}

	@Override
	protected DesignerEntity save(boolean showNotification, String selectionCellType, String selectionCellId) {
		return designer.save(showNotification, selectionCellType, selectionCellId);
	}

	@Override
	protected void initNodeConfigureShowParameter(FormShowParameter parameter, String formId) {
		designer.initNodeConfigureShowParameter(parameter, formId);
	}

	@Override
	protected void beforeRemoveCells(List<GraphCell> cells) {
		designer.beforeRemoveCells(cells);
	}
}
