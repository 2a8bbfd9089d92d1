package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * Stand-in for the platform's base of form plug-ins: the view it is bound to, and the events that the
 * view fires, in the order initialize, registerListener, preOpenForm, afterCreateNewData (new record),
 * beforeBindData, afterBindData; then the user's events.
 */
public class AbstractFormPlugin implements ClickListener {
	private IFormView view;

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	public void addClickListeners(String... keys) {
		for (String key : keys) {
			getControl(key).addClickListener(this);
		}
	}

	/** Toolbar item clicks reach every plug-in of the view. */
	public void addItemClickListeners(String... keys) {
	}

	public void initialize() {
	}

	public void registerListener(EventObject e) {
	}

	public void preOpenForm(PreOpenFormEventArgs e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void beforeBindData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}

	@Override
	public void click(EventObject evt) {
	}

	public void itemClick(ItemClickEvent evt) {
	}

	public void customEvent(CustomEventArgs e) {
	}

	public void closedCallBack(ClosedCallBackEvent e) {
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	}

	public void afterDoOperation(AfterDoOperationEventArgs args) {
	}

	public void pageRelease(EventObject e) {
	}

	public void beforeClosed(BeforeClosedEvent e) {
	}
}
