package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;

/** Stand-in for the platform's base of list plug-ins. */
public class AbstractListPlugin extends AbstractFormPlugin {

	public void setFilter(SetFilterEvent e) {
	}

	public void listRowClick(ListRowClickEvent evt) {
	}

	public void billListHyperLinkClick(HyperLinkClickArgs args) {
	}

	public void packageData(PackageDataEvent e) {
	}
}
