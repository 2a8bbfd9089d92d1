package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** Stand-in for the platform's form view as the plug-ins see it. */
public interface IFormView {

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	IPageCache getPageCache();

	void showTipNotification(String message);

	void showTipNotification(String message, Integer delay);

	void showSuccessNotification(String message);

	void setEnable(Boolean enable, String... keys);

	<T extends Control> T getControl(String key);

	void showForm(FormShowParameter parameter);
}
