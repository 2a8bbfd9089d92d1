package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Registry;
import kd.bos.list.IListModel;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityTable;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.BillOperationService;

/**
 * Stand-in for the platform's list view: it shows the records of the entity named by its form id that
 * pass the plug-ins' filters, keeps the selected rows and runs list operations on them.
 */
public class ListView extends FormView implements IListView {
	private final List<QFilter> filters = new ArrayList<>();
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	private List<Map<String, Object>> rows;

	public ListView(String formId) {
		this(formId, new LinkedHashMap<>());
	}

	/** A list opened with custom parameters. */
	public ListView(String formId, Map<String, Object> customParams) {
		super(parameter(formId, customParams), mainView(),
				Registry.list("list." + formId).isEmpty() ? "form." + formId : "list." + formId);
		SetFilterEvent e = new SetFilterEvent(this);
		listPlugins().forEach(plugin -> plugin.setFilter(e));
		filters.addAll(e.getCustomQFilters());
		refresh();
	}

	/** The view's list plug-ins, in their order. */
	private List<AbstractListPlugin> listPlugins() {
		List<AbstractListPlugin> listPlugins = new ArrayList<>();
		for (AbstractFormPlugin plugin : plugins) {
			if (plugin instanceof AbstractListPlugin) {
				listPlugins.add((AbstractListPlugin) plugin);
			}
		}
		return listPlugins;
	}

	private static FormShowParameter parameter(String formId, Map<String, Object> customParams) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId(formId);
		parameter.setBillFormId(formId);
		customParams.forEach(parameter::setCustomParam);
		return parameter;
	}

	/** The rows shown, each a map from field name to value. */
	public List<Map<String, Object>> getRows() {
		return rows;
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	@Override
	public void clearSelection() {
		selectedRows.clear();
	}

	/** The list shows the entity named by its form id. */
	@Override
	public IListModel getListModel() {
		return () -> getFormShowParameter().getFormId();
	}

	@Override
	public void refresh() {
		rows = EntityTable.query(getFormShowParameter().getFormId(), "*", filters.toArray(new QFilter[0]));
		System.out.println("list " + getFormShowParameter().getFormId() + ": " + rows.size() + " rows");
		rows.forEach(row -> System.out.println("  " + shown(row)));
	}

	/** The row as the list shows it: each value as text, packed by the plug-ins (packageData). */
	private Map<String, Object> shown(Map<String, Object> row) {
		Map<String, Object> shown = new LinkedHashMap<>();
		row.forEach((field, value) -> {
			PackageDataEvent e = new PackageDataEvent(new ColumnDesc(field), new Object[] { String.valueOf(value) });
			listPlugins().forEach(plugin -> plugin.packageData(e));
			Object format = e.getFormatValue();
			shown.put(field, format instanceof Object[] && ((Object[]) format).length == 1 ? ((Object[]) format)[0] : format);
		});
		return shown;
	}

	/** The user clicks the hyperlink cell of the field in the row with the primary key. */
	public void hyperLinkClick(String fieldName, Object pk) {
		HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, new ListSelectedRow(pk)),
				fieldName);
		listPlugins().forEach(plugin -> plugin.billListHyperLinkClick(args));
		if (!args.isCancel()) {
			System.out.println("hyperlink " + fieldName + " opens " + getFormShowParameter().getFormId() + " " + pk);
		}
	}

	public void select(List<Object> pks) {
		selectedRows.clear();
		for (Object pk : pks) {
			selectedRows.add(new ListSelectedRow(pk));
		}
	}

	public void rowClick(Object pk) {
		ListRowClickEvent e = new ListRowClickEvent(this, new ListSelectedRow(pk), selectedRows);
		listPlugins().forEach(plugin -> plugin.listRowClick(e));
	}

	/**
	 * Runs an operation on the selected rows, between the plug-ins' before and after events: delete,
	 * enable and disable (they set the records' status to "1" and "0"), refresh; submit and unsubmit
	 * through the operation service.
	 */
	@Override
	public void invokeOperation(String operateKey, OperateOption option) {
		if (!Arrays.asList("delete", "enable", "disable", "refresh", "submit", "unsubmit").contains(operateKey)) {
			throw new IllegalArgumentException("no operation " + operateKey + " on a list");
		}
		Object operate = "delete".equals(operateKey) ? new Delete() : operateKey;
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedRows);
		plugins.forEach(plugin -> plugin.beforeDoOperation(before));
		if (before.isCancel()) {
			System.out.println("operation " + operateKey + " cancelled");
			return;
		}
		List<Object> pks = new ArrayList<>();
		selectedRows.forEach(row -> pks.add(row.getPrimaryKeyValue()));
		String entity = getFormShowParameter().getFormId();
		OperationResult result;
		if (operate instanceof Delete) {
			result = ((Delete) operate).execute(entity, pks);
		} else if ("refresh".equals(operateKey)) {
			result = new OperationResult(true);
		} else if (operateKey.endsWith("submit")) {
			result = BillOperationService.create(operateKey).execute(entity, operateKey,
					EntityTable.load(entity, "*", new QFilter[] { new QFilter("id", "in", pks) }), option, true);
		} else {
			EntityTable.update(entity, "status", "enable".equals(operateKey) ? "1" : "0", pks);
			result = new OperationResult(true, pks);
		}
		System.out.println("operation " + operateKey + (result.isSuccess() ? " succeeded" : " failed"));
		AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
		plugins.forEach(plugin -> plugin.afterDoOperation(after));
		refresh();
	}
}
