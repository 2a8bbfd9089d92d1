package kd.bos.dc.utils;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;

/** Stand-in for the data centre's accounts: the host serves one database, the current context's account. */
public class AccountUtils {

	public static List<Account> getAllAccounts(String tenantId) {
		return Collections.singletonList(new Account(RequestContext.get().getAccountId(), tenantId));
	}
}
