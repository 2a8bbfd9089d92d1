/*
 * Reports the number of subscriptions whose fstatus is '1', using the parent SQL capture to run
 * the count query; it has no dimension, so both dimension methods return null.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 业务事件订阅数量
 *
 */

public class BusinessEventSubscriptionCapture extends AbstractSqlCapture {
	
	public static final String NUMBER = "businessEventSubscription";

	private static final String QUERYCOUNTSQL = "select count(1) count from t_evt_subscription tes where fstatus = '1'";
	@Override
	String getQueryCountSql(String type) {
		
		return QUERYCOUNTSQL;
	}

	@Override
	public ILocaleString getDimName(String type) {
		return null;
	}

	@Override
	public String getDim() {
		return null;
	}

}
