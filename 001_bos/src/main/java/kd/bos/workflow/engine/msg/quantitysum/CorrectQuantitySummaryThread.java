/*
 * Runnable that, when run, asks the message quantity summary service to recompute one user's
 * summary from business data.
 */
package kd.bos.workflow.engine.msg.quantitysum;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.MessageServiceUtil;

public class CorrectQuantitySummaryThread implements Runnable {

	private List<Long> userIds;
	
	/**
	 * The single id is wrapped in a list because the service takes a list of user ids.
	 */
	public CorrectQuantitySummaryThread(Long userId) {
		List<Long> userIds = new ArrayList<Long>();
		userIds.add(userId);
		this.userIds = userIds;
	}
	
	@Override
	public void run() {
		MessageQuantitySummaryServcie service =  MessageServiceUtil.getMessageQuantitySummaryService();
		service.correctQuantitySummaryFromBizData(userIds);
	}

}
