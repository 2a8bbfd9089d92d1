package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;

/**
 * Stand-in for the workflow designer's form plug-in (the IDE): it keeps the model JSON in the page cache
 * ("modelJson"), the stencil types whose config page is open ("allType") and hands the designer's events
 * to the hooks a designer overrides. Buttons: save, checkbtn. Custom events of the designer control:
 * getDesignerInitData {params}, removeCells [cell ids], showConfig {formId, cellType}. There is no browser
 * here, so geometry, node order and the blocking mask come from nowhere and do nothing.
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowPlugin {
	private GraphModel graphModel;

	@Override
	public void registerListener(EventObject e) {
		addClickListeners("save", "checkbtn");
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ("save".equals(key)) {
			save(true, null, null);
		} else if ("checkbtn".equals(key) && checkVerificationPermission()) {
			int open = 0;
			List<String> ids = new ArrayList<>();
			for (Object shape : JSON.parseObject(getPageCache().get("modelJson")).getJSONArray("childShapes")) {
				JSONObject cell = (JSONObject) shape;
				ids.add(cell.getString("resourceId"));
				open += "SequenceFlow".equals(cell.getJSONObject("stencil").getString("id")) && cell.get("target") == null ? 1 : 0;
			}
			getView().showTipNotification("校验完成：" + ids.size() + "个元素，" + open + "条连线没有目标。");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void customEvent(CustomEventArgs e) {
		if ("getDesignerInitData".equals(e.getEventName())) {
			System.out.println("designer data: " + getDesignerInitData(JSON.parseObject(e.getEventArgs(), Map.class)));
		} else if ("removeCells".equals(e.getEventName())) {
			List<GraphCell> cells = new ArrayList<>();
			for (Object id : JSON.parseArray(e.getEventArgs())) {
				cells.add(getGraphModel().getGraphCell((String) id));
			}
			beforeRemoveCells(cells);
			cells.forEach(cell -> getGraphModel().removeGraphCell(cell.getResourceId()));
			cacheModelJson();
		} else if ("showConfig".equals(e.getEventName())) {
			JSONObject args = JSON.parseObject(e.getEventArgs());
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(args.getString("formId"));
			parameter.getOpenStyle().setTargetKey("propertypanel");
			initNodeConfigureShowParameter(parameter, args.getString("formId"));
			getView().showForm(parameter);
			String types = getPageCache().get("allType");
			Set<String> all = types == null ? new HashSet<>() : SerializationUtils.fromJsonString(types, Set.class);
			all.add(args.getString("cellType"));
			getPageCache().put("allType", SerializationUtils.toJsonString(all));
			getPageCache().put("config_" + args.getString("cellType"), parameter.getFormId());
		}
	}

	protected Map<String, Object> getDesignerInitData(Map<String, Object> params) {
		return null;
	}

	protected DesignerEntity save(boolean showNotification, String selectionCellType, String selectionCellId) {
		return null;
	}

	protected boolean checkVerificationPermission() {
		return true;
	}

	protected void initNodeConfigureShowParameter(FormShowParameter parameter, String formId) {
	}

	protected void beforeRemoveCells(List<GraphCell> cells) {
	}

	public void cacheModelJson(String modelJson) {
		getPageCache().put("modelJson", modelJson);
		graphModel = null;
	}

	public void cacheModelJson() {
		getPageCache().put("modelJson", getGraphModel().getBpmnModelJson());
	}

	public GraphModel getGraphModel() {
		if (graphModel == null) {
			graphModel = new GraphModel(getPageCache().get("modelJson"));
		}
		return graphModel;
	}

	public void updateGeometry(GraphModel graphModel) {
	}

	public void updateNodeSequence(GraphModel graphModel) {
	}

	public void clearDataChanged() {
		getModel().setDataChanged(false);
	}

	public void showBlock(boolean block, IFormView view) {
	}

	/** Forgets the open config page of the stencil type, so that it is built again. */
	public void clearNodeConfigPageCache(String stencilType) {
		getPageCache().remove("config_" + stencilType);
		System.out.println("config page of " + stencilType + " cleared");
	}

	/** The selected cell's config page shows its properties again. */
	public void change(String cellType, String cellId, Map<String, Object> params) {
		System.out.println("config page of " + cellType + " " + cellId + " shown again");
	}
}
