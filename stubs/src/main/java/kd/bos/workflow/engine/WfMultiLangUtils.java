package kd.bos.workflow.engine;

import kd.bos.lang.Lang;

/** Stand-in for the engine's language helpers: every user's language is the current one. */
public class WfMultiLangUtils {

	public static String getUserDefaultLang(Long userId) {
		return Lang.get().toString();
	}
}
