/*
 * Sends each of eight model actions through WorkflowModelPluginHelper.afterAction with process
 * proc_leave, id 31 and variables {v=1}. Each capture of standard error must hold the lifecycle
 * plug-in's start line and the line for that action's hook.
 */
package kd.bos.workflow.testing;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.workflow.engine.extitf.WorkflowModelPluginHelper;

public class ExtItfNodeLifeCycleTestPluginTest {

	@Test
	public void eachModelActionLogsItsHookAndArguments() {
		// Each pair holds an action name and the tail of its log line. publish reports procDefId
		// and variables, save reports modelId and processNumber, import and export report
		// processNumber, and the rest report procDefId, all from the same 31 and proc_leave.
		String[][] actions = { { "publish", "after model published,params:procDefId=31,variables={v=1}" },
				{ "save", "after model saved,params:modelId=31,processNumber=proc_leave,paramter={v=1}" },
				{ "import", "after model imported,params:processNumber=proc_leave,paramter={v=1}" },
				{ "export", "after model exported,params:processNumber=proc_leave,paramter={v=1}" },
				{ "suspend", "after procession suspended,params:procDefId=31,paramter={v=1}" },
				{ "activate", "after procession activated,params:procDefId=31,paramter={v=1}" },
				{ "importScheme", "after scheme imported,params:procDefId=31,paramter={v=1}" },
				{ "exportScheme", "after scheme exported,params:procDefId=31,paramter={v=1}" } };
		for (String[] action : actions) {
			String logs = Logs.of(() -> WorkflowModelPluginHelper.afterAction(action[0], "proc_leave", 31L,
					Collections.singletonMap("v", 1)));
			// Both lines must appear in the same capture, and the start line must end with a
			// newline.
			assertTrue(logs, logs.contains("start executing lifecycle plugin\n")
					&& logs.contains("executing lifecycle plugin of " + action[1]));
		}
	}
}
