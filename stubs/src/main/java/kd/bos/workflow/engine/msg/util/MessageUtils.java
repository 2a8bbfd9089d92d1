package kd.bos.workflow.engine.msg.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the engine's message helpers: recipients' phones and e-mail addresses come from
 * bos_user (phone, email); the SMS signature from the sms channel's config ("signature").
 */
public class MessageUtils {

	/** True when no message has content. */
	public static boolean isBlankMessage(List<MessageInfo> messages) {
		for (MessageInfo message : messages) {
			if (StringUtils.isNotBlank(message.getContent())) {
				return false;
			}
		}
		return true;
	}

	/** The channel sends the content as it is. */
	public static void wrapMessageContent(MessageInfo message, String channel) {
	}

	public static List<String> getPhonesEmailAddressByParams(ToDoInfo todo, MessageInfo message, String field) {
		List<String> values = new ArrayList<>();
		for (DynamicObject user : users(todo != null ? todo.getUserIds() : message.getUserIds(), field)) {
			if (StringUtils.isNotBlank(user.getString(field))) {
				values.add(user.getString(field));
			}
		}
		return values;
	}

	/** The recipients' phones, and each user's phone by user id. */
	public static Map<String, Object> getPhonesByParamsForSms(ToDoInfo todo, MessageInfo message) {
		List<String> phones = new ArrayList<>();
		Map<String, Object> useridAndPhone = new HashMap<>();
		for (DynamicObject user : users(todo != null ? todo.getUserIds() : message.getUserIds(), "phone")) {
			if (StringUtils.isNotBlank(user.getString("phone"))) {
				phones.add(user.getString("phone"));
				useridAndPhone.put(user.getString("id"), user.getString("phone"));
			}
		}
		Map<String, Object> result = new HashMap<>();
		result.put("phones", phones);
		result.put("useridAndPhone", useridAndPhone);
		return result;
	}

	public static String getSingture(String lang) {
		MsgChannelInfo channel = MsgServiceCache.getMsgChannel("sms");
		String config = channel == null ? null : channel.getConfig();
		return StringUtils.isBlank(config) ? "" : JSON.parseObject(config).getString("signature");
	}

	private static List<DynamicObject> users(List<Long> userIds, String field) {
		if (userIds == null || userIds.isEmpty()) {
			return new ArrayList<>();
		}
		return QueryServiceHelper.query("bos_user", "id," + field, new QFilter[] { new QFilter("id", "in", userIds) });
	}
}
