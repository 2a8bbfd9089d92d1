package kd.bos.workflow.engine.impl.cmd;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.DB;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;

/** Stand-in for the engine's suspension of a process instance: its execution (the instance's id) and its tasks are marked suspended. */
public class SuspendProcessInstanceCmd implements Command<Void> {
	private final Long processInstanceId;
	private final ILocaleString reason;
	private final String type;

	public SuspendProcessInstanceCmd(Long processInstanceId, ILocaleString reason, String type) {
		this.processInstanceId = processInstanceId;
		this.reason = reason;
		this.type = type;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		DB.update("update t_wf_execution set fsuspensionstate = ? where fid = ?",
				ManagementConstants.SUSPENDED.getStateCode(), processInstanceId);
		DB.update("update t_wf_task set fsuspensionstate = ? where fprocessinstanceid = ?",
				ManagementConstants.SUSPENDED.getStateCode(), processInstanceId);
		System.out.println("process instance " + processInstanceId + " suspended (" + type + "): " + reason);
		return null;
	}
}
