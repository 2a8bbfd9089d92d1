package kd.bos.workflow.engine.runtime;

import java.util.Date;

/** Stand-in for the engine's clock: the time of this machine. */
public class Clock {
	public Date getCurrentTime() {
		return new Date();
	}
}
