package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.context.Context;

/**
 * Stand-in for the engine's command executor: runs a command in the current command context, or in a
 * new one when there is none (or a new one is required).
 */
public class CommandExecutor {
	private final ProcessEngineConfigurationImpl configuration;
	private final CommandConfig defaultConfig = new CommandConfig();

	public CommandExecutor(ProcessEngineConfigurationImpl configuration) {
		this.configuration = configuration;
	}

	public CommandConfig getDefaultConfig() {
		return defaultConfig;
	}

	public <T> T execute(Command<T> command) {
		return execute(defaultConfig, command);
	}

	public <T> T execute(CommandConfig config, Command<T> command) {
		CommandContext current = Context.getCommandContext();
		if (current != null && !config.isRequiresNew()) {
			return command.execute(current);
		}
		CommandContext context = new CommandContext(configuration);
		Context.setCommandContext(context);
		try {
			return command.execute(context);
		} finally {
			Context.removeCommandContext();
		}
	}
}
