package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/**
 * Stand-in for the platform's form show parameter: the form id, the custom parameters, how the form is
 * shown, who is called back when it closes, the form's status (a new record unless a saved one is edited)
 * and the plug-ins added to the form's own; what only the client reads (caption, title, rights,
 * client parameters) is not kept.
 */
public class FormShowParameter {
	private final OpenStyle openStyle = new OpenStyle();
	private Map<String, Object> customParams = new LinkedHashMap<>();
	private String formId;
	private String pageId;
	private String appId;
	private CloseCallBack closeCallBack;
	private OperationStatus status = OperationStatus.ADDNEW;
	private final List<String> custPlugins = new ArrayList<>();

	/** A parameter from a map: the form id (formId, or billFormId for a list) and the app (appid). */
	public static FormShowParameter createFormShowParameter(Map<String, Object> parameter) {
		FormShowParameter fsp = new FormShowParameter();
		Object formId = parameter.get("formId") != null ? parameter.get("formId") : parameter.get("billFormId");
		fsp.setFormId(formId == null ? null : formId.toString());
		fsp.setAppId(parameter.get("appid") == null ? null : parameter.get("appid").toString());
		return fsp;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public void setClientParam(String key, Object value) {
	}

	public List<String> getCustPlugins() {
		return custPlugins;
	}

	public void addCustPlugin(String className) {
		custPlugins.add(className);
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public void setCaption(String caption) {
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public void setHasRight(boolean hasRight) {
	}

	public void setShowTitle(boolean showTitle) {
	}
}
