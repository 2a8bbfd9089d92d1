/*
 * Writes one wf_schedulemqmanage row with app id "wf" describing a schedule run. The no-argument
 * execute hands this command to the default engine's command executor, which calls
 * execute(CommandContext). A success is stored as state "complete" and type "success". Anything
 * else becomes an "error" row carrying the schedule error code and the exception text.
 */
package kd.bos.workflow.devops.cmd;

import java.util.Date;

import kd.bos.workflow.devops.entity.MsgJobToMqEntity;
import kd.bos.workflow.devops.entity.MsgJobToMqEntityManager;
import kd.bos.workflow.devops.enums.DevopsErrorCode;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * 注册到消息核对表-定时任务核对: records one run of the schedule service in wf_schedulemqmanage, as a
 * finished check or, with its exception, as a schedule fault.
 */
public class RegistToScheduleCheckCmd implements Command<Void> {

	/**
	 * A Boolean, so null is possible. Only TRUE counts as success.
	 */
	private Boolean isSuccess;
	private String exception;

	public RegistToScheduleCheckCmd(Boolean isSuccess, String exception) {
		this.isSuccess = isSuccess;
		this.exception = exception;
	}

	/**
	 * Runs this command through the default engine's command executor.
	 */
	public Void execute() {
		// Lets callers outside a command context run the command.
		return ((ProcessEngineConfigurationImpl) ProcessEngines.getDefaultProcessEngine()
				.getProcessEngineConfiguration()).getCommandExecutor().execute(this);
	}

	@Override
	public Void execute(CommandContext commandContext) {
		MsgJobToMqEntityManager entityManager = (MsgJobToMqEntityManager) commandContext
				.getEntityManager(MsgJobToMqEntityManager.class);
		// Null and FALSE both lead to an error row.
		boolean success = Boolean.TRUE.equals(isSuccess);
		MsgJobToMqEntity check = entityManager.create();
		check.setAppId("wf");
		// Start and end are both set to now, since the row records one finished run, not a span.
		check.setStartDate(new Date());
		check.setEndDate(new Date());
		check.setState(success ? "complete" : "error");
		check.setErrorType(success ? "success" : GetErrorMsgToMqJobsCmd.ERROR);
		// A success row gets no error code or info.
		if (!success) {
			check.setErrorCode(DevopsErrorCode.SCHEDULEERROR);
			// errorinfo keeps only the first 255 characters, while errorinfo_tag keeps the full
			// text.
			check.setErrorInfo(exception);
			check.setErrorInfoTag(exception);
		}
		entityManager.insert(check);
		return null;
	}
}
