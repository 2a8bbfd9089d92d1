/*
 * List plugin for the msg_channel entity that hides the channel numbered sysnotice, enables or
 * disables the selected channels from toolbar buttons after a permission check, and keeps the
 * channels listed in CHANNELIDSKINGDEE from being deleted. Deletion uses two steps that share the
 * page cache: beforeDoOperation saves the id, name, number and category of each selected channel
 * under CHANNELINFOOFDELETE, and afterDoOperation reads that data back after a successful delete.
 * It uses the data to refresh the channel and message-type caches and to write one operate log
 * entry per channel.
 */
package kd.bos.message.config.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.utils.MessageUtils;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class MessageChannelListPlugin extends AbstractListPlugin implements IConfirmCallBack {
	/**
	 * Page-cache key that carries the JSON array of channels being deleted from beforeDoOperation
	 * to afterDoOperation.
	 */
	private static final String CHANNELINFOOFDELETE = "channelInfoOfDelete";
	private static final String CHANNELNAME = "channelName";
	private static final String MSG_CHANNEL = "msg_channel";

	/**
	 * Ids compared by equals against row primary keys; a match greys out the delete button on row
	 * click and cancels the whole delete operation.
	 */
	private static final Long[] CHANNELIDSKINGDEE = { 475773159430184960L, 475773782250774528L, 475756772099906560L,
			702623661995124738L, 742567749984728064L, 851379786201699328L, 788906877554546688L, 1010798510410329088L,
			1532867705844058112L };
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> filters = new ArrayList<QFilter>();
		// The custom filter hides the sysnotice channel from this list, so it can never be
		// selected for enable, disable or delete here.
		filters.add(new QFilter("number", "!=", "sysnotice"));
		e.setCustomQFilters(filters);
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		ListSelectedRowCollection rows = ((ListView) getView()).getSelectedRows();
		// With no selected rows, every toolbar key returns here before its permission check, so
		// nothing is shown to the user.
		if (rows == null || rows.size() == 0) {
			return;
		}
		String key = evt.getItemKey();
		switch (key) {
		case "bariteenable": {
			// 判断是否有启用渠道操作权限
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
					"18XSXYEL8//U", MSG_CHANNEL, "1RG85SP1YIJ3")) {
				getView().showTipNotification(ResManager.loadKDString("您没有“消息渠道”的“启用渠道”操作的功能权限。", "MessageChannelListPlugin_7", "bos-message-formplugin"));
				return;
			}
			// 公有云企业微信必须先维护,再启用
			for (ListSelectedRow row : rows) {
				QFilter[] filters = new QFilter[]{new QFilter("id", "=", (Long) row.getPrimaryKeyValue())};
				DynamicObject[] channelObjects = BusinessDataServiceHelper.load(
						"msg_channel", "id, number, mobileappconfig", filters);
				if (null != channelObjects && channelObjects.length > 0) {
					DynamicObject msgChannel = channelObjects[0];
					String number = msgChannel.getString("number");
					String mobileAppConfig = msgChannel.getString("mobileappconfig");
					if ("kingdee_sky".equals(number) && MessageUtils.isEmpty(mobileAppConfig)) {
						getView().showTipNotification(ResManager.loadKDString("公有云企业微信没有完成配置前不允许启用，请联系企业微信管理员。", "MessageChannelPlugin_6", "bos-message-formplugin"), 3000);
						return;
					}
				}
			}
			
			
			boolean isEnable = false;
			for (ListSelectedRow row : rows) {
				// setEnable is the left operand, so it still runs for every row after isEnable is
				// already true; the flag only records whether at least one row actually changed
				// state.
				if (MessageUtils.setEnable(row.getPrimaryKeyValue(), Boolean.TRUE) && !isEnable) {
					isEnable = true;
				}
				// 启用渠道后进行URL包装
				MessageUtils.wrapYunzhijiaChannel(row.getPrimaryKeyValue(), null);
			}
			// Refreshes before the notice, so the list shows the new states; refresh also clears
			// the selection.
			refresh();
			if (isEnable) {
				getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "MessageChannelListPlugin_1", "bos-message-formplugin"));
			} else {
				getView().showTipNotification(ResManager.loadKDString("所选渠道已为启用状态。", "MessageChannelListPlugin_3", "bos-message-formplugin"));
			}
			
			break;
		}
			
		case "baritedisable": {
			// 判断是否有禁用渠道操作权限
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
					"18XSXYEL8//U", MSG_CHANNEL, "1RG88QN8HV9T")) {
				getView().showTipNotification(ResManager.loadKDString("您没有“消息渠道”的“禁用渠道”操作的功能权限。", "MessageChannelListPlugin_8", "bos-message-formplugin"));
				return;
			}
			
			boolean isDisable = false;
			// Same pattern as enable: isDisable turns true if any row changed, and the "already
			// disabled" tip appears only when none did.
			for (ListSelectedRow row : rows) {
				if (MessageUtils.setEnable(row.getPrimaryKeyValue(), Boolean.FALSE) && !isDisable) {
					isDisable = true;
				}
			}
			refresh();
			if (isDisable) {
				getView().showSuccessNotification(ResManager.loadKDString("禁用成功。", "MessageChannelListPlugin_2", "bos-message-formplugin"));
			} else {
				getView().showTipNotification(ResManager.loadKDString("所选渠道已为禁用状态。", "MessageChannelListPlugin_4", "bos-message-formplugin"));
			}
			break;
		}
			
		default:
			break;
		}
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		ListSelectedRow lsr = evt.getCurrentListSelectedRow();
		if (lsr != null) {
			Object selectedRowId = lsr.getPrimaryKeyValue();
			// Only the row that was clicked is checked, so the button state follows the most
			// recent click and not the whole selection.
			if (ArrayUtils.contains(CHANNELIDSKINGDEE, selectedRowId)) {
				getView().setEnable(Boolean.FALSE, new String[] { "baritedelete" });
			} else {
				getView().setEnable(Boolean.TRUE, new String[] { "baritedelete" });
			}
		}
	}

	private void refresh() {
		IListView listView = (IListView) this.getView();
		// Clears the selection first so the rows acted on are no longer selected after the reload.
		listView.clearSelection();
		listView.refresh();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		if (Delete.class.isInstance(args.getSource())) {
			ListSelectedRowCollection collection = args.getListSelectedData();
			List<Long> channelIdList = new ArrayList();
			for (ListSelectedRow listSelectedRow : collection) {
				Long id = (Long) listSelectedRow.getPrimaryKeyValue();
				// One preset id in the selection cancels the whole delete, and nothing is written
				// to the page cache.
				if (ArrayUtils.contains(CHANNELIDSKINGDEE, id)) {
					args.setCancel(true);
					getView().showTipNotification(ResManager.loadKDString("预置渠道不允许删除。", "MessageChannelListPlugin_5", "bos-message-formplugin"));
					return;
				}
				channelIdList.add(id);
			}
			// The channel rows are loaded before the delete runs, because afterDoOperation needs
			// their names and numbers once the records are gone.
			QFilter[] filters = new QFilter[]{
					new QFilter("id", "in", channelIdList)
			};
			DynamicObject[] channelObjects = BusinessDataServiceHelper.load(
					"msg_channel", "id, number, category, name", filters);
			JSONArray channelInfo = new JSONArray();
			for (DynamicObject c : channelObjects) {
				JSONObject channel = new JSONObject();
				channel.put("channelId", c.getString("id"));
				channel.put(CHANNELNAME, c.getString("name"));
				channel.put("channelNumber", c.getString("number"));
				channel.put("channelCategory", c.getString("category"));
				channelInfo.add(channel);
			}
			this.getPageCache().put(CHANNELINFOOFDELETE, channelInfo.toJSONString());
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		// The operation key is compared ignoring case, and a failed delete skips the cache cleanup
		// and the log, leaving the cached entry to be overwritten by the next delete.
		if ("delete".equalsIgnoreCase(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
			IPageCache pageCache = getPageCache();
			String channelInfoStr = pageCache.get(CHANNELINFOOFDELETE);
			if (StringUtils.isNotBlank(channelInfoStr)) {
				JSONArray channelInfo = JSONArray.parseArray(channelInfoStr);
				for (int i = 0; i < channelInfo.size(); i++) {
					JSONObject channel = channelInfo.getJSONObject(i);
					// 删除消息渠道后，更新缓存内容
					// 更新缓存中TagKey对应渠道的映射关系
					MessageChannelUtils.updateMsgChannelTagKeyInCache();
					// 更新[该渠道分类下]渠道缓存
					MsgServiceCache.refreshMsgChannelCacheInfo(
							channel.getString("channelNumber"), true);
					// 移除消息类型内被删除渠道相关的内容
					List<Object> msgTypeIds = MessageUtils.removeChannelInMsgType(
							channel.getString("channelId"), null);
					// removeChannelInMsgType returns the ids of the message types it changed, and
					// each of those has its cached channel list refreshed.
					if (!msgTypeIds.isEmpty()) {
						// 更新消息类型缓存
						for (Object msgTypeId : msgTypeIds) {
							MessageUtils.updateChannelsOfTypeInCache(msgTypeId);
						}
					}
					// Adds one log entry per deleted channel, with the channel name filled into
					// the format string.
					MessageUtils.addOperateLog(MSG_CHANNEL,
							ResManager.loadKDString("删除消息渠道", "MessageChannelListPlugin_0", "bos-message-formplugin"),
							String.format(
									ResManager.loadKDString("%s删除成功",
											"MessageChannelListPlugin_9",
											"bos-message-formplugin"),
									channel.getString(CHANNELNAME)));
					
				}
			}
			// The entry is removed even when it was blank, so stale data cannot reach a later
			// delete.
			pageCache.remove(CHANNELINFOOFDELETE);
		}
	}

	

}
