/*
 * Supplies the process-template behaviour of the workflow designer, acting on the view, the graph
 * model and the caches held by the given IDE plugin. The template id comes from the form's
 * templateId custom parameter, and each method reloads just the template fields it needs through
 * the repository service. Loading turns the stored resource into graph XML for the designer.
 * Saving writes the current graph model back to the template. Removing a sequence flow clears the
 * mandatory flags that the flow set on its neighbouring nodes. Permission checks decide which
 * buttons show and whether save and check may run.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity;
import kd.bos.workflow.engine.impl.util.ExtractMultiLanguageWordsUtil;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class ProcTemplateDesigner {
	private WorkflowDesignerIDEPlugin idePlugin;
	private Log log;
	private WorkflowService service;

	public ProcTemplateDesigner(WorkflowDesignerIDEPlugin idePlugin) {
		log = LogFactory.getLog(getClass());
		service = ServiceFactory.getService(WorkflowService.class);
		this.idePlugin = idePlugin;
	}

	/**
	 * 获取设计控件参数
	 */
	protected DesignerEntity getDesignerEntity() {
		// Only number, entity and resourceid are loaded for the designer control.
		String fields = String.format("%s,%s,%s", "number", "entity", "resourceid");
		return getProcTemplateEntity(fields);
	}

	/**
	 * 获取模板id
	 */
	private String getTemplateId() {
		return (String) idePlugin.getView().getFormShowParameter().getCustomParam("templateId");
	}

	/**
	 * 获取模板实体
	 */
	private ProcTemplateEntity getProcTemplateEntity(String fields) {
		// The custom parameter must hold a numeric string. Long.valueOf throws
		// NumberFormatException otherwise, including when the parameter is absent.
		Long templateId = Long.valueOf(getTemplateId());
		return (ProcTemplateEntity) service.getRepositoryService().findEntityById(templateId, "wf_proctemplate",
				fields);
	}

	/**
	 * 更新权限
	 */
	protected void afterCreateNewData(EventObject e) {
		IFormView view = idePlugin.getView();

		// The visibility rules run in order, so a later hide wins. Save shows only with the save
		// permission item, and is then hidden again when the template is enabled or preset or the
		// language is not zh_CN.
		if (hasPermission(view, "0=KX5+QVF5+R")) {
			view.setVisible(Boolean.TRUE, new String[] { "save" });
		}

		String fields = String.format("%s,%s", "status", "preset");
		ProcTemplateEntity template = getProcTemplateEntity(fields);
		if (template.isEnable() || template.isPreset() || Lang.zh_CN != Lang.get()) {
			view.setVisible(Boolean.FALSE, new String[] { "save" });
		}

		// The check button uses the same permission item as checkVerificationPermission, so
		// showing the button and running the check agree.
		if (hasPermission(idePlugin.getView(), "1MUVJAJ6G/B6")) {
			view.setVisible(Boolean.TRUE, new String[] { "checkbtn" });
		}
	}

	/**
	 * 查询转化模板
	 */
	protected Map<String, Object> getDesignerInitData(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<>();
		String templateId = (String) params.get("templateId");

		RepositoryService repositoryService = service.getRepositoryService();
		String fields = String.format("%s,%s", "resourceid", "processtype");
		ProcTemplateEntity template = (ProcTemplateEntity) repositoryService.findEntityById(Long.valueOf(templateId),
				"wf_proctemplate", fields);
		ResourceEntity resource = repositoryService.getResourceById(template.getResourceId());

		String lang = RequestContext.get().getLang().toString();
		// The model JSON is taken from the resource for the request's language and cached on the
		// IDE plugin. It is then turned into a BpmnModel and from that into graph XML.
		String modelJson = ExtractMultiLanguageWordsUtil.getMultiLanguageResourceData(resource, lang);
		idePlugin.cacheModelJson(modelJson);

		BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(modelJson);
		String graphXml = GraphCodecUtils.convertBpmnModelToXML(bpmnModel);
		result.put("graph_xml", graphXml);

		result.put("flowType", template.getProcessType());
		return result;
	}

	/**
	 * 判断校验权限
	 */
	protected boolean checkVerificationPermission() {
		if (hasPermission(idePlugin.getView(), "1MUVJAJ6G/B6")) {
			return true;
		}
		idePlugin.getView()
				.showTipNotification(ResManager.loadKDString("无“流程模板”的“校验”权限，请联系管理员。",
						"ProcTemplateDesigner_6", "bos-wf-formplugin", new Object[0]));
		return false;
	}

	/**
	 * 保存
	 */
	protected DesignerEntity save(boolean showNotification, String selectionCellType, String selectionCellId) {
		IFormView view = idePlugin.getView();
		try {
			// Save stops with a notification and returns null when the permission is missing, when
			// the template no longer exists, or when the template is enabled.
			if (!hasPermission(view, "0=KX5+QVF5+R")) {
				view.showTipNotification(ResManager.loadKDString("无“流程模板”的“保存”权限，请联系管理员。",
						"ProcTemplateDesigner_7", "bos-wf-formplugin", new Object[0]));
				return null;
			}

			RepositoryService repositoryService = service.getRepositoryService();
			Long templateId = Long.valueOf(getTemplateId());
			String fields = String.format("%s,%s", "id", "status");
			ProcTemplateEntity template = (ProcTemplateEntity) repositoryService.findEntityById(templateId,
					"wf_proctemplate", fields);
			if (template == null) {
				view.showErrorNotification(ResManager.loadKDString("保存失败，模板可能已被删除。",
						"ProcTemplateDesigner_5", "bos-wf-formplugin", new Object[0]));
				return null;
			}
			if (template.isEnable()) {
				view.showErrorNotification(ResManager.loadKDString("保存失败，模板已被启用，请先禁用后再保存。",
						"ProcTemplateDesigner_10", "bos-wf-formplugin", new Object[0]));
				return null;
			}

			GraphModel graphModel = idePlugin.getGraphModel();
			idePlugin.updateGeometry(graphModel); // 保存前刷新节点坐标信息
			// Geometry and node order are written into the graph model before its BPMN JSON is
			// cached and stored, so the saved template carries them.
			idePlugin.updateNodeSequence(graphModel);
			idePlugin.cacheModelJson();
			repositoryService.updateProcTemplate(templateId, graphModel.getBpmnModelJson());
			// The changed flag and the node config caches are cleared only after the update
			// succeeds. An exception skips these steps and is logged and shown instead.
			idePlugin.clearDataChanged();
			clearConfigurePageCache(selectionCellType, selectionCellId);
			idePlugin.showBlock(false, view);
			if (showNotification) {
				view.showSuccessNotification(ResManager.loadKDString("保存成功。", "ProcTemplateDesigner_2",
						"bos-wf-formplugin", new Object[0]));
			}
		} catch (Exception e) {
			String error = WfUtils.getExceptionStacktrace(e);
			log.error(error);
			view.showErrMessage(e.getMessage(), String.format(ResManager.loadKDString("保存失败，原因：%s",
					"ProcTemplateDesigner_3", "bos-wf-formplugin", new Object[0]), e.getMessage()));
		}
		return null;
	}

	private boolean hasPermission(IFormView view, String permItem) {
		String appId = "a479ec06000000ac";
		// The app id used for the check depends on whether the form's app id is bpm. The
		// permission is always checked on wf_proctemplate for the current user.
		if ("bpm".equalsIgnoreCase(view.getFormShowParameter().getAppId())) {
			appId = "194JD185SVFC";
		}
		return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), appId, "wf_proctemplate",
				permItem);
	}

	private void clearConfigurePageCache(String selectionCellType, String selectionCellId) {
		// allType holds a JSON set of the stencil types whose node config pages are cached.
		String types = (String) idePlugin.getPageCache().get("allType");
		if (WfUtils.isNotEmpty(types)) {
			Set<String> stencilTypes = (Set<String>) SerializationUtils.fromJsonString(types, Set.class);
			for (String type : stencilTypes) {
				// Diagram and SequenceFlow keep their cache, and every other listed type has its
				// config page cache cleared.
				if (!"Diagram".equals(type) && !"SequenceFlow".equals(type)) {
					idePlugin.clearNodeConfigPageCache(type);
				}
			}

			// The selected cell gets a change call with an empty property map only when both its
			// type and id are given, and only when allType was present.
			if (WfUtils.isNotEmpty(selectionCellType) && WfUtils.isNotEmpty(selectionCellId)) {
				idePlugin.change(selectionCellType, selectionCellId, new HashMap<>());
			}
		}
	}

	/**
	 * 初始化配置参数
	 */
	@SuppressWarnings("unchecked")
	protected void initNodeConfigureShowParameter(FormShowParameter parameter, String formId) {
		parameter.setCustomParam("dynamic_config_plugin", getDynamicPropConfPagePlugin());
		// The process-level form gets the template property plugin and every other form gets the
		// node plugin. Both receive the map naming the two tab forms that use the tab plugin.
		if ("wf_process_propconf".equals(formId)) {
			parameter.addCustPlugin(WorkflowProcTemplatePropConfPlugin.class.getCanonicalName());
		} else {
			parameter.addCustPlugin(WorkflowProcTemplateNodePropConfPlugin.class.getCanonicalName());
		}
	}

	private Map<String, String> getDynamicPropConfPagePlugin() {
		String clazz = WorkflowProcTemplateNodeTabPropConfPlugin.class.getCanonicalName();
		Map<String, String> map = new HashMap<>();
		map.put("wf_basicinfo_configure", clazz);
		map.put("wf_audittask_basicinfo", clazz);
		return map;
	}

	/**
	 * 删除连线之前
	 */
	protected void beforeRemoveCells(List<GraphCell> cells) {
		if (cells == null || cells.isEmpty()) {
			return;
		}
		for (GraphCell cell : cells) {
			// Only sequence flows are handled, and other removed cells need nothing here.
			if ("SequenceFlow".equals(cell.getStencil().getId())) {
				beforeRemoveSequenceFlow(cell);
			}
		}
	}

	/**
	 * 删除连线之前，同时更新节点强制属性
	 */
	private void beforeRemoveSequenceFlow(GraphCell cell) {
		Set<String> types = new HashSet<>();
		GraphModel graphModel = idePlugin.getGraphModel();
		// The edge is read again from the current graph model by resource id, so its properties
		// reflect the latest edits.
		GraphCell edge = graphModel.getGraphCell(cell.getResourceId());

		Map<String, Object> props = edge.getProperties(); // 判断所有的勾选选项
		boolean bindToPrev = Boolean
				.TRUE.equals(ProcTemplatePluginUtil.getControlIntensityProperty(props, "bindToPrevNode"));
		if (bindToPrev) {
			// The previous node is found from the BPMN JSON by edge id, while the next node comes
			// from the edge's target.
			String prevCellId = ProcTemplatePluginUtil.getPrevCellId(graphModel.getBpmnModelJson(),
					edge.getResourceId());
			String type = cancelCellMandatory(graphModel, prevCellId);
			if (type != null) {
				types.add(type);
			}
		}

		boolean bindToNext = Boolean
				.TRUE.equals(ProcTemplatePluginUtil.getControlIntensityProperty(props, "bindToNextNode"));
		if (bindToNext) {
			GraphItem target = edge.getTarget();
			if (target != null && target.getResourceId() != null) {
				String type = cancelCellMandatory(graphModel, target.getResourceId());
				if (type != null) {
					types.add(type);
				}
			}
		}

		// Types go into a set, so two cleared nodes of the same type clear that type's cache once.
		// If nothing was cleared, the model JSON is not cached again.
		if (!types.isEmpty()) {
			idePlugin.cacheModelJson();
			for (String type : types) {
				idePlugin.clearNodeConfigPageCache(type); // 清理节点配置页缓存
			}
		}
	}

	/**
	 * 取消节点强制属性
	 */
	private String cancelCellMandatory(GraphModel graphModel, String cellId) {
		if (cellId != null) {
			GraphCell cell = graphModel.getGraphCell(cellId);
			if (cell != null) {
				Map<String, Object> cellProps = cell.getProperties();
				// Clearing sets mandatory to false and the mandatory sign to null. The stencil id
				// is returned so the caller can clear that type's config cache, and null is
				// returned when the id or the cell is missing.
				ProcTemplatePluginUtil.setMandatoryProperty(cellProps, false);
				ProcTemplatePluginUtil.setMandatorySignProperty(cellProps, null);
				return cell.getStencil().getId();
			}
		}
		return null;
	}
}
