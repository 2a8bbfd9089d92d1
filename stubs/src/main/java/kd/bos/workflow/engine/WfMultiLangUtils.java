package kd.bos.workflow.engine;

import kd.bos.lang.Lang;

/** Stand-in for the engine's language helpers: every user's language is the current one. */
public class WfMultiLangUtils {

	/** The select item of a multilingual column: the column of the language table's alias, named outAlias. */
	public static String getGeneralLangSQL(String entity, String alias, String langAlias, String column, String property,
			String outAlias) {
		return langAlias + "." + column + " " + outAlias;
	}

	public static String getUserDefaultLang(Long userId) {
		return Lang.get().toString();
	}
}
