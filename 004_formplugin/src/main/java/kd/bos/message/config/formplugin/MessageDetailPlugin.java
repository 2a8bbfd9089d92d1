/*
 * Form plugin that fills a read-only detail form for one failed message. afterCreateNewData takes
 * the failMsgId custom parameter from the show parameter, loads that record through
 * FailMessageUtil and copies its fields into the model. It rewrites the stored config JSON on the
 * way.
 */
package kd.bos.message.config.formplugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.message.service.utils.FailMessageUtil;
import kd.bos.message.utils.MessageUtils;

/**
 * 消息明细界面插件
 */
public class MessageDetailPlugin extends AbstractFormPlugin {

	private static final String CONTENT = "content";

	/** 注册监听 */
	@Override
	public void registerListener(EventObject e) {
		// 不注册任何监听
	}

	/** 创建数据之后赋值 */
	@SuppressWarnings("unchecked")
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The caller must pass failMsgId as a Long custom parameter, or the cast fails.
		Long failMsgId = (Long) getView().getFormShowParameter().getCustomParam("failMsgId");
		Map<String, Object> failMsgDetail = FailMessageUtil.getFailMessageById(failMsgId);
		IDataModel model = this.getModel();
		model.setValue("sendername", failMsgDetail.get("sendername"));// 发送方
		model.setValue("receiver", failMsgDetail.get("receiver"));// 接收方
		model.setValue("entityname", failMsgDetail.get("entityname"));// 实体名称
		model.setValue("type", failMsgDetail.get("type"));// 消息类型
		model.setValue("channel", failMsgDetail.get("channel"));// 消息渠道
		model.setValue("tplscene", failMsgDetail.get("tplscene"));// 模板场景
		model.setValue("tag", failMsgDetail.get("tag"));// 标签
		model.setValue("createdate", failMsgDetail.get("createdate"));// 创建时间
		model.setValue("title", failMsgDetail.get("title"));// 标题
		// A blank content becomes an empty string and is not copied as is.
		String content = StringUtils.isNotBlank(failMsgDetail.get(CONTENT)) ? (String) failMsgDetail.get(CONTENT) : "";
		model.setValue(CONTENT, content);// 消息内容
		model.setValue("failreason", failMsgDetail.get("failreason"));// 失败原因
		Object config = failMsgDetail.get("config");
		Object msgUrl = null;
		// The config field is set only when the record has non-empty config text, which must be a
		// String.
		if (config != null && MessageUtils.isNotEmpty((String)config)) {
			Map<String, Object> param = (Map<String, Object>) SerializationUtils.fromJsonString((String)config, Map.class);
			// Only when both keys are present is the phone list turned into JSON and replaced by
			// its Encrypters.encode result before the config is shown.
			if (param.containsKey("bizDescprtion") && param.containsKey("phone")) {
				String phone = Encrypters.encode(SerializationUtils.toJsonString((List)param.get("phone")));
				param.put("phone", phone);
			}
			msgUrl = param.get("msgUrl");
			model.setValue("config", SerializationUtils.toJsonString(param));// 消息来源信息
		}
		
		// A msgUrl inside the config takes priority, and the record's own msgurl field is used
		// only when the config has none.
		model.setValue("msgurl", msgUrl == null ? failMsgDetail.get("msgurl") : (String)msgUrl);
		model.setValue("tpl", failMsgDetail.get("tpl"));// 消息模板
		model.setValue("state", failMsgDetail.get("state"));// 状态
		model.setValue("toall", failMsgDetail.get("toall")); //发给所有人	
	}
}
