/*
 * Runs an action with standard error sent to a buffer and returns what it wrote, decoded as UTF-8.
 */
package kd.bos.workflow.testing;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The log lines (standard error) that an action writes. */
class Logs {

	static String of(Runnable action) {
		PrintStream err = System.err;
		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		System.setErr(new PrintStream(lines, true));
		try {
			action.run();
		} finally {
			// The old stream is restored in finally, so a failing action does not leave later
			// output going into this buffer.
			System.setErr(err);
		}
		return new String(lines.toByteArray(), StandardCharsets.UTF_8);
	}
}
