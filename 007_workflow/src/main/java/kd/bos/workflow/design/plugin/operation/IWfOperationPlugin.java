package kd.bos.workflow.design.plugin.operation;

import java.util.Map;

/**
 * A form plug-in of an operation's settings dialog: the designer takes the operation's name, number
 * and config from returnData when the dialog is confirmed (null while the settings are incomplete).
 */
public interface IWfOperationPlugin {

	Map<String, Object> returnData();
}
