/*
 * Plain holder of an event, its JSON, and its subscription and service details; EvtJobManager
 * copies these into a new job's configuration and sets the sub-app number on the job itself.
 */
package kd.bos.bec.engine;

import kd.bos.bec.model.KDBizEvent;

/** Stand-in for the event centre's dispatch context: what a service job is created from. */
public class EventDispatchContext {
	private KDBizEvent event;
	private String json;
	private Long subscriptionId;
	private String subscriptionConfig;
	private String subscriptionNumber;
	private Long serviceId;
	private String serviceNumber;
	private String eventBizkeyLine;
	private String errorNotify;
	private String executorvalue;
	private String errorStrategy;
	private String appNumForSubApp;

	public KDBizEvent getEvent() {
		return event;
	}

	public void setEvent(KDBizEvent event) {
		this.event = event;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Long getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(Long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getSubscriptionConfig() {
		return subscriptionConfig;
	}

	public void setSubscriptionConfig(String subscriptionConfig) {
		this.subscriptionConfig = subscriptionConfig;
	}

	public String getSubscriptionNumber() {
		return subscriptionNumber;
	}

	public void setSubscriptionNumber(String subscriptionNumber) {
		this.subscriptionNumber = subscriptionNumber;
	}

	public Long getServiceId() {
		return serviceId;
	}

	public void setServiceId(Long serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceNumber() {
		return serviceNumber;
	}

	public void setServiceNumber(String serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public String getEventBizkeyLine() {
		return eventBizkeyLine;
	}

	public void setEventBizkeyLine(String eventBizkeyLine) {
		this.eventBizkeyLine = eventBizkeyLine;
	}

	public String getErrorNotify() {
		return errorNotify;
	}

	public void setErrorNotify(String errorNotify) {
		this.errorNotify = errorNotify;
	}

	public String getExecutorvalue() {
		return executorvalue;
	}

	public void setExecutorvalue(String executorvalue) {
		this.executorvalue = executorvalue;
	}

	public String getErrorStrategy() {
		return errorStrategy;
	}

	public void setErrorStrategy(String errorStrategy) {
		this.errorStrategy = errorStrategy;
	}

	public String getAppNumForSubApp() {
		return appNumForSubApp;
	}

	public void setAppNumForSubApp(String appNumForSubApp) {
		this.appNumForSubApp = appNumForSubApp;
	}

}
