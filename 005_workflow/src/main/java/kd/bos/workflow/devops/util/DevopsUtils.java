/*
 * Static helpers for the devops module: service lookup through ServiceFactory, conversion between
 * milliseconds and second, minute or hour units, date differences, alarm messages sent through the
 * message center, locale strings for every language, and parsing of separated id strings.
 */
package kd.bos.workflow.devops.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.devops.service.WFDevopsService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class DevopsUtils {

	public static final String BOS_WF_DEVOPS = "bos-wf-devops";

	public static WFDevopsService getWorkflowDevopsService() {
		// The devops service is reached through the WorkflowService rather than looked up
		// directly.
		return ServiceFactory.getService(WorkflowService.class)
				.getService(WFDevopsService.class);
	}

	public static WorkflowService getWorkflowService(){
		return ServiceFactory.getService(WorkflowService.class);
	}

	/**
	 * 毫秒为基准的时间转换
	 *
	 * @param time 时间
	 * @param unit 单位
	 * @return afterTimeString 转换后的时间
	 */
	public static String millSecondConversion(Long time, String unit) {
		// Null, zero and negative times all give "0".
		if (time != null && time > 0L) {
			double afterTime = (double) time;
			// An unknown unit leaves the value in milliseconds.
			switch (unit) {
				case "second":
					afterTime = afterTime / 1000;
					break;
				case "minute":
					afterTime = afterTime / 1000 / 60;
					break;
				case "hour":
					afterTime = afterTime / 1000 / 60 / 60;
					break;
				default:
					break;
			}
			// 保留两位小数并去除末尾无意义的0
			BigDecimal b = BigDecimal.valueOf(afterTime);
			// Rounds half up to two places, then drops trailing zeros: 90000 with "minute" gives
			// 1.50, which returns "1.5". toPlainString keeps 100 from printing as 1E+2.
			return b.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		} else {
			return "0";
		}
	}

	/**
	 * 将其他单位转换为毫秒
	 *
	 * @param time 时间
	 * @param unit 单位
	 * @return afterTime 毫秒
	 */
	public static Long converToMillSecond(Long time, String unit) {
		Long afterTime = 0L;
		if (time != null && time > 0L) {
			// Unlike millSecondConversion, an unknown unit returns 0 rather than the input: 2 with
			// "minute" gives 120000, but 2 with "day" gives 0.
			switch (unit) {
				case "second":
					afterTime = time * 1000;
					break;
				case "minute":
					afterTime = time * 1000 * 60;
					break;
				case "hour":
					afterTime = time * 1000 * 60 * 60;
					break;
				default:
					break;
			}
			return afterTime;
		}
		return afterTime;
	}

	/**
	 * 获取两个时间的时差毫秒值
	 *
	 * @param past Date
	 * @param now  Date
	 * @return 毫秒值
	 */
	public static long getTimeDifference(Date past, Date now) {
		if (past != null && now != null) {
			// The absolute value makes argument order irrelevant; either date being null gives 0.
			return Math.abs(now.getTime() - past.getTime());
		} else {
			return 0L;
		}
	}

	/**
	 * 发送消息自定义标题、内容、发送渠道、接收人，返回发送结果
	 * @param title 标题
	 * @param content 内容
	 * @param channel 渠道
	 * @param userIds 用户
	 * @return 发送结果
	 */
	public static long sendAlarmMessage(ILocaleString title, ILocaleString content, String channel,
										List<Long> userIds) {
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setMessageContent(content);
		messageInfo.setMessageSenderName(
				ResManager.getLocaleString("系统发送","DevopsUtils_0",BOS_WF_DEVOPS));
		messageInfo.setMessageTag(ResManager.getLocaleString("流程运维中心","DevopsUtils_1", BOS_WF_DEVOPS));
		messageInfo.setMessageTitle(title);
		// Type, operation, source, sender id and sender name are fixed; only title, content,
		// channel and receivers vary per call.
		messageInfo.setMessageType("alarm");
		messageInfo.setNotifyType(channel);
		messageInfo.setOperation("auto-checking");
		messageInfo.setSenderId(0L);
		messageInfo.setSendTime(new Date());
		messageInfo.setSource("wfDevops");
		messageInfo.setUserIds(userIds);
		return MessageCenterServiceHelper.sendMessage(messageInfo);
	}

	/**
	 * 获取多语资源
	 * @param description 资源描述
	 * @param resourceID 资源ID
	 * @param systemType 模块名
	 * @param args 占位符参数
	 * @return LocaleString
	 */
	public static LocaleString getLocaleString(String description, String resourceID, String systemType,
											   Object... args) {
		LocaleString localeString = new LocaleString();
		// Adds one item per Lang value, keyed by the language's string form, each read from the
		// prompt word cache with the same arguments.
		for (Lang lang : Lang.values()) {
			localeString.setItem(lang.toString(),
					PromptWordCacheNew.getPromptWord(description, resourceID, lang, systemType, args));
		}
		return localeString;
	}

	/**
	 * 将按分隔符拼接的字符串转换为Long列表
	 *
	 * @param str 字符串
	 * @param separator 分隔符
	 * @return List<Long>
	 */
	public static List<Long> formatArrStrToSLongList(String str, String separator) {
		if (WfUtils.isNotEmpty(str)) {
			// The separator is a regular expression for String.split, so "." or "|" need escaping;
			// a part that is not numeric throws NumberFormatException.
			String[] receiverArr = str.split(separator);
			List<Long> userIds = new ArrayList<>(receiverArr.length);
			for (int i = 0; i < receiverArr.length; i++) {
				userIds.add(Long.valueOf(receiverArr[i]));
			}
			return userIds;

		}
		// Null or empty input gives a new empty list, not null.
		return new ArrayList<>();
	}

}
