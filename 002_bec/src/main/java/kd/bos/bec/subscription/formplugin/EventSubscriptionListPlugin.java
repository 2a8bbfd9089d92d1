/*
 * Drives the event subscription list. Row clicks are checked by a shared utility, and copying is
 * gated behind two permission checks and a single-row selection. Delete, enable and disable
 * operations keep a distributed set of subscribed event numbers in step. Before a delete runs, the
 * toolbar click saves each selected row's primary key and event number into the page cache; after
 * the delete, that snapshot maps the keys that succeeded back to event numbers, because deleted
 * rows can no longer be loaded. Cache sets are keyed per account and per event-number group
 * prefix, and an event number is removed only when no remaining subscription still needs it.
 */
package kd.bos.bec.subscription.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bec.util.PluginUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 事件订阅
 */
public class EventSubscriptionListPlugin extends AbstractListPlugin implements ClickListener {
	/**
	 * Close-callback action id for the copy form; closedCallBack compares against the same literal
	 * value.
	 */
	public static final String COPY_SUBSCRIPTION = "copySubscription";
	
	/**
	 * Page-cache key holding a JSON map from primary key (as a string) to event number, written on
	 * the delete button click and read, then removed, after the delete operation.
	 */
	public static final String PREDELETESUBSCRIPTIONS = "PreDeleteSubscriptions";
	public static final String PREENABLESUBSCRIPTIONS = "PreEnableSubscriptions";
	public static final String EVENTNUMBER = "eventnumber";
	public static final String BARDELETE = "bardelete";
    public static final String DUPLICATE = "duplicate";
    
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		//界面标题
		FormShowParameter showParameter = (FormShowParameter) e.getSource();
		showParameter.setCaption(ResManager.loadKDString("事件订阅", "EventSubscriptionListPlugin_0", "bos-bec-formplugin", new Object[0]));
	}
	
	@Override
	public void afterCreateNewData(EventObject evt) {
		//设置订阅事件基础资料选择器的过滤条件
		PluginUtil.eventNumberViewRepair();
	}
	
	@Override
	public void listRowClick(ListRowClickEvent evt) {
		ListSelectedRowCollection rows = evt.getListSelectedRowCollection();
		// Delegates per-row handling to the shared utility, scoped to the subscription entity.
		PluginUtil.judgePreinsData(rows, this, "evt_subscription");
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		// The snapshot must be taken here, on the button click, because afterDoOperation runs
		// after the rows are gone and could no longer load their event numbers.
		if(BARDELETE.equals(key)) {
			ListView view = (ListView)getView();
			ListSelectedRowCollection rows = view.getSelectedRows();
			if(!rows.isEmpty()) {
				Object[] pkArr = new Object[rows.size()];
				for(int i = 0; i < rows.size(); i++) {
					pkArr[i] = rows.get(i).getPrimaryKeyValue();
				}
				// Loads the subscription records so each key can be paired with its event number;
				// keys are stored through String.valueOf so they match the stringified success
				// keys later.
				DynamicObject[] preDeleteDatas = BusinessDataServiceHelper.load(pkArr, MetadataServiceHelper.getDataEntityType("evt_subscription"));
				Map<String,String> preDeleteSubscriptions = new HashMap<String,String>(preDeleteDatas.length);
				for(DynamicObject d : preDeleteDatas) {
					preDeleteSubscriptions.put(String.valueOf(d.getPkValue()), d.getString(EVENTNUMBER));
				}
				this.getPageCache().put(PREDELETESUBSCRIPTIONS, SerializationUtils.toJsonString(preDeleteSubscriptions));
			}
		} else if(DUPLICATE.equals(key)) {
			duplicateModel();
		}
	}
	
	private void duplicateModel() {
        // First gate: the user must hold a specific permission item on the subscription entity;
        // otherwise only a tip is shown and nothing opens.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "0P2FWW95+QU6", "evt_subscription", "47156aff000000ac")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有复制订阅的权限。", "EventSubscriptionListPlugin_1", "bos-wf-formplugin", new Object[0]));
        } else {
            ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
            if (rows != null && !rows.isEmpty()) {
                // Copy works from exactly one source record; zero rows or several selected rows
                // each end with a tip instead.
                if (rows.size() > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请只选择一条要复制的订阅记录。", "EventSubscriptionListPlugin_3", "bos-wf-formplugin", new Object[0]));
                } else {
                    Long id = (Long)rows.get(0).getPrimaryKeyValue();
                    this.openModelWindow("evt_subscription", id);
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "EventSubscriptionListPlugin_2", "bos-wf-formplugin", new Object[0]));
            }
        }     
	}
	
	private void openModelWindow(String formId, Object id) {
        // A second, different permission item is checked before the form opens, so copying needs
        // both checks to pass.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "0P2FWW95+QU6", "evt_subscription", "4715a0df000000ac")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有修改订阅的权限。", "EventSubscriptionListPlugin_4", "bos-wf-formplugin", new Object[0]));
        } else {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setFormId(formId);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The opened form receives type=copy and the source key as pkid; with a null id the
            // pkid parameter is omitted.
            parameter.setCustomParam("type", "copy");
            if (id != null) {
                parameter.setCustomParam("pkid", id);
            }
            // This action id must match the one checked in closedCallBack, or the list will not
            // refresh after the copy form closes.
            CloseCallBack callBack = new CloseCallBack(this, "copySubscription");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        }
        
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		String callBackID = event.getActionId();
		if("copySubscription".equals(callBackID)) {
			refresh();
		} 
	}
    @Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String key = evt.getOperateKey();
		
		if("delete".equals(key)) {
			//操作成功后删除缓存中订阅信息
			//记录删除成功的订阅
			List<Object> savedPks = evt.getOperationResult().getSuccessPkIds();
			String preDeleteSubscriptionsJson = this.getPageCache().get(PREDELETESUBSCRIPTIONS);
			// A missing or blank snapshot means no rows were selected at click time, so there is
			// nothing to reconcile.
			if (preDeleteSubscriptionsJson == null || "".equals(preDeleteSubscriptionsJson.trim())) {
				return;
			}
			List<String> deleteDatas = new ArrayList<String>();
			@SuppressWarnings("unchecked")
			Map<String,String> preDeleteDatas = SerializationUtils.fromJsonString(preDeleteSubscriptionsJson, Map.class);
			for(Object pk : savedPks) {
				String event = preDeleteDatas.get(String.valueOf(pk));
				// Blank event numbers are skipped and duplicates collapsed, since several
				// subscriptions may share one event.
				if(!(event == null || "".equals(event.trim())) && !deleteDatas.contains(event)) {
					deleteDatas.add(event);
				}
			}
			
			//存在其他不删除的订阅数据时移除
			QFilter filter = new QFilter(EVENTNUMBER, "in", deleteDatas);
			
			// Any subscription that still exists with one of these event numbers, whatever its
			// status, keeps that event in the cache; for example, deleting one of two
			// subscriptions to the same event removes nothing.
			DynamicObject[] dynObjs = BusinessDataServiceHelper.load("evt_subscription", "event,service,eventnumber",
					new QFilter[] { filter }); 
			for(int i = 0; i < dynObjs.length;i ++){
				String alreadyExistEvent = dynObjs[i].getString(EVENTNUMBER);
				deleteDatas.remove(alreadyExistEvent);	
			}
			
			if(!deleteDatas.isEmpty()) {//移除缓存中事件number
				DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
						"workflow", new DistributeCacheHAPolicy());
				StringBuilder sb = new StringBuilder();
				// Base key is accountId.evt.cacheEvent, so each account has its own sets.
				sb.append(RequestContext.get().getAccountId()).append(".").append("evt").append(".")
				  .append("cacheEvent");
				Map<String,List<String>> needRemovedEvents = new HashMap<String,List<String>>();
				for(String eventNum : deleteDatas) {
					//按事件编码的分组前缀归类缓存键，无分组前缀时归入defaultGroup
					String groupNumber;
					// Worked example: "sal.ordercreate" goes to key <account>.evt.cacheEvent.sal,
					// "a.b.c" goes to group a, and "ordercreate" with no dot goes to
					// <account>.evt.cacheEvent.defaultGroup.
					if(eventNum.contains(".")) {
						groupNumber = eventNum.split("\\.")[0];
					}else {
						groupNumber = "defaultGroup";
					}
					List<String> needRemovedEvent = needRemovedEvents.get(groupNumber);
					if(needRemovedEvent == null) {
						needRemovedEvent = new ArrayList<String>();
						needRemovedEvents.put(groupNumber, needRemovedEvent);
					}
					needRemovedEvent.add(eventNum);
				}
				Set<Entry<String,List<String>>> entrySet = needRemovedEvents.entrySet();
				for(Entry<String,List<String>> entry : entrySet) {
					String deleteKey = String.format("%s.%s", sb,entry.getKey());
					// One removal call per group set, removing only the listed members from it.
					cache.removeSetValues(deleteKey, entry.getValue().toArray(new String[0]));
				}
				
			}
			// Clears the snapshot so a later delete cannot reuse stale pairs.
			this.getPageCache().remove(PREDELETESUBSCRIPTIONS);
		}else if("enable".equals(key)) {//启用事件
			enableOrDisableEvent(evt, true);
		}else if("disable".equals(key)) {//禁用事件
			enableOrDisableEvent(evt, false);
		}else if("refresh".equals(key)) {//刷新
			// The refresh operation re-enables the delete button.
			this.getView().setEnable(true, new String[]{BARDELETE});
		}
	}
	/**
	 * 启用/禁用事件订阅
	 * @param evt
	 * @param enable
	 */
	private void enableOrDisableEvent(AfterDoOperationEventArgs evt,boolean enable) {
		// Enable and disable both start from the keys the operation reports as succeeded, reloaded
		// to read their current event numbers.
		List<Object> savedPks = evt.getOperationResult().getSuccessPkIds();
		DynamicObject[] subscriptions = BusinessDataServiceHelper.load(savedPks.toArray(),
				MetadataServiceHelper.getDataEntityType("evt_subscription"));
		if(subscriptions != null && subscriptions.length > 0) {
			List<String> enableOrDisableDatas = new ArrayList<String>();
			for(DynamicObject obj:subscriptions) {
				String event = obj.getString(EVENTNUMBER);
				if(!(event == null || "".equals(event.trim())) && !enableOrDisableDatas.contains(event)) {
					enableOrDisableDatas.add(event);
				}
			}
			
			if(!enable) {//禁用时，需单独判断还有没有启用的订阅，有则不移除
				QFilter filter = new QFilter(EVENTNUMBER, "in", enableOrDisableDatas);
				QFilter enableFilter = new QFilter("status", "=", "1");
				
				//查询有无还存在状态为可用的同类型订阅，存在则移除维护的事件number
				DynamicObject[] dynObjs = BusinessDataServiceHelper.load("evt_subscription", "event,service,eventnumber",
						new QFilter[] { filter,enableFilter }); 
				// Each event number still held by an enabled subscription (status "1") is dropped
				// from the removal list; for example, disabling one of two enabled subscriptions
				// for an event leaves the cache untouched.
				for(int i = 0; i < dynObjs.length;i ++){
					String alreadyExistEvent = dynObjs[i].getString(EVENTNUMBER);
					enableOrDisableDatas.remove(alreadyExistEvent);	
				}
			}
			
		
			// When enabling, every distinct event number is added without checking other
			// subscriptions.
			if(!enableOrDisableDatas.isEmpty()) {//更新缓存中事件number
				DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
						"workflow", new DistributeCacheHAPolicy());
				StringBuilder sb = new StringBuilder();
				sb.append(RequestContext.get().getAccountId()).append(".").append("evt").append(".")
				  .append("cacheEvent");
				Map<String,List<String>> needaddEvents = new HashMap<String,List<String>>();
				
				for(String eventNum : enableOrDisableDatas) {
					//按事件编码的分组前缀归类缓存键，无分组前缀时归入defaultGroup
					String groupNumber;
					if(eventNum.contains(".")) {
						groupNumber = eventNum.split("\\.")[0];
					}else {
						groupNumber = "defaultGroup";
					}
					List<String> groupEvents = needaddEvents.get(groupNumber);
					if(groupEvents == null) {
						groupEvents = new ArrayList<String>();
						needaddEvents.put(groupNumber, groupEvents);
					}
					groupEvents.add(eventNum);
				}
				
				Set<Entry<String,List<String>>> entrySet = needaddEvents.entrySet();
				for(Entry<String,List<String>> entry : entrySet) {
					// Uses the same key scheme as the delete path, so enable, disable and delete
					// all touch the same per-group sets.
					String key = String.format("%s.%s", sb,entry.getKey());
					if(enable) {//启用，加入缓存
						cache.addToSet(key, entry.getValue().toArray(new String[0]));
					}else {//禁用，移除原来的订阅
						cache.removeSetValues(key, entry.getValue().toArray(new String[0]));
					}
				}
			}
			
		}
	} 
	
	/**
	 * 刷新界面
	 */
	private void refresh() {
		IListView view = (IListView) this.getView();
		// Selection is cleared before reloading so rows selected before the copy are not left
		// selected.
		view.clearSelection();
		view.refresh();
	}

}
