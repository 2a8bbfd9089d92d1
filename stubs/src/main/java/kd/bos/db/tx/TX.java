package kd.bos.db.tx;

/**
 * Stand-in for the platform's transactions, on the one database connection: the outermost handle opened
 * begins a transaction, which its close commits, or rolls back when a handle marked it for rollback. A
 * handle opened inside another joins that transaction.
 */
public class TX {
	static int depth;
	static boolean rollback;

	public static TXHandle requiresNew() {
		return new TXHandle();
	}

	public static TXHandle requiresNew(String name) {
		return new TXHandle();
	}
}
