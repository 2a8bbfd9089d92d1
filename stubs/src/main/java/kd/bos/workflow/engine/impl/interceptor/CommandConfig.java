package kd.bos.workflow.engine.impl.interceptor;

/** Stand-in for the engine's command configuration; the database has no transactions to configure here. */
public class CommandConfig {
	private final boolean requiresNew;

	public CommandConfig() {
		this(false);
	}

	private CommandConfig(boolean requiresNew) {
		this.requiresNew = requiresNew;
	}

	public CommandConfig transactionRequiresNew() {
		return new CommandConfig(true);
	}

	public boolean isRequiresNew() {
		return requiresNew;
	}
}
