/*
 * Edit form for one alarm rule. Before binding, it fills the channel combo with enabled channels
 * other than sysnotice and caches their names by number in the page cache. It then copies the
 * stored receiver ids, times and interval into display fields. On save it rejects a second rule
 * for the same alarm scene, then writes the display values back: receiver master ids and joined
 * names, channel numbers checked against the cached map with their joined names, and times and
 * interval as integers. An existing rule whose data changed has its send logs abandoned, and the
 * cache entry is removed when the page is released.
 */
package kd.bos.workflow.devops.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.devops.util.DevopsUtils;
import kd.bos.workflow.engine.WfMultiLangUtils;

public class AlarmRuleSettingPlugin extends AbstractFormPlugin {

	private Log logger = LogFactory.getLog(AlarmRuleSettingPlugin.class);

	private static final String NUMBER = "number";

	// 通知渠道
	private static final String CHANNEL = "channel";
	// 通知人 -显示
	private static final String RECEIVER_SHOW = "receiver_show";

	@Override
	public void registerListener(EventObject e) {
		// 注册按钮事件监听
		this.addClickListeners(new String[] { "btnok" });
		// 设置F7选人时可查询全部类型用户
		MulBasedataEdit bosUserF7 = (MulBasedataEdit) this.getControl(RECEIVER_SHOW);
		bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
			parameter.setCustomParam("externalUserType", "all");
		});

	}

	// 初始化通知渠道下拉框 只展示已启用的通知渠道（不含系统公告）
	private void initChannelComboxList() {
		QFilter f1 = new QFilter("enable", "=", Boolean.TRUE);
		QFilter[] filters = new QFilter[] { f1 };
		// Only id, number and name are loaded.
		DynamicObject[] channelObjects = BusinessDataServiceHelper.load("msg_channel", "id, number, name", filters);
		List<ComboItem> channels = new ArrayList<>(channelObjects.length);
		// 渠道名称缓存
		Map<String, LocaleString> channelMap = new HashMap<>(channelObjects.length);
		for (DynamicObject channelObj : channelObjects) {
			// sysnotice is skipped regardless of case; the channel number serves both as the map
			// key and as the combo value.
			if (!"sysnotice".equalsIgnoreCase(channelObj.getString("number"))) {
				String number = channelObj.getString(NUMBER);
				LocaleString name = WfMultiLangUtils.changeILocaleStringToLocaleString(channelObj.getLocaleString("name"));
				channelMap.put(number, name);
				channels.add(new ComboItem(name, number));
			}
		}
		// When no channel qualifies, the combo keeps its configured items and nothing is cached.
		if (!channels.isEmpty()) {
			MulComboEdit comboEdit = (MulComboEdit) this.getControl(CHANNEL);
			comboEdit.setComboItems(channels);
			getPageCache().put(CHANNEL, SerializationUtils.toJsonString(channelMap));
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		initChannelComboxList();
		// 通知人
		setUserValue();
		setTimesAndInterval();
		// Reset after the setValue calls above so that opening the form does not count as an edit;
		// the save step uses this flag to decide whether to abandon send logs.
		getModel().setDataChanged(false);
		super.beforeBindData(e);
	}

	private void setTimesAndInterval() {
		Object times = getModel().getValue("times");
		Object interval = getModel().getValue("interval");
		// A value of 0 leaves the display field untouched, -1 maps to 'nolimit', and any other
		// value maps to its decimal text, e.g. 5 gives '5'. A null value throws
		// NullPointerException on unboxing.
		if (!(((Integer) times).intValue() == 0)) {
			getModel().setValue("times_show", -1 == ((Integer) times).intValue() ? "nolimit" : String.valueOf(times));
		}
		if (!(((Integer) interval).intValue() == 0)) {
			getModel().setValue("interval_show", String.valueOf(interval));
		}
	}

	private void setUserValue() {
		Object receiverIds = getModel().getValue("receiver_real");
		List<Long> ids = new ArrayList<>();
		// receiver_real is a comma-separated id list such as '101,102,'. split drops the trailing
		// empty piece, giving [101, 102]; an empty middle piece or a non-numeric one throws
		// NumberFormatException.
		if (StringUtils.isNotBlank(receiverIds)) {
			String[] receiverArr = ((String) receiverIds).split(",");
			for (String str : receiverArr) {
				ids.add(Long.valueOf(str));
			}
		}
		getModel().setValue(RECEIVER_SHOW, ids.toArray());
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// pkId stays null for a form opened without a primary key; it is passed to the scene check
		// and controls the send-log abandon step below.
		Long pkId = ((BaseShowParameter) this.getView().getFormShowParameter()).getPkId() != null
				? (Long) ((BaseShowParameter) this.getView().getFormShowParameter()).getPkId() : null;
		// Only Save operations are handled here; others pass straight to super.
		if (args.getSource() instanceof Save) {
			String alarmScene = (String) this.getModel().getValue("alarmscene");
			Boolean exist = DevopsUtils.getWorkflowDevopsService().isExitSameSceneAlarmRule(alarmScene, pkId);
			if (exist) {
				this.getView().showTipNotification(ResManager.loadKDString("已存在相同报警场景的规则,请重新设置。", "AlarmRuleSettingPlugin_0", "bos-wf-devops"));
				args.setCancel(true);
				return;
			}
			// 通知人
			Object receiverObj = this.getModel().getValue(RECEIVER_SHOW);
			// 用户
			Optional.ofNullable(receiverObj).ifPresent(collection -> {
				// Each user's master id is appended with a trailing comma, e.g. '101,102,', which
				// setUserValue later splits. Names are joined with ',' in every locale.
				StringBuilder userIds = new StringBuilder();
				ILocaleString userName = new LocaleString();
				((DynamicObjectCollection) collection).forEach(obj -> {
					DynamicObject user = obj.getDynamicObject("fbasedataid");
					userName.putAll(WfMultiLangUtils.jointILocaleString(userName, user.getLocaleString("name"), ","));
					userIds.append(user.get("masterid")).append(",");
				});
				getModel().setValue("receivername", userName);
				getModel().setValue("receiver_real", userIds);
			});
			//通知渠道
			String channelIds = (String) this.getModel().getValue(CHANNEL);
			if (StringUtils.isNotBlank(channelIds)) {

				String channelJson = getPageCache().get(CHANNEL);
				// Rebuilds the name map cached by initChannelComboxList; each entry is copied into
				// a new LocaleString before joining.
				Map<String, LocaleString> channelInfo = SerializationUtils.fromJsonString(channelJson, Map.class);
				String[] ids = channelIds.split(",");
				ILocaleString channelName = new LocaleString();
				StringJoiner realChannels = new StringJoiner(",");
				for(int i = 0; i < ids.length; i++) {
					// Empty pieces and numbers missing from the cache are dropped. For example,
					// ',email,old,' with only email cached is saved as 'email'.
					Optional.ofNullable(ids[i]).filter(id -> !"".equals(id) && channelInfo.containsKey(id)).ifPresent(id -> {
						LocaleString str = new LocaleString();
						str.putAll(channelInfo.get(id));
						channelName.putAll(WfMultiLangUtils.jointILocaleString(channelName, str, ","));
						realChannels.add(id);
					});
				}
				getModel().setValue(CHANNEL, realChannels.toString());
				getModel().setValue("channelname", channelName);
			}
			String times = (String) getModel().getValue("times_show");
			String interval = (String) getModel().getValue("interval_show");
			// 'nolimit' is stored as -1; any other text must parse as an integer, so a null or
			// blank value throws NumberFormatException.
			getModel().setValue("times", "nolimit".equals(times) ? -1 : Integer.parseInt(times));
			getModel().setValue("interval", Integer.valueOf(interval));
			// Only an existing rule edited since the form loaded has its earlier send logs
			// abandoned.
			if (pkId != null && getModel().getDataChanged()) {
				DevopsUtils.getWorkflowDevopsService().abandSendLogEntityByAlarmRuleId(pkId);
			}
			logger.info("AlarmRuleSettingPlugin_beforeDoOperation save alarmRule");
		}
		super.beforeDoOperation(args);
	}

	@Override
	public void pageRelease(EventObject e) {
		// Drops the channel map that beforeBindData cached.
		getPageCache().remove(CHANNEL);
		super.pageRelease(e);
	}

}
