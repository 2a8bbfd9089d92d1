/*
 * Checks two helpers that fill entry rows on form wf_entryfill. ViewModel.get takes the entry name
 * before the item class, View.get takes it after, and each binds entry fields to getters on an
 * item. forEach makes one row per item and returns the count; an empty or null list returns 0 and
 * leaves the existing rows.
 */
package kd.bos.workflow.engine.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.design.plugin.view.View;

public class ViewModelTest {

	/**
	 * One item with a name and a value.
	 */
	private static Map<String, String> item(String name, String value) {
		Map<String, String> item = new HashMap<>();
		item.put("name", name);
		item.put("value", value);
		return item;
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void bothHelpersFillOneRowPerItemAndAnEmptyListKeepsTheRows() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_entryfill");
		FormView view = FormView.open(parameter);
		List<Map<String, String>> items = Arrays.asList(item("a", "1"), item("b", "2"));
		ViewModel<Map> model = ViewModel.get(view.getModel(), "entryentity", Map.class).bind("name", m -> m.get("name"))
				.bind("value", m -> m.get("value"));
		// The raw List cast lets the Map<String,String> items pass as List<Map>.
		assertEquals(2, model.forEach((List) items));
		DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
		assertEquals("[{name=a, value=1}, {name=b, value=2}]", rows.toString());
		assertEquals(0, model.forEach(Collections.emptyList()));
		// The empty call returned 0 and kept the two rows from before.
		assertEquals(2, rows.size());
		View<Map> helper = View.get(view.getModel(), Map.class, "entryentity").bind("value", m -> m.get("name"));
		// A later non-empty fill replaces the rows. Only c remains, in the value field bound to
		// name.
		assertEquals(1, helper.forEach((List) Arrays.asList(item("c", "3"))));
		assertEquals("[{value=c}]", view.getModel().getEntryEntity("entryentity").toString());
		// null is handled like an empty list.
		assertEquals(0, helper.forEach(null));
		view.close();
	}
}
