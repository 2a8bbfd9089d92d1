package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/** Stand-in for the platform's combo field: the items it offers (printed when set). */
public class ComboEdit extends Control {
	private List<ComboItem> comboItems = new ArrayList<>();

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
		System.out.println("items " + getKey() + " = " + comboItems);
	}
}
