package kd.bos.workflow.engine.extitf;

import java.util.Map;

import kd.bos.host.Registry;

/**
 * Stand-in for the workflow designer's model actions as its model plug-ins see them: after an action on a
 * process model (publish, save, import, export, suspend, activate, importScheme, exportScheme), each
 * plug-in registered for the model (modelplugin.&lt;processNumber&gt;) is told, with the model's or process
 * definition's id and the action's parameters. The designer itself is not here.
 */
public class WorkflowModelPluginHelper {

	public static void afterAction(String action, String processNumber, Long id, Map<String, Object> params) {
		for (IWorkflowModelPlugin plugin : Registry.instances("modelplugin." + processNumber, IWorkflowModelPlugin.class)) {
			switch (action) {
			case "publish":
				plugin.afterPublish(id, params);
				break;
			case "save":
				plugin.afterSave(id, processNumber, params);
				break;
			case "import":
				plugin.afterImport(processNumber, params);
				break;
			case "export":
				plugin.afterExport(processNumber, params);
				break;
			case "suspend":
				plugin.afterSuspend(id, params);
				break;
			case "activate":
				plugin.afterActivate(id, params);
				break;
			case "importScheme":
				plugin.afterImportScheme(id, params);
				break;
			case "exportScheme":
				plugin.afterExportScheme(id, params);
				break;
			default:
				throw new IllegalArgumentException("no model action " + action);
			}
		}
		System.out.println("model " + processNumber + ": " + action + " done");
	}
}
