package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.db.DB;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Registry;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.BillOperationService;

/**
 * Stand-in for the platform's form view: it hosts the plug-ins registered for the form, fires their
 * events, keeps the model, page cache, controls (control.&lt;formId&gt;.&lt;key&gt; names a control's
 * class), their states and the notifications, and prints what it does. A form shown modal opens as a
 * child view and is the current view until it closes; its close calls the opener back.
 */
public class FormView implements IFormView {
	private static final Map<String, FormView> PAGES = new HashMap<>();
	private static FormView main;
	private static FormView current;
	private static int pages;
	protected final List<AbstractFormPlugin> plugins;
	private final FormShowParameter formShowParameter;
	private final FormView parent;
	private final String pageId;
	private final FormDataModel model;
	private final IPageCache pageCache = new PageCache();
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final Map<String, Boolean> enabled = new LinkedHashMap<>();
	private final Map<String, Boolean> visible = new LinkedHashMap<>();
	private final List<String> messages = new ArrayList<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private Object returnData;

	public FormView(FormShowParameter formShowParameter, FormView parent) {
		this(formShowParameter, parent, "form." + formShowParameter.getFormId());
	}

	/** A view whose plug-ins are the classes registered under the key. */
	protected FormView(FormShowParameter formShowParameter, FormView parent, String pluginsKey) {
		this.formShowParameter = formShowParameter;
		this.parent = parent;
		pageId = formShowParameter.getPageId() != null ? formShowParameter.getPageId()
				: formShowParameter.getFormId() + "-" + ++pages;
		formShowParameter.setPageId(pageId);
		PAGES.put(pageId, this);
		model = new FormDataModel(formShowParameter.getFormId());
		plugins = Registry.instances(pluginsKey, AbstractFormPlugin.class);
		for (String plugin : formShowParameter.getCustPlugins()) {
			try {
				plugins.add((AbstractFormPlugin) Class.forName(plugin).newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		model.setPropertyChangedListener(e -> plugins.forEach(plugin -> plugin.propertyChanged(e)));
		EventObject e = new EventObject(this);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.setView(this);
			plugin.initialize();
		}
		for (AbstractFormPlugin plugin : plugins) {
			plugin.registerListener(e);
		}
		current = this;
	}

	/** Opens a form as a child of the main view: a new record, or the saved one whose id the parameter holds. */
	public static FormView open(FormShowParameter formShowParameter) {
		return open(formShowParameter, mainView());
	}

	private static FormView open(FormShowParameter formShowParameter, FormView parent) {
		if (formShowParameter.getAppId() == null) {
			List<Map<String, Object>> meta = DB.query("select fbizappid from t_bos_formmeta where fnumber = ?",
					formShowParameter.getFormId());
			formShowParameter.setAppId(meta.isEmpty() ? null : (String) meta.get(0).get("fbizappid"));
		}
		FormView view = formShowParameter instanceof BillShowParameter ? new BillView(formShowParameter, parent)
				: new FormView(formShowParameter, parent);
		view.plugins.forEach(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(formShowParameter)));
		Object pk = formShowParameter instanceof BaseShowParameter ? ((BaseShowParameter) formShowParameter).getPkId()
				: null;
		EventObject e = new EventObject(view);
		if (pk != null) {
			view.model.load(pk);
		} else {
			view.plugins.forEach(plugin -> plugin.afterCreateNewData(e));
		}
		view.plugins.forEach(plugin -> plugin.beforeBindData(e));
		view.plugins.forEach(plugin -> plugin.afterBindData(e));
		return view;
	}

	/** The main page of the run, the parent of the forms the host opens. */
	public static synchronized FormView mainView() {
		if (main == null) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("main");
			parameter.setPageId("root");
			main = new FormView(parameter, null);
		}
		return main;
	}

	/** The plug-in of the class (or a subclass) on this form, or null. */
	public Object getPlugin(Class<?> type) {
		return plugins.stream().filter(type::isInstance).findFirst().orElse(null);
	}

	/** The view of the open page, or null. */
	public static FormView ofPage(String pageId) {
		return PAGES.get(pageId);
	}

	/** The view the user works in: the form or list opened last, or the child form shown modal in it. */
	public static FormView current() {
		return current;
	}

