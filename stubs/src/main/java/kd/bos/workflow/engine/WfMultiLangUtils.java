package kd.bos.workflow.engine;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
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

	/** The texts of both, joined per language by the separator; an empty one adds no separator. */
	public static LocaleString jointILocaleString(ILocaleString first, ILocaleString second, String separator) {
		LocaleString joint = new LocaleString();
		if (first != null) {
			joint.putAll(first);
		}
		if (second != null) {
			second.forEach((lang, text) -> joint.merge(lang, text == null ? "" : text,
					(old, add) -> old == null || old.isEmpty() ? add : old + separator + add));
		}
		return joint;
	}

	public static LocaleString changeILocaleStringToLocaleString(ILocaleString text) {
		LocaleString copy = new LocaleString();
		if (text != null) {
			copy.putAll(text);
		}
		return copy;
	}
}
