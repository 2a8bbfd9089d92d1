package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/** Stand-in for the platform's form view as the plug-ins see it. */
public interface IFormView {

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	IPageCache getPageCache();

	void showTipNotification(String message);

	void showTipNotification(String message, Integer delay);

	void showSuccessNotification(String message);

	void setEnable(Boolean enable, String... keys);
}
