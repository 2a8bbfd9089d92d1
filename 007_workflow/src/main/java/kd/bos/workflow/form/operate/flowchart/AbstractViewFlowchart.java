/*
 * Works out which bill or process a "view flowchart" request means and opens the flowchart form
 * for it. showFlowchart takes the business key from an explicit billId, the single selected list
 * row, or the open bill's primary key. It picks a processor (BusinessViewFlowchart, or a
 * task-center subclass for known list forms), injects archive routing info, and calls
 * showFlowchartForm. That method asks the overridable setClientParam to locate a process instance.
 * Failing that, it may predict the process a submit would start before passing procDefId to
 * ViewFlowchartUtil. tip carries a reason set by setClientParam to the final "not in process"
 * notice.
 */
package kd.bos.workflow.form.operate.flowchart;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.form.operate.util.OperateForWorkflowUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 查看流程图抽象类
 */
public class AbstractViewFlowchart implements IViewFlowchart {

	protected Object billId;
	protected String entityName;
	/**
	 * Passed to OperateForWorkflowUtil.getRealBillId together with entityName to turn a row or
	 * bill key into the bill id used for lookup.
	 */
	protected String billIdField;
	
    /**
     * Set by subclasses inside setClientParam; when present it replaces the default "not in
     * process" notice.
     */
    private String tip;

	@Override
	public void showFlowchart(IFormView view) {
		// The shorter overloads pass null for the open style and process definition.
		showFlowchart(view, null);
	}

	@Override
	public void showFlowchart(IFormView view, OpenStyle openStyle) {
		this.showFlowchart(view, openStyle, null);
	}

	@Override
	public void showFlowchart(IFormView view, OpenStyle openStyle, Long procDefId) {
		Object billId = this.getBillId();

		// A new processor does the work, not this object, and only entityName (and billId below)
		// are copied to it.
		AbstractViewFlowchart processor = new BusinessViewFlowchart();
		processor.setEntityName(this.entityName);
		
		// An explicit billId wins over whatever the view shows, so no row selection or view type
		// is checked in this case.
		if (billId != null) {
			processor.setBillId(billId);
			infuseArchiveRouteKey(billId, view);
			processor.showFlowchartForm(view, billId, openStyle, procDefId);
			return;
		}
		if (view instanceof IListView) {
			IListView listView = (IListView)view;

			ListSelectedRowCollection rows = listView.getSelectedRows();//获取选中行列表
			int size = OperateForWorkflowUtil.getSelectedRowSize(rows);//获取选中行的行数
			
			// Exactly one row is required; with three selected the notice reports [3].
			if (size == 1) {
				ListShowParameter showParameter = (ListShowParameter) listView.getFormShowParameter();//获取列表的参数
				String formId = showParameter.getBillFormId();//获取表单Id
				
				// Task-center list forms get their own processor, which replaces the default one;
				// unknown form ids keep BusinessViewFlowchart.
				AbstractViewFlowchart tcProcessor = TaskCenterViewFlowchart.getViewFlowchartProcessor(formId);
				if (tcProcessor != null) {
					processor = tcProcessor;
				}

				// The raw row key is used for archive routing, while the flowchart receives the id
				// resolved by getRealBillId.
				Object businessKey = rows.get(0).getPrimaryKeyValue();
				infuseArchiveRouteKey(businessKey, listView);
				processor.showFlowchartForm(listView, 
					OperateForWorkflowUtil.getRealBillId(businessKey, this.entityName, this.billIdField), openStyle, procDefId);
			} else {
				view.showTipNotification(String.format(ResManager.loadKDString("请选择一行数据，您当前选择了[%s]行。",
					"AbstractViewFlowchart_7", "bos-wf-formplugin", new Object[0]), size), 3000);
			}
		} else if (view instanceof IBillView) {
			IBillView billView = (IBillView)view;
			
			IBillModel billModel = (IBillModel) view.getModel();
			Object billPkId = billModel.getPKValue();
			infuseArchiveRouteKey(billPkId, billView);
			processor.showFlowchartForm(billView, 
				OperateForWorkflowUtil.getRealBillId(billModel.getPKValue(), this.entityName, this.billIdField), openStyle, procDefId);
		} else {
			// Neither a list nor a bill and no billId given: there is no key to look up.
			throw new WFException(WFErrorCode.viewFlowchartBillIdError(), view);
		}
	}
	
	private void infuseArchiveRouteKey(Object businessKey, IFormView view) {
		// Routing is keyed by businessKey in the historic process instance entity, and must be
		// injected before showFlowchartForm passes the same view to setArchiveRouteInfo.
		ArchiveRouteIndexCondition condition = new ArchiveRouteIndexCondition("businessKey", String.valueOf(businessKey));
		ArchiveFormService.create().injectArchiveRouteInfo(view, "wf_hiprocinst", condition);
	}

