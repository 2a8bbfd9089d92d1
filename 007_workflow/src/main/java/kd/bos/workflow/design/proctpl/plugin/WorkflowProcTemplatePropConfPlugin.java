package kd.bos.workflow.design.proctpl.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Plug-in that the template designer adds to the process's property page (ProcTemplateDesigner names it and nothing more).
 */
public class WorkflowProcTemplatePropConfPlugin extends AbstractFormPlugin {
}