	public void itemClick(String itemKey) {
		ItemClickEvent e = new ItemClickEvent(this, itemKey);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.itemClick(e);
		}
	}

	public void click(String key) {
		getControl(key).click();
	}

	/** A control of the page (such as the designer) sends a custom event with its arguments. */
	public void customEvent(String key, String eventName, String eventArgs) {
		CustomEventArgs e = new CustomEventArgs(this, key, eventName, eventArgs);
		plugins.forEach(plugin -> plugin.customEvent(e));
	}

	/** The user clicks a cell of an entry's grid; the row becomes the entry's current row. */
	public void cellClick(String entryKey, String fieldKey, int row) {
		model.setEntryCurrentRowIndex(entryKey, row);
		this.<EntryGrid>getControl(entryKey).cellClick(fieldKey, row);
	}

	/** The user selects rows of an entry's grid; the first becomes the entry's current row. */
	public void selectEntryRows(String entryKey, int... rows) {
		this.<EntryGrid>getControl(entryKey).selectRows(rows);
		if (rows.length > 0) {
			model.setEntryCurrentRowIndex(entryKey, rows[0]);
		}
	}

	/**
	 * The user edits a field (of an entry's row when row is 0 or more). For a base-data field the
	 * selection list opens first: its plug-ins may cancel it or filter its records.
	 */
	public void edit(String key, Object value, int row) {
		if (getControl(key) instanceof BasedataEdit) {
			String ref = EntityTable.reference(formShowParameter.getFormId(), key);
			ListShowParameter list = new ListShowParameter();
			list.setFormId(ref);
			if (!this.<BasedataEdit>getControl(key).beforeF7Select(new BeforeF7SelectEvent(this, () -> key, list))) {
				System.out.println("selection list of " + key + " closed");
				return;
			}
			QFilter filter = list.getListFilterParameter().getFilter();
			if (filter != null && value != null && EntityTable.query(ref, "id", new QFilter[] { filter,
					new QFilter(value instanceof Number ? "id" : "number", "=", value) }).isEmpty()) {
				System.out.println(value + " is not in the selection list of " + key);
				return;
			}
		}
		if (row < 0) {
			model.setValue(key, value);
		} else {
			model.setEntryCurrentRowIndex(EntityTable.entryOf(formShowParameter.getFormId(), key), row);
			model.setValue(key, value, row);
		}
	}

	/** The user answers a confirm box. */
	public void confirm(String callBackId, MessageBoxResult result) {
		MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, callBackId, result);
		for (AbstractFormPlugin plugin : plugins) {
			if (plugin instanceof IConfirmCallBack) {
				((IConfirmCallBack) plugin).confirmCallBack(e);
			}
		}
	}

	/** This child form closes with data for the opener's callback, which must have the action id. */
	public void returnTo(String actionId, Object data) {
		CloseCallBack callBack = formShowParameter.getCloseCallBack();
		if (callBack == null || !callBack.getActionId().equals(actionId)) {
			throw new IllegalStateException(formShowParameter.getFormId() + " was not opened for " + actionId);
		}
		returnDataToParent(data);
		close();
	}

	/**
	 * Runs an operation: save, or one that has operation plug-ins (op.&lt;formId&gt;.&lt;operation&gt;), which
	 * run in order with one operation option before the save.
	 */
	@Override
	public void invokeOperation(String operationKey) {
		invokeOperation(operationKey, new OperateOption());
	}

	/** Runs the operation with the given options; save, submit and unsubmit go through the operation service. */
	public void invokeOperation(String operationKey, OperateOption option) {
		List<AbstractOperationServicePlugIn> services = Registry.instances("op." + formShowParameter.getFormId() + "."
				+ operationKey, AbstractOperationServicePlugIn.class);
		boolean billOperation = Arrays.asList("save", "submit", "unsubmit").contains(operationKey);
		if (!billOperation && services.isEmpty()) {
			throw new IllegalArgumentException("no operation " + operationKey + " on a form");
		}
		Save operate = new Save();
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, null);
		plugins.forEach(plugin -> plugin.beforeDoOperation(before));
		if (before.isCancel()) {
			System.out.println("operation " + operationKey + " cancelled");
			return;
		}
		for (AbstractOperationServicePlugIn service : services) {
			service.setOption(option);
			service.onAddValidators(new AddValidatorsEventArgs());
		}
		if (!billOperation) {
			System.out.println("operation " + operationKey + " done, variables " + option.getVariables());
			return;
		}
		OperationResult result = BillOperationService.create(operationKey).execute(formShowParameter.getFormId(),
				operationKey, new DynamicObject[] { model.getDataEntity() }, option, false);
		if (!result.isSuccess()) {
			return;
		}
		System.out.println("operation " + operationKey + " succeeded: " + result.getSuccessPkIds());
		AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
		plugins.forEach(plugin -> plugin.afterDoOperation(after));
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@Override
	public FormDataModel getModel() {
		return model;
	}

	@Override
	public IPageCache getPageCache() {
		return pageCache;
	}

	@Override
	public String getPageId() {
		return pageId;
	}

	@Override
	public FormView getParentView() {
		return parent;
	}

	@Override
	public FormView getMainView() {
		return mainView();
	}

	/** The view of the page (a plain one when no form of the run has that page id). */
	@Override
	public FormView getViewNoPlugin(String pageId) {
		FormView view = PAGES.get(pageId);
		if (view == null) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(pageId);
			parameter.setPageId(pageId);
			FormView active = current;
			view = new FormView(parameter, this);
			current = active;
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Control> T getControl(String key) {
		return (T) controls.computeIfAbsent(key, k -> {
			List<Control> registered = Registry.instances("control." + formShowParameter.getFormId() + "." + k,
					Control.class);
			Control control = registered.isEmpty() ? new Control() : registered.get(0);
			control.setKey(k);
			return control;
		});
	}

	/** The client proxy runs control methods in the browser; there is none here, so they do nothing. */
	@Override
	public <T> T getService(Class<T> type) {
		if (type == IClientViewProxy.class) {
			return type.cast((IClientViewProxy) (key, methodName, args) -> {
			});
		}
		return null;
	}

	@Override
	public void showTipNotification(String message) {
		notify("tip: " + message);
	}

	@Override
	public void showTipNotification(String message, Integer delay) {
		showTipNotification(message);
	}

	@Override
	public void showErrorNotification(String message) {
		notify("error notification: " + message);
	}

	@Override
	public void showErrMessage(String errorCode, String message) {
		notify("error message: " + message);
	}

	@Override
	public void showMessage(String message) {
		notify("message: " + message);
	}

	@Override
	public void showSuccessNotification(String message) {
		notify("success: " + message);
	}

	@Override
	public void showSuccessNotification(String message, int delay) {
		showSuccessNotification(message);
	}

	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
		notify("confirm (" + listener.getCallBackId() + "): " + message);
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
		CloseCallBack callBack = parameter.getCloseCallBack();
		System.out.println("form shown: " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType()
				+ (parameter.getOpenStyle().getTargetKey() == null ? "" : " in " + parameter.getOpenStyle().getTargetKey())
				+ " " + parameter.getCustomParams() + (callBack == null ? "" : " callback " + callBack.getActionId())
				+ (parameter.getCustPlugins().isEmpty() ? "" : " plug-ins " + parameter.getCustPlugins()));
		if (parameter.getOpenStyle().getShowType() == ShowType.Modal) {
			open(parameter, this);
		}
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys) {
			enabled.put(key, enable);
			System.out.println((enable ? "enabled " : "disabled ") + key);
		}
	}

	@Override
	public void setEnable(Boolean enable, int row, String... keys) {
		for (String key : keys) {
			setEnable(enable, key + "[" + row + "]");
		}
	}

	@Override
	public void setVisible(Boolean show, String... keys) {
		for (String key : keys) {
			visible.put(key, show);
			System.out.println((show ? "visible " : "hidden ") + key);
		}
	}

	@Override
	public void updateView() {
	}

	@Override
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
	}

	@Override
	public void sendFormAction(IFormView view) {
	}

	@Override
	public void returnDataToParent(Object returnData) {
		this.returnData = returnData;
		System.out.println("data returned: " + returnData);
	}

	@Override
	public void close() {
		BeforeClosedEvent e = new BeforeClosedEvent(this);
		plugins.forEach(plugin -> plugin.beforeClosed(e));
		System.out.println("form closed: " + formShowParameter.getFormId());
		plugins.forEach(plugin -> plugin.pageRelease(new EventObject(this)));
		PAGES.remove(pageId);
		if (current == this) {
			current = parent;
		}
		CloseCallBack callBack = formShowParameter.getCloseCallBack();
		if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
			((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this,
					callBack.getActionId(), returnData));
		}
	}

	/** The notifications shown so far, each "tip: text", "success: text" or "confirm (id): text". */
	public List<String> getMessages() {
		return messages;
	}

	/** The forms this view showed, in order. */
	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}

	public Boolean isEnabled(String key) {
		return enabled.get(key);
	}

	public Boolean isVisible(String key) {
		return visible.get(key);
	}

	/** Prints the form's values, control states and notifications. */
	public void show() {
		System.out.println("form " + formShowParameter.getFormId());
		model.getValues().forEach((key, value) -> System.out.println("  " + key + " = " + FormDataModel.text(value)));
		enabled.forEach((key, value) -> System.out.println("  " + key + (value ? " enabled" : " disabled")));
		visible.forEach((key, value) -> System.out.println("  " + key + (value ? " visible" : " hidden")));
		controls.values().forEach(control -> {
			if (control instanceof Label) {
				System.out.println("  label " + control.getKey() + " = " + ((Label) control).getText());
			} else if (control instanceof FieldEdit && ((FieldEdit) control).isMustInput()) {
				System.out.println("  " + control.getKey() + " must-input");
			}
		});
		messages.forEach(message -> System.out.println("  " + message));
	}

	private void notify(String message) {
		messages.add(message);
		System.out.println(message);
	}
}
