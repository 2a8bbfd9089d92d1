package kd.bos.workflow.engine.dynprocess;

/** Stand-in for the engine's customized joint-audit result: whether the node is over and whether it passed. */
public class CustomizedAuditResult {
	private boolean over;
	private boolean pass;

	public boolean isOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}
}
