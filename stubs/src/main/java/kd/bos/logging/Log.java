package kd.bos.logging;

/** Stand-in for the platform's logger: information, warnings and errors go to standard error, debug lines are dropped. */
public class Log {
	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void debug(String message) {
	}

	public void info(String message) {
		System.err.println("INFO " + name + ": " + message);
	}

	public void warn(String message) {
		System.err.println("WARN " + name + ": " + message);
	}

	public void warn(String message, Throwable e) {
		warn(message + ": " + e);
	}

	public void error(String message) {
		System.err.println("ERROR " + name + ": " + message);
	}

	public void error(String message, Throwable e) {
		error(message + ": " + e);
	}
}
