/*
 * Holds one usage indicator reading passed to the devops service: an indicator number, a dimension
 * value and the amount to add. Optional descriptive fields and a free-form map of extra properties
 * can be added. The constructors set only number, dimension value and add count; every other field
 * is filled through setters.
 */
package kd.bos.workflow.devopos.info;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

/**
 * One usage indicator value: its number, dimension and value, the count it adds when collected and
 * the total when read back. It lies here beside WorkflowDevopsService, which takes it.
 */
public class IndicatorInfo implements Cloneable {

	private String number;
	private String appNumber;
	private String category;
	private LocaleString name;
	private String dim;
	private Object dimValue;
	private ILocaleString dimDisplayValue;
	/**
	 * Amount added per collection: the two-argument constructor sets 1 and the no-argument
	 * constructor leaves 0.
	 */
	private int addCount;
	private long total;
	/**
	 * Stays null until addToSpecialProperty adds a key or setSpecialProperty sets a map.
	 */
	private Map<String, Object> specialProperty;

	public IndicatorInfo() {
	}

	/**
	 * One occurrence: the indicator adds 1.
	 */
	public IndicatorInfo(String number, Object dimValue) {
		this(number, dimValue, 1);
	}

	public IndicatorInfo(String number, Object dimValue, int addCount) {
		this.number = number;
		this.dimValue = dimValue;
		this.addCount = addCount;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAppNumber() {
		return appNumber;
	}

	public void setAppNumber(String appNumber) {
		this.appNumber = appNumber;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getDim() {
		return dim;
	}

	public void setDim(String dim) {
		this.dim = dim;
	}

	public Object getDimValue() {
		return dimValue;
	}

	public void setDimValue(Object dimValue) {
		this.dimValue = dimValue;
	}

	public ILocaleString getDimDisplayValue() {
		return dimDisplayValue;
	}

	public void setDimDisplayValue(ILocaleString dimDisplayValue) {
		this.dimDisplayValue = dimDisplayValue;
	}

	public int getAddCount() {
		return addCount;
	}

	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public Map<String, Object> getSpecialProperty() {
		return specialProperty;
	}

	public void setSpecialProperty(Map<String, Object> specialProperty) {
		this.specialProperty = specialProperty;
	}

	/**
	 * Creates a HashMap on first use, so a null map never makes this fail. A repeated key replaces
	 * its earlier value.
	 */
	public void addToSpecialProperty(String key, Object value) {
		if (specialProperty == null) {
			specialProperty = new HashMap<>();
		}
		specialProperty.put(key, value);
	}

	/**
	 * Shallow copy from Object.clone. Once the specialProperty map exists, the copy shares it with
	 * the original, so a property added through one shows in the other. The name and display value
	 * objects are shared too.
	 */
	@Override
	public IndicatorInfo clone() {
		try {
			return (IndicatorInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable because the class implements Cloneable; the exception is wrapped so
			// clone declares no checked exception.
			throw new IllegalStateException(e);
		}
	}
}
