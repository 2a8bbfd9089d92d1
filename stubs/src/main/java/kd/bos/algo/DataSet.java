package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's data set: the rows of a query. The data set, its iterator(), hasNext()
 * and next() share one cursor, as the platform's do.
 */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
	private final List<Map<String, Object>> rows;
	private final List<String> fieldNames;
	private int cursor;

	public DataSet(List<Map<String, Object>> rows) {
		this(rows, rows.isEmpty() ? new ArrayList<>() : new ArrayList<>(rows.get(0).keySet()));
	}

	public DataSet(List<Map<String, Object>> rows, List<String> fieldNames) {
		this.rows = rows;
		this.fieldNames = fieldNames;
	}

	/** The column labels, in select order. */
	public List<String> getFieldNames() {
		return fieldNames;
	}

	@Override
	public Iterator<Row> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return cursor < rows.size();
	}

	@Override
	public Row next() {
		return new Row(rows.get(cursor++));
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	/** How many rows have a value in the field (distinct values when distinct). */
	public int count(String field, boolean distinct) {
		java.util.Collection<Object> values = distinct ? new java.util.HashSet<>() : new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Object value = new Row(row).get(field);
			if (value != null) {
				values.add(value);
			}
		}
		return values.size();
	}

	@Override
	public void close() {
	}
}
