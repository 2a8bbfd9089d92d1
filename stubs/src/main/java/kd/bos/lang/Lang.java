package kd.bos.lang;

import kd.bos.context.RequestContext;

/** Stand-in for the platform's languages: a request speaks simplified Chinese unless it is set otherwise. */
public enum Lang {
	zh_CN, en_US;

	public static Lang get() {
		return RequestContext.get().getLang();
	}
}
