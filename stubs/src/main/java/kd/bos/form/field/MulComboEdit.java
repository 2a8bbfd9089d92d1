package kd.bos.form.field;

import java.util.List;

/** Stand-in for the platform's multi-select combo field editor: its items, printed when set. */
public class MulComboEdit extends FieldEdit {
	public void setComboItems(List<ComboItem> comboItems) {
		System.out.println("combo " + getKey() + " items " + comboItems);
	}
}
