package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** Stand-in for the platform's list view as the plug-ins see it. */
public interface IListView extends IFormView {

	ListSelectedRowCollection getSelectedRows();

	void clearSelection();

	void refresh();

	IListModel getListModel();
}
