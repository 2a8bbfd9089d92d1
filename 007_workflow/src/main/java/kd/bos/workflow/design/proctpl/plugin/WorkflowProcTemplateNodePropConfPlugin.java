package kd.bos.workflow.design.proctpl.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Plug-in that the template designer adds to a node's property page (ProcTemplateDesigner names it and nothing more).
 */
public class WorkflowProcTemplateNodePropConfPlugin extends AbstractFormPlugin {
}
