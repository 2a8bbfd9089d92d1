package kd.bos.workflow.engine.msg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.url.UrlService;
import kd.bos.util.RevProxyUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

/**
 * Stand-in for the engine's message helpers. There are no message templates here: a to-do or message
 * keeps the title and content it was given.
 */
public class MessageServiceUtil {

	public static void updateToDoMsgContent(Map<String, Object> config, ToDoInfo todo) {
	}

	public static void updateToDoMsgContent(Map<String, Object> config, MessageInfo message) {
	}

	/** The to-do's title and content as Yunzhijia shows them. */
	public static Map<String, Object> updateToDoMsgContentForYunzhijia(Map<String, Object> config, ToDoInfo todo) {
		Map<String, Object> result = new HashMap<>();
		result.put("title", todo.getTitle());
		result.put("content", todo.getContent());
		return result;
	}

	/** The page where the start user sees the process instance. */
	public static String buildWebPageUrlForMyInitiation(Long processInstanceId) {
		return RevProxyUtil.addSlash(UrlService.getDomainContextUrl()) + "index.html?formId=wf_myinitiation&procInstId="
				+ processInstanceId;
	}

	private static final MessageService MESSAGE_SERVICE = new MessageService();

	public static MessageService getMessageService() {
		return MESSAGE_SERVICE;
	}

	/** A value of the config centre: key group.key of t_wf_configcenter. */
	public static Object getConfigCenterProperty(String group, String key) {
		return WfConfigurationUtil.getConfigCenterVal(group + "." + key);
	}

	/** Whether the URL lies on the platform's own domain. */
	public static boolean isCurrentDomain(String url) {
		return url != null && url.startsWith(UrlService.getDomainContextUrl());
	}

	/** A URL given without its domain gets the platform's. */
	public static String wrapSystemDomain(String url) {
		return url.startsWith("http") ? url : RevProxyUtil.addSlash(UrlService.getDomainContextUrl()) + url.replaceFirst("^/", "");
	}

	/** The message count summary service (the part's MessageQuantitySummaryServcie), one instance. */
	@SuppressWarnings("unchecked")
	public static <T> T getMessageQuantitySummaryService() {
		return (T) TypesContainer.getOrRegisterSingletonInstance("kd.bos.workflow.engine.msg.quantitysum.MessageQuantitySummaryServcie");
	}
}