	/**
	 * 流程图展示
	 * @param view	表单或者列表视图
	 * @param id	businessKey
	 * @param openStyle	打开方式
	 * @param procDefId	流程定义ID
	 */
	protected void showFlowchartForm(IFormView view, Object id, OpenStyle openStyle, Long procDefId) {
		FormShowParameter parameter = new FormShowParameter();
		ArchiveFormService.create().setArchiveRouteInfo(view, parameter);
		// true means the parameter already identifies a process instance; the base hook always
		// returns true, skipping the fallback below.
		boolean ret = this.setClientParam(parameter, String.valueOf(id));
		// Runs after setClientParam, so a procInstId passed to the calling view overrides the one
		// just found.
		if (view.getFormShowParameter().getCustomParam(ViewFlowchartConstant.PROCINSTID) != null) {
			parameter.setClientParam(ViewFlowchartConstant.PROCINSTID, view.getFormShowParameter().getCustomParam(ViewFlowchartConstant.PROCINSTID));
		}
		if (!ret) {
			DynamicObject billObj = null;
			try {
				// Prediction runs only when no process definition was supplied and configuration
				// allows viewing a chart before submit.
				if (WfUtils.isEmpty(procDefId) && WfConfigurationUtil.canViewChartWithoutSubmit()) {
					if (view instanceof IListView) {
						IListView listView = (IListView)view;
						ListSelectedRowCollection rows = listView.getSelectedRows();//获取选中行列表
						// An explicit billId is the bill (of entityName, if given), else the selected row.
						Object pk = getBillId() != null ? id : rows.get(0).getPrimaryKeyValue();
						// The explicit entityName is used only together with an explicit billId;
						// otherwise the list's own entity is the source.
						String entityId = getBillId() != null && WfUtils.isNotEmpty(getEntityName()) ? getEntityName() : listView.getListModel().getEntityId();
						// Checked before loading so a row that was already processed or removed
						// gives a refresh hint instead of a null load.
						if (!WfUtils.exist(entityId, pk)) {
							view.showTipNotification(ResManager.loadKDString("未找到相关任务，任务可能已经被处理，请刷新再试。",
							"AbstractViewFlowchart_4", "bos-wf-formplugin", new Object[0]), 3000);
							return;
						}
						billObj = BusinessDataServiceHelper.loadSingle(pk, entityId);
					} else if (view instanceof IBillView) {
						// Uses the bill's current in-memory data entity rather than reloading it.
						billObj = view.getModel().getDataEntity();
					}
					if (billObj != null) {
						WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
						// Asks which process a "submit" of this bill would start; null means no
						// start condition matched.
						procDefId = wfService.getTaskService().addressProcess("submit", billObj);
						if (procDefId == null) {
							view.showTipNotification(ResManager.loadKDString("该单据没有匹配的流程，请检查启动条件。",
							"AbstractViewFlowchart_6", "bos-wf-formplugin", new Object[0]));
							return;
						} else if (WfUtils.isEmpty((String)parameter.getCustomParam("procInstId"))) {
							DynamicObject procdef = BusinessDataServiceHelper.loadSingle(procDefId, "wf_processdefinition");
							// A business-flow definition cannot be predicted, so it stops here
							// with its own notice.
							if (procdef != null && ProcessType.BizFlow.name().equals(procdef.getString("type"))) {
								view.showTipNotification(ResManager.loadKDString("业务流不支持流程预测。",
								"AbstractViewFlowchart_5", "bos-wf-formplugin", new Object[0]));
								return;
							}
						}
					}
				}
			} catch(KDException e) {
				String msg = e.getLocalizedMessage();
				// The template already ends the sentence, so one trailing '.' is dropped: "Bad
				// config." becomes "Bad config".
				if (msg != null && msg.length() > 0 && '.' == msg.charAt(msg.length() - 1)) {
					msg = msg.substring(0, msg.length() - 1);
				}
				view.showTipNotification(String.format(ResManager.loadKDString("查看流程图有误，请联系管理员。原因：%s。",
				"AbstractViewFlowchart_8", "bos-wf-formplugin", new Object[0]), msg), 3000);
				return;
			}

			// Both null and 0 mean no process, either none supplied and none predicted, or
			// prediction skipped.
			if (procDefId == null || procDefId == 0) {
				if (WfUtils.isEmpty(getTip())) {
					view.showTipNotification(ResManager.loadKDString("单据不在流程中,无法查看流程图。",
						"AbstractViewFlowchart_3", "bos-wf-formplugin", new Object[0]));
				}else {
					view.showTipNotification(getTip());
				}
				return;
			}
			
			// Sent both as client and custom parameter, as a string.
			parameter.setClientParam("procDefId", String.valueOf(procDefId));
			parameter.setCustomParam("procDefId", String.valueOf(procDefId));
			// billObj is set only when prediction loaded the bill, so entity name and key are
			// added only in that case.
			if (billObj != null) {
				parameter.setCustomParam("entityname", billObj.getDataEntityType().getName());
				parameter.setCustomParam("billno", billObj.getPkValue());
			}
		}
		
		ViewFlowchartUtil.showFlowchart(view, parameter, openStyle);
	}

	
	/**
	 * Hook for locating the process instance; returning false makes showFlowchartForm fall back to
	 * procDefId handling.
	 */
	protected boolean setClientParam(FormShowParameter parameter, String value) {
		return true;
	}

	protected String getTip() {
		return tip;
	}

	protected void setTip(String tip) {
		this.tip = tip;
	}

	public Object getBillId() {
		return billId;
	}

	public void setBillId(Object billId) {
		this.billId = billId;
	}

	public String getEntityName() {
		return entityName;
	}
	
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getBillIdField() {
		return billIdField;
	}
	
	public void setBillIdField(String billIdField) {
		this.billIdField = billIdField;
	}
	
}
