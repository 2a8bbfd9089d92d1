package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** Stand-in for the platform's form view as the plug-ins see it. */
public interface IFormView {

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	IPageCache getPageCache();

	String getPageId();

	IFormView getParentView();

	IFormView getMainView();

	IFormView getViewNoPlugin(String pageId);

	<T extends Control> T getControl(String key);

	<T> T getService(Class<T> type);

	void showTipNotification(String message);

	void showTipNotification(String message, Integer delay);

	void showSuccessNotification(String message);

	void showErrorNotification(String message);

	void showErrMessage(String errorCode, String message);

	void showMessage(String message);

	void showSuccessNotification(String message, int delay);

	void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

	void showForm(FormShowParameter parameter);

	void setEnable(Boolean enable, String... keys);

	void setEnable(Boolean enable, int row, String... keys);

	void setVisible(Boolean visible, String... keys);

	void updateView();

	void updateControlMetadata(String key, Map<String, Object> metadata);

	void returnDataToParent(Object returnData);

	void close();

	void invokeOperation(String operationKey);

	void sendFormAction(IFormView view);
}
