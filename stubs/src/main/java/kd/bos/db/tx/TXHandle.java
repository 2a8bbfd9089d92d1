package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

/** Stand-in for the platform's transaction handle (see TX). */
public class TXHandle implements AutoCloseable {
	private boolean closed;

	/**
	 * Nested handles join the outer transaction here; the platform's requiresNew starts its own.
	 */
	TXHandle() {
		if (TX.depth++ == 0) {
			TX.rollback = false;
			try {
				DB.connection().setAutoCommit(false);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void markRollback() {
		TX.rollback = true;
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		if (--TX.depth == 0) {
			Connection connection = DB.connection();
			try {
				if (TX.rollback) {
					connection.rollback();
				} else {
					connection.commit();
				}
				connection.setAutoCommit(true);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
