package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Registry;

/**
 * Stand-in for the platform's form view: it hosts the plug-ins registered for the form, fires their
 * events, keeps the model, page cache, control states and notifications, and prints what it does.
 */
public class FormView implements IFormView {
	protected final List<AbstractFormPlugin> plugins;
	private final FormShowParameter formShowParameter;
	private final FormDataModel model = new FormDataModel();
	private final IPageCache pageCache = new PageCache();
	private final Map<String, Boolean> enabled = new LinkedHashMap<>();
	private final List<String> messages = new ArrayList<>();
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();

	public FormView(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
		plugins = Registry.instances("form." + formShowParameter.getFormId(), AbstractFormPlugin.class);
		EventObject e = new EventObject(this);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.setView(this);
			plugin.registerListener(e);
		}
	}

	/** Opens a form for a new record: the plug-ins fill its data from the custom parameters. */
	public static FormView open(FormShowParameter formShowParameter) {
		FormView view = new FormView(formShowParameter);
		EventObject e = new EventObject(view);
		for (AbstractFormPlugin plugin : view.plugins) {
			plugin.afterCreateNewData(e);
		}
		return view;
	}

	public void itemClick(String itemKey) {
		ItemClickEvent e = new ItemClickEvent(this, itemKey);
		for (AbstractFormPlugin plugin : plugins) {
			plugin.itemClick(e);
		}
	}

	/** The user clicks a control. */
	public void click(String key) {
		getControl(key).click();
	}

	/** The control of that key: of the class registered as control.&lt;formId&gt;.&lt;key&gt;, else a plain one. */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		return (T) controls.computeIfAbsent(key, k -> {
			List<Control> registered = Registry.instances("control." + formShowParameter.getFormId() + "." + k, Control.class);
			Control control = registered.isEmpty() ? new Control() : registered.get(0);
			control.setKey(k);
			return control;
		});
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
		System.out.println("form shown: " + parameter.getFormId() + " " + parameter.getCustomParams());
	}

	/** The forms shown from this one so far. */
	public List<FormShowParameter> getShownForms() {
		return shownForms;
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
	public void showTipNotification(String message) {
		notify("tip: " + message);
	}

	@Override
	public void showTipNotification(String message, Integer delay) {
		showTipNotification(message);
	}

	@Override
	public void showSuccessNotification(String message) {
		notify("success: " + message);
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys) {
			enabled.put(key, enable);
			System.out.println((enable ? "enabled " : "disabled ") + key);
		}
	}

	/** The notifications shown so far, each "tip: text" or "success: text". */
	public List<String> getMessages() {
		return messages;
	}

	public Boolean isEnabled(String key) {
		return enabled.get(key);
	}

	/** Prints the form's values, control states and notifications. */
	public void show() {
		System.out.println("form " + formShowParameter.getFormId());
		model.getValues().forEach((key, value) -> System.out.println("  " + key + " = " + value));
		enabled.forEach((key, value) -> System.out.println("  " + key + (value ? " enabled" : " disabled")));
		messages.forEach(message -> System.out.println("  " + message));
	}

	private void notify(String message) {
		messages.add(message);
		System.out.println(message);
	}
}
