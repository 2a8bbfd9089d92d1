package kd.bos.entity.operate;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Stand-in for the platform's log of one operation run: its steps and errors go to the log. */
public class OperateLog {
	private static final Log LOG = LogFactory.getLog(OperateLog.class);

	public void beginMothed(String method, String message) {
		LOG.info("begin " + method + ": " + message);
	}

	public void endMothed(String method, String message) {
		LOG.info("end " + method + ": " + message);
	}

	public void error(Throwable e) {
		LOG.error("operation failed", e);
	}
}
