package kd.bos.dataentity.resource.cache;

import kd.bos.lang.Lang;

/** Stand-in for the platform's prompt-word cache: the description is the text in every language, its %s filled with the args. */
public class PromptWordCacheNew {

	public static String getPromptWord(String description, String resourceID, Lang lang, String systemType,
			Object... args) {
		return args == null || args.length == 0 ? description : String.format(description, args);
	}
}
