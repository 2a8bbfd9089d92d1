package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

/** Stand-in for the platform's session: the open pages of the run by page id. */
public class SessionManager {
	private static final SessionManager CURRENT = new SessionManager();

	public static SessionManager getCurrent() {
		return CURRENT;
	}

	/** The view of the open page, or null. */
	public IFormView getView(String pageId) {
		return FormView.ofPage(pageId);
	}
}
